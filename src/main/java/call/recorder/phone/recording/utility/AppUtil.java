/*
 * Static helpers for the call-recording app: package and version lookups, date and duration
 * formatting, turning wildcard search text into SQL LIKE patterns, deciding from stored settings
 * and contact tables whether a call is recorded, network, SIM and locale checks, dialogs, keyboard
 * control, a notification channel and a repeating wake-up alarm. The class has no state of its
 * own; what persists lives in SharedPreferencesUtil, where first-use timestamps and an ad bucket
 * are written on the first call and read back later. Some helpers are built from others:
 * isNetAvailable joins the Wi-Fi and mobile checks, isAppUsedInCN combines isInstalled with
 * getMCC, and setServiceEventAlarm calls cancelTask before doRepeatTask with identical request
 * code, flags and action. The 0–3 value from getInstalledTimeType is the same range that
 * getRecordDoneFullAdConfig maps to ad settings.
 */
package call.recorder.phone.recording.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.acr.AcrAdConfig;
import call.recorder.phone.recording.acr.CallAccessibilityService;
import call.recorder.phone.recording.acr.PopupWindowActivity;
import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.entity.ExcludedContact;
import call.recorder.phone.recording.entity.Song;
import call.recorder.phone.recording.entity.SpecialContact;

import com.adsdk.ads.AdConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Utility class
 * Utils.
 */
public class AppUtil
{
    private static final String TAG = AppUtil.class.getSimpleName();

    /**
     * Fully qualified service class names, in the form isRunningCallRecorderService compares
     * against RunningServiceInfo class names.
     */
    public final static String CRP_SERVICE = "call.recorder.phone.recording.service.CallRecordService";
    public final static String CR_SERVICE = "call.recorder.phone.recording.acr.CRCallRecordService";

    /**
     * Channel id passed to NotificationChannel in createNotificationChannel; notifications posted
     * on Android O and later must use this same id to land in that channel.
     */
    private static String CR_CHANNEL = "cr channel";

    public static final int NOTIFICATION_ID = 10;
    /**
     * One hour in milliseconds: 1000 * 60 * 60 = 3,600,000.
     */
    public static final long HOUR = 1000 * 60 * 60;

    /**
     * 43,200,000 ms, the repeat interval for the wake-up alarm in setServiceEventAlarm.
     */
    private static final long TWELVE_HOUR = HOUR * 12;

    /**
     * Preference key holding the timestamp written by the first getFirstInstallTime call; 0 means
     * not yet written.
     */
    private static final String PREF_FIRST_LAUNCH_TIME = "first_launch_time";
    /**
     * Mobile country code compared by isAppUsedInCN against the first three digits of the network
     * operator.
     */
    private static final String CHINA_MCC = "460";

    /**
     * Enforces that this class cannot be instantiated.
     */
    private AppUtil()
    {
        // Throwing here, in addition to the private constructor, also blocks creation through
        // reflection.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Retrieves the application's name printed in the application's icon.
     * @param context the current context
     * @return The application's printable name
     */
    public static String getAppName(Context context)
    {
        PackageManager pm = context.getPackageManager();
        String versionName = null;
        try
        {
            // Flags 0 request no extra package data; only applicationInfo is needed to reach the
            // label resource id.
            PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packInfo.applicationInfo.labelRes;
            // The label is resolved through Resources, so the result is in the current locale; on
            // NameNotFoundException the method returns null.
            versionName = context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, e.getMessage());
        }

        return versionName;
    }

