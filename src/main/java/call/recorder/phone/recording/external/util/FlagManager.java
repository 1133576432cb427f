/*
 * Loads flag emoji icons from encrypted PNG assets, decrypts and downsamples them, and caches the
 * results by id; it also builds a lookup from each flag entry's parsed output text to the raw
 * entry. A single process-wide instance comes from getsInstance and holds the application context.
 * getAssetEmojiById fills mFlagIconCache lazily, and when a load fails it stores a
 * FileNotFoundDrawable marker so later calls return null without reading the asset again.
 * initialCache fills the text map only while it is empty, and clear empties both maps so the next
 * calls rebuild them.
 */
package call.recorder.phone.recording.external.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.utility.Utils;
import call.recorder.phone.recording.view.CodesArrayParser;

import com.cipher.CipherUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class FlagManager {
    private static FlagManager sInstance;
    private Context mCtx;

    /**
     * Icon cache keyed by emoji id; each value is either a decoded BitmapDrawable or a
     * FileNotFoundDrawable marker recording a failed load.
     */
    private HashMap<String, Drawable> mFlagIconCache;

    /**
     * Maps the output text parsed from each flag_arrays entry to the whole entry; when two entries
     * share the same output text, the later one replaces the earlier.
     */
    private HashMap<String, String> mEmojiKeyOutputTextMap;

    private FlagManager(Context ctx) {
        mCtx = ctx;
        mFlagIconCache = new HashMap<>();
        mEmojiKeyOutputTextMap = new HashMap<>();
    }

    /**
     * Creates the instance lazily with a double check under the class lock and keeps the
     * application context, so the first caller's context is the one used and later ctx arguments
     * are ignored.
     */
    public static FlagManager getsInstance(Context ctx) {
        if (sInstance == null) {
            synchronized (FlagManager.class) {
                if (sInstance == null)
                    sInstance = new FlagManager(ctx.getApplicationContext());
            }
        }
        return sInstance;
    }

    /**
     * Builds the text map only when it is empty, so calls after the first do nothing until clear()
     * runs.
     */
    public void initialCache() {
        if (mEmojiKeyOutputTextMap.size() == 0)
            initEmojiKeyOutputTextMap();
    }

    private void initEmojiKeyOutputTextMap() {
        mEmojiKeyOutputTextMap.clear();
        String[] flagArray = mCtx.getResources().getStringArray(R.array.flag_arrays);
        for (int idx = 0; idx < flagArray.length; ++idx) {
            String ot = CodesArrayParser.parseOutputText(flagArray[idx]);
            mEmojiKeyOutputTextMap.put(ot, flagArray[idx]);
        }
    }

    /**
     * Each successful call returns a new Drawable built from the cached one's constant state
     * rather than the cached object itself; a null return means this id failed to load, either now
     * or on an earlier call.
     */
    public Drawable getAssetEmojiById(String emojiID) {
        Drawable retDrawable = mFlagIconCache.get(emojiID);
        if (retDrawable != null) {
            if (retDrawable instanceof FlagManager.FileNotFoundDrawable)
                return null;
            else
                return retDrawable.mutate().getConstantState().newDrawable();
        } else {
            // read the encrypted asset and decode it
            try {
                // Assets are opened through a package context for this app's package name.
                Context constratcContext = mCtx.createPackageContext("call.recorder.phone.recording", Context.CONTEXT_IGNORE_SECURITY);
                InputStream ims = constratcContext.getAssets().open("emoji/" + emojiID + ".png");
                // The key bytes come from CipherUtils.getCipherKeyFromJNI, and
                // Cipher.getInstance("AES") uses the provider's default mode and padding for AES.
                SecretKeySpec sks = new SecretKeySpec(CipherUtils.getCipherKeyFromJNI().getBytes(), "AES");
                Cipher mCipher = Cipher.getInstance("AES");
                mCipher.init(Cipher.DECRYPT_MODE, sks);
                CipherInputStream cis = new CipherInputStream(ims, mCipher);

                // The whole decrypted stream is read into memory in 4096-byte chunks because the
                // same bytes are decoded twice below.
                byte[] b = new byte[4096];
                int i = 0;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                while ((i = cis.read(b)) != -1) {
                    baos.write(b, 0, i);
                }
                byte[] decryptedBytes = baos.toByteArray();
                BitmapFactory.Options bm = new BitmapFactory.Options();
                // The first pass decodes only the image bounds, so inSampleSize can be chosen
                // before any pixels are allocated.
                bm.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(decryptedBytes, 0, decryptedBytes.length, bm);
                // The target is a 36dp square; for example, on a screen where 36dp is 108px,
                // calculateInSampleSize compares outWidth and outHeight against 108.
                int requestSize = (int) Utils.convertDpToPixel(36f, mCtx);
                bm.inSampleSize = Utils.calculateInSampleSize(bm, requestSize, requestSize);
                bm.inJustDecodeBounds = false;
                // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel.
                bm.inPreferredConfig = Bitmap.Config.RGB_565;
                retDrawable = new BitmapDrawable(BitmapFactory.decodeByteArray(decryptedBytes, 0, decryptedBytes.length, bm));
                ims.close();
                baos.close();
                cis.close();
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IOException |
                    PackageManager.NameNotFoundException e) {
                // Any failure to open, decrypt or read the asset is cached as a marker, so this id
                // is not retried until clear().
                retDrawable = new FlagManager.FileNotFoundDrawable();
            }
            mFlagIconCache.put(emojiID, retDrawable);

            if (retDrawable instanceof FlagManager.FileNotFoundDrawable)
                return null;
            else
                return retDrawable.mutate().getConstantState().newDrawable();
        }
    }

    /**
     * Empties both caches; initialCache has to run again before the text map is filled.
     */
    public void clear() {
        mFlagIconCache.clear();
        mEmojiKeyOutputTextMap.clear();
    }

    /**
     * Empty drawable used only as a cache marker for failed loads; it draws nothing, and
     * getAssetEmojiById returns null instead of handing it out.
     */
    class FileNotFoundDrawable extends Drawable {

        @Override
        public void draw(Canvas canvas) {

        }

        @Override
        public void setAlpha(int i) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return 0;
        }
    }
}
