package call.recorder.phone.recording.acr;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.entity.Song;
import call.recorder.phone.recording.player.PlayerController;
import call.recorder.phone.recording.utility.AppUtil;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.eventbus.RefreshPageDataEvent;

import com.adsdk.ads.AdConfig;
import com.adsdk.ads.AdListener;
import com.adsdk.ads.AdLoadHelper;
import com.mopub.nativeads.NativeAd;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * The popup AppUtil.createPopupWindowAfterRecording opens after each recorded call (extra
 * "current_click_song"): the new recording with play, rename, share and delete (to the recycle
 * bin), and the record-done native ad for users without an acr subscription. Closing it leads
 * those users to DoneWaitingActivity, which shows the record-done interstitial.
 */
public class PopupWindowActivity extends AppCompatActivity implements AdLoadHelper.EntityAdListener {

    public static final String EXTRA_SONG = "current_click_song";

    private Song mSong;
    private TextView mNameTv;
    private boolean mIsSubs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSong = getIntent().getParcelableExtra(EXTRA_SONG);
        if (mSong == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_popup_window);
        setFinishOnTouchOutside(false);
        mIsSubs = !TextUtils.isEmpty(SharedPreferencesUtil.getString("pref_acr_subs_content", ""));

        mNameTv = findViewById(R.id.popup_name_tv);
        mNameTv.setText(mSong.mDisplayName);
        TextView infoTv = findViewById(R.id.popup_info_tv);
        String number = TextUtils.isEmpty(mSong.mPhoneNumber) ? "" : mSong.mPhoneNumber + "  ";
        infoTv.setText(number + AppUtil.formatDuration(mSong.RecordingDuration));

        findViewById(R.id.popup_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        findViewById(R.id.popup_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerController player = PlayerController.getInstance(getApplicationContext());
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.open(mSong);
                }
            }
        });
        findViewById(R.id.popup_rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog();
            }
        });
        findViewById(R.id.popup_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        findViewById(R.id.popup_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues values = new ContentValues();
                values.put("is_recycle", 1);
                if (DaoUtil.update(getApplicationContext(), "Song", values, "song_id=?",
                        new String[]{String.valueOf(mSong.mId)})) {
                    EventBus.getDefault().post(new RefreshPageDataEvent());
                    EventLogger.logEvent(getApplicationContext(), "record_deleted");
                }
                close();
            }
        });

        if (!mIsSubs) {
            showNativeAd();
        }
        // Without a number the caller can only be named through the accessibility service.
        if (TextUtils.isEmpty(mSong.mPhoneNumber)
                || TextUtils.equals(mSong.mPhoneNumber, getString(R.string.unknow))) {
            AppUtil.showEnableAccessibilityDialog(this);
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    protected void onDestroy() {
        PlayerController.getInstance(getApplicationContext()).stop();
        AdLoadHelper.destroyAd(AcrAdConfig.ENUM_RECORD_DONE_NATIVE);
        super.onDestroy();
    }

    @Override
    public AdListener getAdListener(AdConfig.AdItemConfig config) {
        return null;
    }

    private void close() {
        if (!mIsSubs) {
            DoneWaitingActivity.startDoneWaiting(this, mSong);
        }
        finish();
    }

    private void showNativeAd() {
        Object ad = AdLoadHelper.getAd(AcrAdConfig.ENUM_RECORD_DONE_NATIVE, this);
        if (ad instanceof NativeAd) {
            NativeAd nativeAd = (NativeAd) ad;
            FrameLayout container = findViewById(R.id.popup_ad_container);
            View adView = nativeAd.createAdView(this, container);
            nativeAd.renderAdView(adView);
            nativeAd.prepare(adView);
            container.addView(adView);
        }
    }

    private void showRenameDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_rename, null);
        ((TextView) view.findViewById(R.id.tv_record_title)).setText(R.string.cr_rename);
        final EditText nameEt = view.findViewById(R.id.etv_record_name);
        nameEt.setText(mSong.mDisplayName);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEt.getText().toString().trim();
                // An empty name is refused and the dialog stays open.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(getApplicationContext(), R.string.empty_tip, Toast.LENGTH_SHORT).show();
                    return;
                }
                ContentValues values = new ContentValues();
                values.put("display_name", name);
                if (DaoUtil.update(getApplicationContext(), "Song", values, "song_id=?",
                        new String[]{String.valueOf(mSong.mId)})) {
                    mSong.mDisplayName = name;
                    mNameTv.setText(name);
                    EventBus.getDefault().post(new RefreshPageDataEvent());
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void share() {
        try {
            File file = new File(mSong.mUrl);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("audio/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(this, "call.recorder.phone.recording.fileProvider", file);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            startActivity(Intent.createChooser(intent, getString(R.string.share_audio_file)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