    /**
     * Retrieves the application's version number.
     * @param context The current context
     * @return The application's version number
     */
    public static String getVersionName(Context context)
    {
        PackageManager pm = context.getPackageManager();
        String versionName = null;
        try
        {
            PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(), 0);
            // Returns null when the package lookup fails, so callers that concatenate the result
            // get the text "null".
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, e.getMessage());
        }

        return versionName;
    }

    /**
     * Retrieves the application's version code.
     * @param context The current context
     * @return The application's version code
     */
    public static int getVersionCode(Context context)
    {
        PackageManager pm = context.getPackageManager();
        // -1 is the sentinel returned when the package lookup throws, since real version codes are
        // positive.
        int versionCode = -1;
        try
        {
            PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, e.getMessage());
        }

        return versionCode;
    }

    public static String getDeviceInfo(Activity activity)
    {
        String sdcard;
        try
        {
            int sdracrsion = Build.VERSION.SDK_INT;
            String model = Build.MODEL;
            String sdkVersion = getVersionName(activity);
            // Display metrics are filled from the activity's default display, so the resolution
            // reflects the window manager's view of the screen in the current orientation.
            String location = DeviceName.getDeviceName();
            DisplayMetrics dm = new DisplayMetrics();//获取屏幕尺寸
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            String resolution = screenWidth + "x" + screenHeight;
            StringBuffer dets = new StringBuffer();
            // Produces a one-line summary of the form "[ Android : <device name> / <model> / <SDK
            // int> / <width>x<height> / <version name>]"; any exception along the way yields an
            // empty string instead.
            dets.append("[ Android : " + location + " / " + model + " / ").
                    append(sdracrsion + " / ").
                    append(resolution + " / ").
                    append(sdkVersion + "]");
            sdcard = dets.toString();
        } catch (Exception exception)
        {
            sdcard = "";
            exception.printStackTrace();
        }
        return sdcard;
    }

    /**
     * Converts a user pattern where * means any run and ? means one character into a SQLite LIKE
     * pattern, so "ab*c?" becomes "ab%c_". Single quotes are doubled for SQL string literals
     * ("it's" to "it''s") and a literal % becomes "\%". A backslash must be followed by *, ? or
     * another backslash: "\*" yields a literal *, "\\" is kept as two backslashes, and anything
     * else, or a backslash at the end, returns null. Null input returns null and empty input
     * returns an empty string.
     */
    public static String convertToSqliteExp(String exp) {
        if (exp == null) {
            return null;
        }
        if (exp.length() == 0) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        char[] chs = exp.toCharArray();
        for (int i = 0; i < chs.length; i++) {
            switch (chs[i]) {
                case '\'':
                    sb.append("''");
                    break;
                case '%':
                    sb.append("\\%");
                    break;
                case '\\':
                    // Consumes the escaped character in the same loop pass, so the for-loop's own
                    // increment then moves past it.
                    i++;
                    if (i >= chs.length) {
                        // error ;
                        return null;
                    }
                    if (chs[i] != '*' && chs[i] != '?') {
                        if (chs[i] == '\\') {
                            sb.append("\\");
                            sb.append(chs[i]);
                        } else {
                            // error ;
                            return null;
                        }
                    } else {
                        sb.append(chs[i]);
                    }
                    break;
                case '*':
                    sb.append("%");
                    break;
                case '?':
                    sb.append("_");
                    break;
                default:
                    sb.append(chs[i]);
                    break;
            }
        }

        return sb.toString();
    }

    /**
     * date convert
     */
    public static String getCurrentDate()
    {
        Date da = new Date();
        // A fresh formatter on every call means no SimpleDateFormat instance is shared between
        // threads; output uses the default locale and time zone, to the second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(da).trim();
    }
    /**
     * date convert
     */
    public static String getDateString(long time)
    {
        Date da = new Date(time);
        // Same as getCurrentDate but for a given epoch-millisecond time and only to the minute,
        // e.g. "2000-01-01 09:30"-style text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(da).trim();
    }

    /**
     * date convert
     */
    public static Date getDate(String format, String da)
    {
        // The caller supplies the pattern; parsing uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date;
        try
        {
            date = sdf.parse(da);
        } catch (ParseException e)
        {
            Log.e(TAG, e.getMessage());
            // On a parse failure the current time is returned rather than null, so callers cannot
            // tell a bad string from "now" except through the log.
            date = new Date();
        }

        return date;

    }

    /**
     * Formats a millisecond duration as M:SS-style clock text; values at or below zero, or one day
     * or more, give "00:00". Example: 3,725,000 ms is 3725 s, giving hours 1, minutes 2, seconds 5
     * and "1:02:05"; 65,000 ms has no hours and gives "01:05". The hours field is unpadded, while
     * minutes and seconds are always two digits.
     */
    public static String formatDuration(int ms){
        String durationText = "00:00";
        // DAY is declared further down but, as a compile-time constant, is already available here.
        if (ms <= 0 || ms >= AppUtil.DAY) {
            return durationText;
        }
        int totalSeconds = ms / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        StringBuilder stringBuilder = new StringBuilder();
        // Uses the default locale, so digits follow the device's number formatting.
        Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
        if (hours > 0) {
            durationText = formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            durationText = formatter.format("%02d:%02d", minutes, seconds).toString();
        }
        return durationText;
    }

    /**
     * Arrow from the big to small in the order
     */
    public static void sortAudioList(List<Song> musicList) {
        // Collections.sort is stable, so songs with equal mDateAdded keep their previous relative
        // order; the sort is done in place on the caller's list.
        Collections.sort(musicList, new Comparator<Song>() {
            @Override
            public int compare(Song lhs, Song rhs) {
                // Explicit comparisons instead of subtraction keep the result correct for any
                // spread of mDateAdded values.
                if (lhs.mDateAdded > rhs.mDateAdded) {
                    return -1;
                } else if (lhs.mDateAdded < rhs.mDateAdded) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }
    /**
     * 86,400,000 ms in a day; used as the upper bound in formatDuration and to turn elapsed
     * milliseconds into whole days in getInstalledTimeType.
     */
    private static final long DAY = 86400000l;

    /**
     * Formats a second count as HH:mm:ss by treating it as an epoch time and subtracting the
     * default zone's raw offset, so formatting in the local zone shows the elapsed time. Example:
     * 3725 s gives 3,725,000 ms and "01:02:05". HH wraps at 24, so counts of a day or more show
     * only the remainder.
     */
    public static String changeSecondFormat(int second) {
        String time = null;
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        time = formatter.format(second * 1000
                - TimeZone.getDefault().getRawOffset());
        return time;
    }

    /**
     * Opens the popup window for a finished recording
     */
    public static void createPopupWindowAfterRecording(Context context, Song song) {
        try {
            Intent dslations = new Intent();
            dslations.setClass(context, PopupWindowActivity.class);
            // NEW_TASK is needed because the context may not be an Activity; CLEAR_TASK replaces
            // any earlier popup task, and EXCLUDE_FROM_RECENTS keeps it out of the recents list.
            dslations.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The Song is carried as an intent extra under "current_click_song";
            // PopupWindowActivity reads it from that key.
            dslations.putExtra("current_click_song",song);
            context.startActivity(dslations);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * User selected：Special contacts，Excluded contacts or recorded all calls
     */
    public static boolean isEnableRecording(Context context, String phoneNum, String contactName) {
        // Calls with no number, or shown with the unknown-number label, are always recorded
        // because none of the contact filters can apply.
        if (TextUtils.isEmpty(phoneNum) || TextUtils.equals(phoneNum, context.getString(R.string.unknow))) {
            //The compatibility dialer without phone or callin without calling
            return true;
        }

        // Stored recording mode: 3 means only special contacts; 0 means everyone except excluded
        // contacts; 1 and 2 further filter on whether a contact name is known. Any other value
        // behaves like 0.
        int value = SharedPreferencesUtil.getInt("callnumber_source", 0);
        if (value == 3) {
            //Special contacts --
            SpecialContact entity = new SpecialContact();
            // Special contacts are matched on a normalised number with *, -, + and spaces removed,
            // e.g. "+1 234-567" is looked up as "1234567".
            entity.contactPhone = phoneNum.replaceAll("\\*", "")
                    .replaceAll("\\-", "")
                    .replace("+", "")
                    .replaceAll(" ", "");
            return DaoUtil.hasSaved(context, "Special_contacts",
                    null, "contact_phone=?", new String[]{entity.contactPhone}, null);
        }

        //Exclusive contact person --
        ExcludedContact entity = new ExcludedContact();
        entity.contactPhone = phoneNum;
        // Unlike the special-contacts lookup, the excluded list is matched on the number exactly
        // as received, with no normalisation.
        boolean isExclusive = DaoUtil.hasSaved(context, "Exclude_contacts",
                null, "contact_phont=?", new String[]{entity.contactPhone}, null);
        if (isExclusive) {
            return false;
        }

        if (value == 0) {
            //Record all calls
            return true;
        } else {
            //Other options
            boolean hasName = !TextUtils.isEmpty(contactName)
                    && !TextUtils.equals(phoneNum, context.getString(R.string.unknow));
            // Mode 2 skips calls from named contacts and records unnamed numbers; mode 1 is the
            // reverse and skips calls without a name.
            if (value == 2 && hasName) {
                //turn off recording ，have name
                return false;
            } else if (value == 1 && !hasName) {
                //open recording ，no name
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Reads a text file from the app's assets line by line, ending each line with '\n', including
     * the last one. If opening or reading fails, whatever was read so far is returned, possibly an
     * empty string, and no exception reaches the caller.
     */
    public static String getFileContent(Context context, String path) {
        StringBuilder builder = new StringBuilder();
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStreamReader = new InputStreamReader(context.getResources().getAssets().open(path));
            bufferedReader = new BufferedReader(inputStreamReader);
            String content;
            while ((content = bufferedReader.readLine()) != null) {
                builder.append(content).append('\n');
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both readers are closed, the outer one first; a failure on close is only printed.
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    public static boolean isWiFiAvailable(Context context) {
        boolean available = false;
        try {
            // Any exception, including a null NetworkInfo when there is no Wi-Fi hardware, is
            // swallowed and the result stays false.
            available = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        } catch (Exception ignored) {
        }
        return available;
    }

    public static boolean isMobileDataAvailable(Context context) {
        boolean available = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // As with Wi-Fi, a missing mobile NetworkInfo throws inside the try and leaves the
            // result false.
            available = manager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return available;
    }

    /**
     * get MIME type
     */
    public static String getMimeType(String filePath) {
        String type = null;
        // The extension is taken with URL rules, so paths with spaces or other characters not
        // allowed in URLs may give an empty extension and a null MIME type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        if (extension != null) {
            // Returns null when the extension is unknown to the platform's MIME table.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Drawable to Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // The bitmap takes the drawable's intrinsic size, so the drawable must report positive
        // width and height; Bitmap.createBitmap rejects zero or negative dimensions. Non-opaque
        // drawables get ARGB_8888 to keep alpha; opaque ones use RGB_565, which takes half the
        // memory.
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable has no area to draw into.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static ArrayList<String> getAllAccount(Context context) {
        ArrayList<String> arrayList = new ArrayList<String>();
        Account[] accounts = AccountManager.get(context).getAccounts();
        if (accounts != null && accounts.length > 0)
        {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            for (Account account : accounts)
            {
                // Only account names that look like email addresses are kept; other account types
                // are dropped.
                if (emailPattern.matcher(account.name).matches())
                {
                    arrayList.add(account.name);
                }
            }
        }
        return arrayList;
    }
    /**
     * The first call stores the current time under PREF_FIRST_LAUNCH_TIME, and later calls return
     * that stored value, so the result is the time of the first call, not a package-manager
     * install time.
     */
    public static long getFirstInstallTime(Context context) {
        long firstTime = SharedPreferencesUtil.getLong(PREF_FIRST_LAUNCH_TIME, 0l);
        if (firstTime == 0) {
            firstTime = System.currentTimeMillis();
            SharedPreferencesUtil.putLong(PREF_FIRST_LAUNCH_TIME,firstTime);
        }
        return firstTime;
    }

    /**
     * text to html type
     */
    public static CharSequence changeTextToHtml(String firstText, String twoText
            , int imgId, final Context context) {
        StringBuilder textBuffer = new StringBuilder();
        textBuffer.append(firstText);
        String imgageStr = "<img src=\"" + imgId + "\">";
        textBuffer.append(imgageStr);
        textBuffer.append(twoText);
        Spanned sp = Html.fromHtml(textBuffer.toString(),
                new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        // The src must be the decimal id written above; any other img source in
                        // the text would make parseInt throw.
                        int id = Integer.parseInt(source);

                        //The source is a drawable resource id
                        Drawable d = context.getResources().getDrawable(id);
                        d.setState(new int[]{id});
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        return d;
                    }
                }, null);

        return sp;
    }

    /**
     * popup tips
     */
    public static Dialog getGuideDialog(Context context, View view
            , int x, int y) {
        // Creates and shows a dialog with the guide_dialog style and returns it already showing,
        // so the caller is responsible for dismissing it.
        Dialog dialog = new Dialog(context, R.style.guide_dialog);
        dialog.setContentView(view);
        WindowManager m = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = m.getDefaultDisplay();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int orient = context.getResources().getConfiguration().orientation;
        if (orient == Configuration.ORIENTATION_PORTRAIT) {
            // Width is 85% of the screen's short side in both orientations, e.g. 1080x1920
            // portrait and 1920x1080 landscape both give 918 px.
            params.width = (int) (defaultDisplay.getWidth() * 0.85);
        } else {
            params.width = (int) (defaultDisplay.getHeight() * 0.85);
        }
        // With TOP|CENTER_HORIZONTAL gravity, params.x and params.y are offsets from the top
        // centre of the screen, not absolute coordinates.
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.x = x;
        params.y = y;
        window.setAttributes(params);
        dialog.show();
        return dialog;
    }

    public static void createNotificationChannel(Context context) {
        // Channels exist only from Android O on; on older versions nothing is done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getNotificationManager(context);

            // Creating a channel whose id already exists does not reset the user's settings, so
            // calling this on every start is harmless; the name and description are literal
            // strings, not resources.
            final NotificationChannel mChannel = new NotificationChannel(CR_CHANNEL,
                    "acr_channel_name",
                    NotificationManager.IMPORTANCE_DEFAULT);

            mChannel.setDescription("acr_channel_description");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // Alternates off and on durations in milliseconds, starting with a 100 ms delay.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notificationManager.createNotificationChannel(mChannel);
        }
    }

    private static NotificationManager getNotificationManager(Context context) {
        return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String getMCC(Context context) {
        String simOperator = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The network operator string begins with the three-digit MCC followed by the MNC.
            simOperator = tm.getNetworkOperator();
            if (!TextUtils.isEmpty(simOperator)) {
                // A string shorter than three characters makes substring throw, which the catch
                // turns into a null result.
                return simOperator.substring(0, 3);
            }
        } catch (Exception exception) {
        }
        return null;
    }

    /**
     * Judge to use in China，The basis for judgment：MCC
     *
     * @return true if used in China or the MCC is unknown
     */
    public static boolean isAppUsedInCN(Context context) {
        // If this package is installed, the MCC check is skipped and the device is treated as
        // outside China.
        if (AppUtil.isInstalled(context, "com.emojifamily.emoji.keyboard.tool.adunlocker")) {
            return false;
        }
        String mcc = getMCC(context);
        // An unknown MCC (no network, no SIM, or lookup failure) counts as China, the cautious
        // default named in the Javadoc.
        return TextUtils.isEmpty(mcc) || CHINA_MCC.equals(mcc);
    }

    /**
     * Gets the SIM region for the country, if it is not, it return "us"
     *
     * @return Uppercase, two places code，Or default return "us"
     */
    public static String getCurrentCountryIso(Context context) {
        String simCountryIso = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                simCountryIso = tm.getSimCountryIso();
            }
        } catch (Exception exception) {
        }

        // An empty ISO, from no SIM or an exception, falls back to "us", which is uppercased to
        // "US" like every other result.
        if (TextUtils.isEmpty(simCountryIso)) {
            simCountryIso = "us";
        }
        return simCountryIso.toUpperCase();
    }

    public static boolean isAppUsedInRu() {
        boolean result = false;
        try {
            Locale locale = Locale.getDefault();
            String language;
            String countryCode;
            if (null == locale) {
                return false;
            }
            language = locale.getLanguage().toUpperCase();
            countryCode = locale.getCountry().toUpperCase();
            // Either a Russian language or a Russia country setting is enough; both values are
            // uppercased so case does not matter.
            if ("RU".equals(language) || "RU".equals(countryCode)) {
                result = true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    public static boolean isInstalled(Context context, String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        // Any package the manager cannot find is reported as not installed; other exceptions are
        // not caught.
        return packageInfo != null;
    }

    public static boolean isRunningCallRecorderService(Context context,String service) {
        try{
            ActivityManager manager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
            // At most 300 running services are inspected, and a match needs the exact fully
            // qualified class name, such as CRP_SERVICE or CR_SERVICE.
            List<ActivityManager.RunningServiceInfo> runningService = manager.getRunningServices(300);
            if(runningService != null){
                for(int i =0; i < runningService.size();i++){
                    if(service.equals(runningService.get(i).service.getClassName())) {
                        return true;
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Schedules the service wake-up broadcast every 12 hours
     */
    public static void setServiceEventAlarm(Context context) {
        int REQUEST_CODE = 1003;
        String action = "call.recorder.phone.recording.receiver.ALARM_SERVICE_WAKE_UP";
        // FLAG_CANCEL_CURRENT is passed to both calls, so each getBroadcast replaces any existing
        // PendingIntent for this request code and action.
        int pendingFlags = PendingIntent.FLAG_CANCEL_CURRENT;

        // Removing any earlier alarm first keeps repeated calls from stacking duplicate schedules;
        // the new one fires at once and then every twelve hours.
        cancelTask(context, REQUEST_CODE, pendingFlags, action);
        doRepeatTask(context, System.currentTimeMillis(), TWELVE_HOUR, REQUEST_CODE, pendingFlags, action);
    }

    /**
     * Repeating alarm via setRepeating
     * <p>
     * startTime in milliseconds
     * <p>
     * hour is the repeat interval, in milliseconds
     */
    @SuppressLint("NewApi")
    public static void doRepeatTask(Context context, long startTime, long hour, int requestCode, int pendingFlags, String action) {
        try {
            Intent intent = new Intent(action);
            PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, pendingFlags);
            AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP uses wall-clock time and wakes the device; from API 19 on, setRepeating
            // alarms are inexact, so delivery can drift from startTime plus whole intervals.
            mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startTime, hour, sender);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void cancelTask(Context context, int requestCode, int pendingFlags, String action) {
        try {
            Intent intent = new Intent(action);
            // The intent and request code must match those used when scheduling, or AlarmManager
            // finds nothing to cancel.
            PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, pendingFlags);
            AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            mAlarmManager.cancel(sender);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    /*
    * 根据手机分辨率从 DP 转成 PX
    * */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi over the 160 dpi baseline, e.g. 16 dp on a 480 dpi screen gives 16
        // * 3 = 48 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public static void showInputMethod(View paramView) {

        if (paramView == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) paramView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The view normally needs focus for showSoftInput to open the keyboard; a null view or
            // missing service does nothing.
            if (imm != null)
                imm.showSoftInput(paramView, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideInputMethod(View paramView) {

        if (paramView == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) paramView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding is keyed on the view's window token, so any view attached to the target
            // window will do.
            if (imm != null)
                imm.hideSoftInputFromWindow(paramView.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("DefaultLocale")
    public static boolean isLiving(Context context, String ActivityClassName) {
        if (context == null || TextUtils.isEmpty(ActivityClassName)) {
            return false;
        }
        try {
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the three most recent tasks are checked, and a match is a substring test on
            // each task's root activity class name, so a short name can match several classes.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = mActivityManager.getRunningTasks(3);

            for (ActivityManager.RunningTaskInfo rti : runningTaskInfos) {
                if (rti.baseActivity
                        .getClassName().contains(ActivityClassName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isTopLiving(Context context, String ActivityClassName) {
        if (context == null || TextUtils.isEmpty(ActivityClassName)) {
            return false;
        }
        try {
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Looks only at the foreground task's top activity, using the same substring match as
            // isLiving.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = mActivityManager.getRunningTasks(1);

            for (ActivityManager.RunningTaskInfo rti : runningTaskInfos) {
                if (rti.topActivity
                        .getClassName().contains(ActivityClassName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void showEnableAccessibilityDialog(final Activity activity) {
        try {
            // Nothing is shown when CallAccessibilityService is already enabled in the
            // accessibility settings.
            if (AccessibilityUtil.isAccessibilitySettingsOn(activity, CallAccessibilityService.class.getName())) {
                return;
            }
            EventLogger.logEvent(activity, "recorded_failed_page");
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.accessibility_refuse_dialog, null);
            TextView cancel = (TextView) view.findViewById(R.id.cancel);
            TextView yes = (TextView) view.findViewById(R.id.yes);
            yes.setText(activity.getString(R.string.dialog_enable));
            final AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setView(view)
                    .create();
            // Touches outside the dialog do not close it, so the user has to choose cancel or
            // enable; each choice logs its own event before or after dismissing.
            dialog.setCanceledOnTouchOutside(false);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    EventLogger.logEvent(activity, "recorded_failed_page_ignore");
                }
            });
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    AccessibilityUtil.openAccessibilitySetting(activity);
                    EventLogger.logEvent(activity, "recorded_failed_page_enable");
                }
            });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Consuming the back key's up event stops the dialog from cancelling on back;
                    // other keys go through normally.
                    if ((event.getAction() == KeyEvent.ACTION_UP)
                            && (keyCode == KeyEvent.KEYCODE_BACK)) {
                        return true;
                    }
                    return false;
                }
            });
            if (activity instanceof Activity) {
                // Showing a dialog for a finishing activity would fail with a window error, so it
                // is skipped.
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isInstallOtherRecordApp(Context context) {
        // Package names to check come from the check_app_info string array; the loop stops at the
        // first one that is installed.
        final String[] appPackageName = context.getResources().getStringArray(
                R.array.check_app_info);
        if (appPackageName == null || appPackageName.length == 0) {
            return false;
        }
        boolean installed = false;
        for (int i = 0; i < appPackageName.length; i++) {
            if (AppUtil.isInstalled(context, appPackageName[i])) {
                installed = true;
                break;
            }
        }
        return installed;
    }

    /**
     * Buckets the whole days since the first call, stored under its own key, separate from
     * PREF_FIRST_LAUNCH_TIME: 0–2 days gives 0, 3–5 gives 1, 6–8 gives 2, and 9 or more gives 3.
     * Example: 7.5 days elapsed is 7 whole days after integer division by DAY, so the result is 2.
     * The bucket is also saved under "pref_record_done_full_type", but only when it changes.
     */
    public static int getInstalledTimeType(Context context){
        try {
            if (context == null) {
                return 0;
            }
            long firstTime = SharedPreferencesUtil.getLong("pref_first_open_app_time", 0l);
            if (firstTime == 0) {
                firstTime = System.currentTimeMillis();
                SharedPreferencesUtil.putLong("pref_first_open_app_time", firstTime);
            }
            long length = System.currentTimeMillis() - firstTime;
            // A zero or negative gap, on the very first call or after the clock is set back,
            // returns 0 without updating the stored bucket.
            if (length <= 0) {
                return 0;
            }
            long days = length / DAY;

            int recorder_fullType = SharedPreferencesUtil.getInt(
                    "pref_record_done_full_type", 0);
            if (days < 3) {
                if (recorder_fullType != 0) {
                    SharedPreferencesUtil.putInt("pref_record_done_full_type", 0);
                }
                return 0;
            } else if (days >= 3 && days < 6) {
                if (recorder_fullType != 1) {
                    SharedPreferencesUtil.putInt("pref_record_done_full_type", 1);
                }
                return 1;
            } else if (days >= 6 && days < 9) {
                if (recorder_fullType != 2) {
                    SharedPreferencesUtil.putInt("pref_record_done_full_type", 2);
                }
                return 2;
            } else {
                if (recorder_fullType != 3) {
                    SharedPreferencesUtil.putInt("pref_record_done_full_type", 3);
                }
                return 3;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }

    /**
     * Maps the 0–3 bucket from getInstalledTimeType to an ad configuration; any value other than
     * 0, 1 or 2, negatives included, falls through to the last one.
     */
    public static AdConfig.AdItemConfig getRecordDoneFullAdConfig(int recorder_fullType){

        if (recorder_fullType == 0) {
            return AcrAdConfig.ENUM_RECORD_DONE_FULL_0;
        } else if (1 == recorder_fullType) {
            return AcrAdConfig.ENUM_RECORD_DONE_FULL_1;
        } else if (2 == recorder_fullType) {
            return AcrAdConfig.ENUM_RECORD_DONE_FULL_2;
        } else {
            return AcrAdConfig.ENUM_RECORD_DONE_FULL_3;
        }
    }

    public static boolean isNetAvailable(Context context) {
        // True when either Wi-Fi or mobile data reports a connection; the Wi-Fi check runs first
        // and short-circuits the mobile check.
        if (isWiFiAvailable(context) || isMobileDataAvailable(context)) {
            return true;
        }
        return false;
    }

}
