/*
 * Builds the app's settings screen out of repeated rows, where each row is looked up by its own id
 * and then searched for the same child ids (tv_title, tv_des, setting_switch, setting_more).
 * onCreate wires the rows through init, registers with EventBus and only then creates the
 * BillingManager. onResume refreshes the storage path and category text and asks billing for
 * purchases again. Each choice is written through SharedPreferencesUtil and usually also pushed to
 * the recorder from RecorderManager, so it applies without a restart. Purchase results decide
 * whether the subscription banners show and whether the two premium switches change preferences or
 * open SubscriptionACRActivity.
 */
package call.recorder.phone.recording.acr;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.acr.recorder.RecordUtils;
import call.recorder.phone.recording.acr.recorder.RecorderManager;
import call.recorder.phone.recording.billing.util.BillingManager;
import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.mine.AboutActivity;
import call.recorder.phone.recording.utility.AccessibilityUtil;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.FileUtil;
import call.recorder.phone.recording.utility.PermissionHelper;
import call.recorder.phone.recording.utility.Setting;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.eventbus.RefreshUIEvent;
import call.recorder.phone.recording.view.CustomToastView;
import com.afollestad.materialdialogs.MaterialDialog;

import com.android.billingclient.api.Purchase;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for every plain row registered in init, as the billing listener
 * handed to BillingManager, and as the permission callback target that PermissionHelper reports
 * results to.
 */
public class AppSettingsActivity extends AppCompatActivity
        implements View.OnClickListener, BillingManager.BillingUpdatesListener, PermissionHelper.PermissionCallbacks {

    private final static String TAG = "AppSettings";

    /**
     * Holds the list index of the chosen format, which is passed back to the chooser dialog as its
     * preselected item; PREF_FORMAT_STR_KEY holds the matching label that the row displays.
     */
    private static final String PREF_FORMAT_KEY = "pref_selected_format";
    /**
     * Holds the chosen record-source label exactly as shown in the dialog; the matching index is
     * stored separately under "callnumber_source".
     */
    private static final String PREF_RECORD_CATEGORY_KEY = "pref_record_category_key";

    private static final String PREF_FORMAT_STR_KEY = "pref_format_str_key";

    private static final String FORMAT_AMR = "AMR";
    private static final String FORMAT_WAV = "WAV";
    private static final String FORMAT_AAC = "AAC";
    private static final String FORMAT_MP3 = "MP3";
    /**
     * The order here defines the index saved under PREF_FORMAT_KEY, so reordering the entries
     * would change what a stored index means; index 0 is AMR, which matches the AMR label default
     * used in init.
     */
    private String[] mFormatStr = {FORMAT_AMR, FORMAT_WAV, FORMAT_AAC, FORMAT_MP3};


    /**
     * These literal labels are shown as dialog items and are also compared in setRecordParameter
     * to decide which setter handles a pick, so they must stay distinct from the format labels.
     */
    private static final String RECORD_SOURCE_ALL = "Record all";
    private static final String RECORD_SOURCE_CONTACT = "Only contacts";
    private static final String RECORD_SOURCE_NOT_CONTACT = "Ignore contacts";
    private static final String RECORD_SOURCE_SPECIAL_LIST = "Special list";
    /**
     * The position in this array is what gets saved as "callnumber_source" and is later passed
     * back as the preselected item.
     */
    private String[] mRecordSourceStr = {RECORD_SOURCE_ALL, RECORD_SOURCE_CONTACT, RECORD_SOURCE_NOT_CONTACT,
            RECORD_SOURCE_SPECIAL_LIST};

    private TextView mFormatDesTv;
    private TextView mRecordDesTv;
    private TextView mStorageDesTv;
    private TextView mResetPathDesTv;
    private TextView mInvalidFileTv;

    /**
     * Passed to startActivityForResult in openAccessibilitySetting and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_ACCESSIBILITY_SETTING = 1;

    private TextView mAccessibilityTv;
    private View mDivide;

    /**
     * Created on first use in setInvalidDurationDialog and then reused, so its list and window
     * size are set up only once.
     */
    private Dialog mDurationDialog;

    private BillingManager mBillingManager;

    /**
     * Filled in by onPurchasesUpdated; mSku ends up as the last matching subscription SKU found in
     * the purchase list.
     */
    private boolean mIsSubs;
    private String mSku = "";

    /**
     * Captured in init and read later by updateSubsStatus and onBillingError, which both check
     * them for null before use.
     */
    private RelativeLayout subsLayout;
    private RelativeLayout subsChildLayout;
    private RelativeLayout disableAcrRl;
    private SwitchCompat disableAcrSwitch;
    private RelativeLayout removeAcrPopupRl;
    private SwitchCompat removeAcrPopupSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before init, because every findViewById call in init searches this layout.
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings_activity_title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // init runs before the BillingManager below is created, so the views that billing
        // callbacks touch already exist when those callbacks can arrive.
        init();

        // register event bus
        registerEventBus();

        mBillingManager = new BillingManager(AppSettingsActivity.this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on every resume so that a folder picked in FileManagerSDActivity, or a reset,
        // shows up when the user returns.
        updateSaveAudioFilePath();

        // Falls back to "Record all" when nothing has been saved yet.
        String category = SharedPreferencesUtil.getString(PREF_RECORD_CATEGORY_KEY, RECORD_SOURCE_ALL);
        mRecordDesTv.setText(category);

        // 0: billing client is ready
        if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() == 0) {
            // Asking again on every resume lets the subscription rows pick up any change in
            // purchases made while this screen was in the background.
            mBillingManager.queryPurchases();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregister event bus
        unregisterEventBus();

        if (mBillingManager != null) {
            // Releases the billing connection together with the activity; the null check covers a
            // create that never reached the constructor.
            mBillingManager.destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ACCESSIBILITY_SETTING) {
            // Runs only when returning from the system accessibility page opened by
            // openAccessibilitySetting.
            boolean isOn = AccessibilityUtil.isAccessibilitySettingsOn(getApplicationContext(), CallAccessibilityService.class.getName());
            mAccessibilityTv.setVisibility(isOn ? View.GONE : View.VISIBLE);
            mDivide.setVisibility(isOn ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The super call keeps the framework's own handling; PermissionHelper then reports back to
        // this activity through onPermissionsGranted or onPermissionsDenied.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // 101: contact permission request
        if (requestCode == 101) {
            // Once contacts are granted, the record-source chooser opens at once, exactly as it
            // does when the row is tapped with the permission already held.
            String category = getResources().getString(R.string.recorder_call_fromsource_select);
            int savedSelectedIndex = SharedPreferencesUtil.getInt("callnumber_source", 0);
            setRecordParameter(category, mRecordSourceStr, savedSelectedIndex);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        switch (requestCode) {
            case 101:
                // A permanent denial sets pref_contact_key, so the next tap on the record row
                // opens the settings dialog instead of asking again.
                if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
                    // set permission contact state
                    SharedPreferencesUtil.putBoolean("pref_contact_key", true);
                }
                break;
            case 100:
                // Sets pref_record_key, which the grant button in showPermissionRequestDialog
                // reads to choose the settings dialog over a new request.
                if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
                    // set permission record state
                    SharedPreferencesUtil.putBoolean("pref_record_key", true);
                    PermissionHelper.createPermissionSettingDialog(this,
                            getString(R.string.request_permission_record_denied));
                }
                // Shown on every denial of request 100, whether or not the denial is permanent.
                CustomToastView.getInstance(this).showToast(getString(R.string.request_permission_record_refuse));
                break;
        }
    }

    @Override
    public void onBillingClientSetupFinished() {
        Log.d(TAG, "onBillingClientSetupFinished()");
    }

    @Override
    public void onConsumeFinished(String token, int result) {
        Log.d(TAG, "onConsumeFinished()");
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated()");
        // With no purchases, the user is treated as not subscribed and the stored SKU is cleared
        // below.
        if (purchases == null || purchases.isEmpty()) {
            mIsSubs = false;
        } else {
            for (Purchase purchase : purchases) {
                String sku = purchase.getSku();
                // Only these two SKUs count. For example, purchases [acr_1_week, x] give mIsSubs
                // true and mSku "acr_1_week"; if both SKUs are present, whichever comes later in
                // the list is kept.
                if (sku.equals("acr_1_year") || sku.equals("acr_1_week")) {
                    mIsSubs = true;
                    mSku = sku;
                }
            }
        }
        // An empty stored SKU means not subscribed; updateSubsStatus reads this value back rather
        // than reading mIsSubs, so the write has to happen before that call.
        if (mIsSubs) {
            SharedPreferencesUtil.putString("pref_acr_subs_content", mSku);
            updateSubsStatus();
        } else {
            SharedPreferencesUtil.putString("pref_acr_subs_content", "");
            updateSubsStatus();
        }
    }

    @Override
    public void onBillingError(int result) {
        Log.d(TAG, "onBillingError()...  result = " + result);
        // Without a working billing client, both premium switches are disabled, so neither their
        // preference listeners nor their subscription shortcuts react.
        if (disableAcrSwitch != null) {
            disableAcrSwitch.setEnabled(false);
        }
        if (removeAcrPopupSwitch != null) {
            removeAcrPopupSwitch.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Every row that init registers with setOnClickListener(this) arrives here and is told
        // apart by its view id.
        switch (v.getId()) {
            case R.id.format_layout:
                String category = getResources().getString(R.string.audio_format);
                // Defaults to index 0 (AMR) when no format has been chosen yet.
                int savedSelectedIndex = SharedPreferencesUtil.getInt(PREF_FORMAT_KEY, 0);

                setRecordParameter(category, mFormatStr, savedSelectedIndex);
                break;
            case R.id.storage_layout:
                // Picking a storage folder requires the recording permissions; without them, an
                // explanatory bottom dialog appears instead of the file browser.
                if (!PermissionHelper.hasRecordNecessaryPermissions(getApplicationContext())) {
                    showPermissionRequestDialog();
                } else {
                    Intent intent = new Intent(this, FileManagerSDActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.reset_layout:
                createResetPathConfirmDialog();
                break;
            case R.id.record_layout:
                // Contacts permission is needed before choosing a record source. A remembered
                // permanent denial leads to the settings dialog, otherwise request 101 is made;
                // its grant reopens this chooser through onPermissionsGranted.
                if (!PermissionHelper.hasPermissions(this, Setting.PERM_CONTACT)) {
                    boolean isDenied = SharedPreferencesUtil.getBoolean("pref_contact_key", false);
                    if (isDenied) {
                        PermissionHelper.createPermissionSettingDialog(this,
                                getString(R.string.request_permission_contacts_identify_dialog_denied));
                    } else {
                        PermissionHelper.requestPermissions(this,
                                101, PermissionHelper.contact_permissions);
                    }
                } else {
                    String category1 = getResources().getString(R.string.recorder_call_fromsource_select);
                    int savedSelectedIndex1 = SharedPreferencesUtil.getInt("callnumber_source", 0);
                    setRecordParameter(category1, mRecordSourceStr, savedSelectedIndex1);
                }
                break;
            case R.id.excluded_layout:
                Intent intent = new Intent(this, ExcludedCallNumberActivity.class);
                startActivity(intent);
                break;
            case R.id.special_layout:
                Intent intent1 = new Intent(this, SpeciallistActivity.class);
                startActivity(intent1);
                break;
            case R.id.strategy_layout:
                startActivity(new Intent(AppSettingsActivity.this, RecordStrategyActivity.class));
                break;
            case R.id.demonstration_layout:
                setDemonstration();
                break;
            case R.id.invalid_file_layout:
                setInvalidDurationDialog();
                break;
            case R.id.tv_accessibility:
                openAccessibilitySetting();
                break;
            case R.id.recycle_bin_layout:
                Intent recycleIntent = new Intent(this, RecycleBinActivity.class);
                startActivity(recycleIntent);
                break;
            case R.id.faq_layout:
                Intent faqIntent = new Intent(this, FAQActivity.class);
                startActivity(faqIntent);
                break;
            case R.id.issue_layout:
                Intent settingIntent = new Intent(this, HelpSettingRecordingActivity.class);
                startActivity(settingIntent);
                break;
            case R.id.about_layout:
                Intent aboutIntent = new Intent(this, AboutActivity.class);
                startActivity(aboutIntent);
                break;
        }
    }

    private void init() {

        // The rows share child ids, so each lookup is scoped to its row; searching from the
        // activity would find the first row's children instead.
        RelativeLayout formatLayout = findViewById(R.id.format_layout);
        formatLayout.setOnClickListener(this);
        formatLayout.findViewById(R.id.setting_more).setVisibility(View.VISIBLE);
        TextView title1Tv = formatLayout.findViewById(R.id.tv_title);
        mFormatDesTv = formatLayout.findViewById(R.id.tv_des);
        title1Tv.setText(getString(R.string.audio_format));
        // Displays the stored label rather than rebuilding it from the stored index; both are
        // written together in setFormat.
        String format = SharedPreferencesUtil.getString(PREF_FORMAT_STR_KEY, FORMAT_AMR);
        mFormatDesTv.setText(format);

        RelativeLayout storageLayout = findViewById(R.id.storage_layout);
        storageLayout.setOnClickListener(this);
        TextView title2Tv = storageLayout.findViewById(R.id.tv_title);
        mStorageDesTv = storageLayout.findViewById(R.id.tv_des);
        title2Tv.setText(getString(R.string.recording_path));

        RelativeLayout resetLayout = findViewById(R.id.reset_layout);
        resetLayout.setOnClickListener(this);
        TextView title3Tv = resetLayout.findViewById(R.id.tv_title);
        mResetPathDesTv = resetLayout.findViewById(R.id.tv_des);
        title3Tv.setText(getString(R.string.reset_file_path_title));
        mResetPathDesTv.setText(getString(R.string.reset_file_path_content));

        RelativeLayout recordLayout = findViewById(R.id.record_layout);
        recordLayout.setOnClickListener(this);
        TextView title4Tv = recordLayout.findViewById(R.id.tv_title);
        mRecordDesTv = recordLayout.findViewById(R.id.tv_des);
        title4Tv.setText(getString(R.string.recorder_call_fromsource_select));

        RelativeLayout excludedLayout = findViewById(R.id.excluded_layout);
        excludedLayout.setOnClickListener(this);
        TextView title5Tv = excludedLayout.findViewById(R.id.tv_title);
        TextView des5Tv = excludedLayout.findViewById(R.id.tv_des);
        title5Tv.setText(getString(R.string.recorder_call_fromsource_excluded_number));
        des5Tv.setText(getString(R.string.recorder_call_fromsource_excluded_detail));

        RelativeLayout specialLayout = findViewById(R.id.special_layout);
        specialLayout.setOnClickListener(this);
        TextView titleSpecialTv = specialLayout.findViewById(R.id.tv_title);
        TextView desSpecialLv = specialLayout.findViewById(R.id.tv_des);
        titleSpecialTv.setText(getString(R.string.special_list_title));
        desSpecialLv.setText(getString(R.string.special_list_des));

        RelativeLayout musicLibraryLayout = findViewById(R.id.musiclibrary_layout);
        TextView title6Tv = musicLibraryLayout.findViewById(R.id.tv_title);
        TextView des6Tv = musicLibraryLayout.findViewById(R.id.tv_des);
        title6Tv.setText(getString(R.string.library_title));
        des6Tv.setText(getString(R.string.library_summary));
        SwitchCompat musicSwitch = musicLibraryLayout.findViewById(R.id.setting_switch);
        // Defaults to on when the user has never toggled it.
        boolean isOpenMusicDownload = SharedPreferencesUtil
                .getBoolean("is_add_music_library", true);
        musicSwitch.setChecked(isOpenMusicDownload);
        musicSwitch.setVisibility(View.VISIBLE);
        musicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesUtil.putBoolean("is_add_music_library", isChecked);
            }
        });

        RelativeLayout speakerRelativeLayout = findViewById(R.id.speaker_layout);
        SwitchCompat speakerSwitch = speakerRelativeLayout.findViewById(R.id.setting_switch);
        TextView speakerTitleTv = speakerRelativeLayout.findViewById(R.id.tv_title);
        TextView speakerDesTv = speakerRelativeLayout.findViewById(R.id.tv_des);
        speakerTitleTv.setText(getString(R.string.speaker_title));
        speakerDesTv.setText(getString(R.string.speaker_des));
        speakerSwitch.setVisibility(View.VISIBLE);
        speakerSwitch.setChecked(SharedPreferencesUtil.getBoolean("pref_open_speaker", false));
        speakerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesUtil.putBoolean("pref_open_speaker", isChecked);
                // Besides saving the choice, this applies it to the current recorder so the change
                // takes effect at once.
                RecorderManager.getInstance(getApplicationContext()).getCallRecorder().setEnableSpeakerphone(isChecked);
            }
        });

        RelativeLayout strategyLayout = findViewById(R.id.strategy_layout);
        strategyLayout.setOnClickListener(this);
        strategyLayout.findViewById(R.id.setting_more).setVisibility(View.VISIBLE);
        TextView strategyTitleTv = strategyLayout.findViewById(R.id.tv_title);
        TextView strategyDesTv = strategyLayout.findViewById(R.id.tv_des);
        strategyTitleTv.setText(getResources().getString(R.string.strategy_title));
        strategyDesTv.setText(getResources().getString(R.string.strategy_des));

        RelativeLayout demonstrationLayout = findViewById(R.id.demonstration_layout);
        // hide the delay time setting
        demonstrationLayout.setVisibility(View.GONE);
        // The listener stays attached, so making this row visible again is enough to reach
        // setDemonstration.
        demonstrationLayout.setOnClickListener(this);
        demonstrationLayout.findViewById(R.id.setting_more).setVisibility(View.VISIBLE);
        TextView demonstrationTitleTv = demonstrationLayout.findViewById(R.id.tv_title);
        TextView demonstrationDesTv = demonstrationLayout.findViewById(R.id.tv_des);
        demonstrationTitleTv.setText(getResources().getString(R.string.demonstration_title));
        demonstrationDesTv.setText(getResources().getString(R.string.demonstration_des));

        RelativeLayout invalidLayout = findViewById(R.id.invalid_file_layout);
        invalidLayout.setOnClickListener(this);
        invalidLayout.findViewById(R.id.setting_more).setVisibility(View.VISIBLE);
        TextView invalidTitleTv = invalidLayout.findViewById(R.id.tv_title);
        mInvalidFileTv = invalidLayout.findViewById(R.id.tv_des);
        invalidTitleTv.setText(getResources().getString(R.string.st_invalid_item_title));
        // 0 is the default, and refreshInvalidDurationTip shows the general text for it rather
        // than a seconds count.
        int dur = SharedPreferencesUtil.getInt("pref_invalid_record_duration", 0);
        refreshInvalidDurationTip(dur);

        mAccessibilityTv = findViewById(R.id.tv_accessibility);
        mAccessibilityTv.setOnClickListener(this);
        mDivide = findViewById(R.id.view_accessibility);

        TextView recycleTv = findViewById(R.id.recycle_bin_layout);
        recycleTv.setOnClickListener(this);

        TextView faqTv = findViewById(R.id.faq_layout);
        faqTv.setOnClickListener(this);

        TextView issueTv = findViewById(R.id.issue_layout);
        issueTv.setOnClickListener(this);

        TextView aboutTv = findViewById(R.id.about_layout);
        aboutTv.setOnClickListener(this);

        // Subscription Mode
        subsLayout = findViewById(R.id.subs_layout);
        // The banner and the VIP row open the same subscription screen and differ only in the
        // event name they log.
        subsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(AppSettingsActivity.this, "acr_settings_banner_click");
                startActivity(new Intent(AppSettingsActivity.this, SubscriptionACRActivity.class));
            }
        });
        subsChildLayout = findViewById(R.id.subs_child_layout);
        subsChildLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(AppSettingsActivity.this, "acr_settings_vip_click");
                startActivity(new Intent(AppSettingsActivity.this, SubscriptionACRActivity.class));
            }
        });
        disableAcrRl = findViewById(R.id.disable_acr_layout);
        // This switch and the popup switch get no listener here; updateSubsStatus attaches one
        // once the subscription state is known.
        disableAcrSwitch = disableAcrRl.findViewById(R.id.setting_switch);
        TextView disableAcrTitleTv = disableAcrRl.findViewById(R.id.tv_title);
        TextView disableAcrDesTv = disableAcrRl.findViewById(R.id.tv_des);
        disableAcrTitleTv.setText(getString(R.string.text_disable_acr_title));
        disableAcrDesTv.setText(getString(R.string.text_disable_acr_title));
        disableAcrSwitch.setVisibility(View.VISIBLE);
        removeAcrPopupRl = findViewById(R.id.remove_acr_popup_layout);
        removeAcrPopupSwitch = removeAcrPopupRl.findViewById(R.id.setting_switch);
        TextView removeAcrPopupTitleTv = removeAcrPopupRl.findViewById(R.id.tv_title);
        TextView removeAcrPopupDesTv = removeAcrPopupRl.findViewById(R.id.tv_des);
        removeAcrPopupTitleTv.setText(getString(R.string.text_remove_acr_popup_title));
        removeAcrPopupDesTv.setText(getString(R.string.text_remove_acr_popup_title));
        removeAcrPopupSwitch.setVisibility(View.VISIBLE);
    }

    private void updateSaveAudioFilePath() {
        // Falls back to FileUtil.RECORDS_SAVE_DIR, which is the same value the reset dialog
        // writes.
        String path = SharedPreferencesUtil.getString("save_audio_file_path", FileUtil.RECORDS_SAVE_DIR);
        mStorageDesTv.setText(path);
    }

    private void createResetPathConfirmDialog() {
        // The layout is inflated before the dialog is built so its OK and Cancel views can be
        // wired after show().
        View v = LayoutInflater.from(this).inflate(R.layout.reset_path_confirm_dialog, null);
        TextView okTv = v.findViewById(R.id.ok);
        TextView cancelTv = v.findViewById(R.id.cancel);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(v)
                .create();
        dialog.show();

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The default path is saved and displayed first. The folder is then created if
                    // needed, and the recorder's storage and log locations are updated. If any
                    // step throws, the trace is printed and the dialog stays open.
                    SharedPreferencesUtil.putString("save_audio_file_path", FileUtil.RECORDS_SAVE_DIR);
                    mStorageDesTv.setText(FileUtil.RECORDS_SAVE_DIR);

                    File tmp = new File(FileUtil.getSaveFilePath(getApplicationContext()));
                    // mkdirs also creates missing parent folders; its result is not checked, so a
                    // failure shows up only later when the recorder writes.
                    if (!tmp.exists())
                        tmp.mkdirs();
                    RecorderManager.getInstance(getApplicationContext()).getCallRecorder().setStorageDirectory(tmp);
                    RecorderManager.getInstance(getApplicationContext()).getCallRecorder()
                            .setLoggingLocation(new File(FileUtil.getLogPath(getApplicationContext())));
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared by the format and record-source choosers. The picked label alone decides which setter
     * runs, so the two label sets must not overlap. autoDismiss(false) and cancelable(false) mean
     * the dialog closes only through a pick or the OK button.
     */
    private void setRecordParameter(String title, String[] dataArrays, int selectedIndex) {
        new MaterialDialog.Builder(this)
                .title(title)
                .titleColorRes(R.color.text_color_main)
                .items(dataArrays)
                .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence label) {
                        String text = label.toString();
                        Log.d(TAG, "which = " + which + "   text = " + text);
                        // Example: tapping "WAV" at position 1 calls setFormat(1, "WAV"); tapping
                        // "Only contacts" at position 1 calls setRecordCategory(1, "Only
                        // contacts").
                        if (TextUtils.equals(text, FORMAT_AMR) || TextUtils.equals(text, FORMAT_AAC) ||
                                TextUtils.equals(text, FORMAT_WAV) || TextUtils.equals(text, FORMAT_MP3)) {
                            setFormat(which, text);
                        } else if (TextUtils.equals(text, RECORD_SOURCE_ALL) || TextUtils.equals(text, RECORD_SOURCE_CONTACT) ||
                                TextUtils.equals(text, RECORD_SOURCE_NOT_CONTACT) || TextUtils.equals(text, RECORD_SOURCE_SPECIAL_LIST)) {
                            setRecordCategory(which, text);
                        }
                        // Runs for every pick, so the dialog closes even when setRecordCategory
                        // refuses the choice.
                        dialog.dismiss();
                        return true;
                    }
                })
                .alwaysCallSingleChoiceCallback()
                .positiveText(R.string.ok)
                .positiveColorRes(R.color.color_primary)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .autoDismiss(false)
                .cancelable(false)
                .build().show();
    }

    private void setFormat(int pos, String text) {
        // Saves three related values together: the list index, the numeric format from
        // RecordUtils, and the label. It then updates the row text and sets the recorder's media
        // format, so all of them stay in step.
        SharedPreferencesUtil.putInt(PREF_FORMAT_KEY, pos);
        int format = RecordUtils.getAudioFileFormat(text);
        SharedPreferencesUtil.putInt("pref_current_audio_file_format", format);
        SharedPreferencesUtil.putString(PREF_FORMAT_STR_KEY, text);
        mFormatDesTv.setText(text);
        RecorderManager.getInstance(getApplicationContext()).getCallRecorder().setMediaFormat(format);
    }

    private void setRecordCategory(int pos, String text) {
        // "Special list" is refused while the special table is empty. A short toast is shown and
        // nothing is saved, so the row keeps its previous label.
        if (DaoUtil.isEmptySpecialTable((getApplicationContext())) && TextUtils.equals(text, RECORD_SOURCE_SPECIAL_LIST)) {
            Toast.makeText(getApplicationContext(), getString(R.string.special_list_empty_tip), Toast.LENGTH_SHORT).show();
        } else {
            SharedPreferencesUtil.putInt("callnumber_source", pos);
            SharedPreferencesUtil.putString(PREF_RECORD_CATEGORY_KEY, text);
            mRecordDesTv.setText(text);
        }
    }

    private void setDemonstration() {
        // Snapshot of both delays taken when the dialog opens, each defaulting to 1 second; Cancel
        // and Back restore these values.
        int savedOutgoingDelay = SharedPreferencesUtil.getInt("pref_outgoing_delay_time", 1);
        int savedIncomingDelay = SharedPreferencesUtil.getInt("pref_incoming_delay_time", 1);

        View contentV = View.inflate(getApplicationContext(), R.layout.demonstration, null);
        RelativeLayout outgoingDelayLayout = contentV.findViewById(R.id.outgoing_delay);
        RelativeLayout incomingDelayLayout = contentV.findViewById(R.id.incoming_delay);

        ImageView deleteOutgoingDelayIv = outgoingDelayLayout.findViewById(R.id.iv_delete_delay);
        ImageView addOutgoingDelayIv = outgoingDelayLayout.findViewById(R.id.iv_add_delay);
        TextView outgoingTipTv = outgoingDelayLayout.findViewById(R.id.tv_tip);
        outgoingTipTv.setText(getResources().getString(R.string.demonstration_outgoing));
        final TextView outgoingDelayTv = outgoingDelayLayout.findViewById(R.id.tv_delay_time);

        ImageView deleteIncomingDelayIv = incomingDelayLayout.findViewById(R.id.iv_delete_delay);
        ImageView addIncomingDelayIv = incomingDelayLayout.findViewById(R.id.iv_add_delay);
        TextView incomingTipTv = incomingDelayLayout.findViewById(R.id.tv_tip);
        incomingTipTv.setText(getResources().getString(R.string.demonstration_incoming));
        final TextView incomingDelayTv = incomingDelayLayout.findViewById(R.id.tv_delay_time);

        String outgoingDelayText = String.valueOf(savedOutgoingDelay) + "s";
        String incomingDelayText = String.valueOf(savedIncomingDelay) + "s";
        outgoingDelayTv.setText(outgoingDelayText);
        incomingDelayTv.setText(incomingDelayText);

        final AlertDialog dialog = new AlertDialog.Builder(this).setView(contentV).create();
        dialog.setCanceledOnTouchOutside(false);

        // set onclick listener
        deleteOutgoingDelayIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int time = SharedPreferencesUtil.getInt("pref_outgoing_delay_time", 1);
                // Each tap rereads the stored value and writes the new one straight back, so the
                // preference is the live state. The lower bound is 0: at 0s, minus does nothing,
                // and at 1s it gives 0s.
                if (time <= 0) {
                    return;
                }
                time--;
                String str = String.valueOf(time) + "s";
                outgoingDelayTv.setText(str);
                SharedPreferencesUtil.putInt("pref_outgoing_delay_time", time);
            }
        });

        addOutgoingDelayIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int time = SharedPreferencesUtil.getInt("pref_outgoing_delay_time", 1);
                // The upper bound is 15 seconds: at 15s, plus does nothing, and at 14s it gives
                // 15s.
                if (time >= 15) {
                    return;
                }
                ++time;
                String str = String.valueOf(time) + "s";
                outgoingDelayTv.setText(str);
                SharedPreferencesUtil.putInt("pref_outgoing_delay_time", time);
            }
        });

        deleteIncomingDelayIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same 0 lower bound as the outgoing delay, kept under its own preference key.
                int time = SharedPreferencesUtil.getInt("pref_incoming_delay_time", 1);
                if (time <= 0) {
                    return;
                }
                time--;
                String str = String.valueOf(time) + "s";
                incomingDelayTv.setText(str);
                SharedPreferencesUtil.putInt("pref_incoming_delay_time", time);
            }
        });

        addIncomingDelayIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int time = SharedPreferencesUtil.getInt("pref_incoming_delay_time", 1);
                // Same 15 second upper bound as the outgoing delay.
                if (time >= 15) {
                    return;
                }
                ++time;
                String str = String.valueOf(time) + "s";
                incomingDelayTv.setText(str);
                SharedPreferencesUtil.putInt("pref_incoming_delay_time", time);
            }
        });

        View cancelBtn = contentV.findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The +/- buttons have already written their changes, so Cancel has to write the
                // opening snapshot back to undo them.
                SharedPreferencesUtil.putInt("pref_outgoing_delay_time", savedOutgoingDelay);
                SharedPreferencesUtil.putInt("pref_incoming_delay_time", savedIncomingDelay);
                dialog.dismiss();
            }
        });

        View okBtn = contentV.findViewById(R.id.ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK keeps what the buttons wrote and only passes the current values to the
                // recorder; the snapshot defaults apply only if a key is missing.
                int outgoingDelay = SharedPreferencesUtil.getInt("pref_outgoing_delay_time", savedOutgoingDelay);
                int incomingDelay = SharedPreferencesUtil.getInt("pref_incoming_delay_time", savedIncomingDelay);
                RecorderManager.getInstance(getApplicationContext()).getCallRecorder().setOutgoingDelay(outgoingDelay);
                RecorderManager.getInstance(getApplicationContext()).getCallRecorder().setIncomingDelay(incomingDelay);
                dialog.dismiss();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back restores the snapshot the same way Cancel does. Returning false leaves
                    // the key unconsumed, so the dialog's own back handling still runs.
                    SharedPreferencesUtil.putInt("pref_outgoing_delay_time", savedOutgoingDelay);
                    SharedPreferencesUtil.putInt("pref_incoming_delay_time", savedIncomingDelay);
                    dialog.dismiss();
                }
                return false;
            }
        });
        dialog.show();
    }

    private void setInvalidDurationDialog() {
        // The dialog, its adapter and its list listener are built once; later calls only show it
        // again.
        if (mDurationDialog == null) {
            mDurationDialog = new Dialog(this, R.style.background_black_dialog);
            View contentView = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.set_invalid_duration_dialog_layout, null);
            ListView lv = contentView.findViewById(R.id.duration_list);
            final DurationAdapter adapter = new DurationAdapter(AppSettingsActivity.this);
            lv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter is told which row was tapped, and the dialog closes at once
                    // without an extra confirm step.
                    adapter.updateSelectedPosition(position);
                    mDurationDialog.dismiss();
                }
            });
            View cancelBtn = contentView.findViewById(R.id.cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at click time because this listener is created before the
                    // dialog is stored.
                    if (mDurationDialog != null) {
                        mDurationDialog.dismiss();
                    }
                }
            });

            mDurationDialog.setContentView(contentView);

            WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            Display d = wm.getDefaultDisplay();
            Window dialogWindow = mDurationDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = getResources().getDimensionPixelSize(R.dimen.common_dialog_width);
            // Width comes from a fixed dimension, while height is 65% of the display height; for
            // example, a 1920 px tall display gives int(1248.0) = 1248 px.
            lp.height = (int) (d.getHeight() * 0.65);
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }

        mDurationDialog.show();
    }

    /**
     * set tip text.
     *
     * @param sec the time of second
     */
    private void refreshInvalidDurationTip(int sec) {
        // Returns early if called before init has assigned the description view.
        if (mInvalidFileTv == null) {
            return;
        }
        // A nonzero value is formatted into the text, for example 5 gives the seconds version with
        // 5; 0 shows the general description.
        if (sec != 0) {
            mInvalidFileTv.setText(getResources().getString(R.string.st_invalid_item_des_2, sec));
        } else {
            mInvalidFileTv.setText(getResources().getString(R.string.st_invalid_item_des));
        }
    }

    private void showPermissionRequestDialog() {
        View dlgLayout = LayoutInflater.from(this).inflate(R.layout.permission_request, null);
        if (dlgLayout == null) {
            return;
        }
        TextView titleTv = dlgLayout.findViewById(R.id.tv_title);
        TextView descTv = dlgLayout.findViewById(R.id.tv_desc);
        TextView grantTv = dlgLayout.findViewById(R.id.tv_grant);

        // The storage-specific texts appear only when storage is missing while microphone and
        // phone-state are both granted. For example, storage denied with both others granted shows
        // the SD texts; a missing microphone shows the recording texts.
        if (!PermissionHelper.hasPermissions(getApplicationContext(),
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE") &&
                PermissionHelper.hasPermissions(getApplicationContext(), "android.permission.RECORD_AUDIO") &&
                PermissionHelper.hasPermissions(getApplicationContext(), "android.permission.READ_PHONE_STATE")) {
            titleTv.setText(getString(R.string.request_permission_sd_dialog_title));
            descTv.setText(getString(R.string.request_permission_sd_dialog_content));
            grantTv.setText(getString(R.string.request_permission_sd_dialog_grant));
        } else {
            titleTv.setText(getString(R.string.request_permission_record_dialog_title));
            descTv.setText(getString(R.string.request_permission_record_dialog_content));
            grantTv.setText(getString(R.string.request_permission_record_dialog_grant));
        }

        AlertDialog dlg = new AlertDialog.Builder(this, R.style.BaseDialog)
                .setView(dlgLayout)
                .create();
        dlg.setCanceledOnTouchOutside(false);

        grantTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first. Then either the settings dialog opens, if a permanent
                // denial was remembered in onPermissionsDenied, or request code 100 asks for the
                // recording permissions.
                dlg.dismiss();
                boolean isDenied = SharedPreferencesUtil.getBoolean("pref_record_key", false);
                if (isDenied) {
                    PermissionHelper.createPermissionSettingDialog(AppSettingsActivity.this,
                            getString(R.string.request_permission_record_denied));
                } else {
                    PermissionHelper.requestPermissions(AppSettingsActivity.this,
                            100, PermissionHelper.record_permissions);
                }
            }
        });

        Window window = dlg.getWindow();
        // With the padding removed, the window fills the full width and hugs its content at the
        // bottom of the screen, with a slide animation.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setWindowAnimations(R.style.dialog_bottom_animation);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                event.getAction();
                // Returning false leaves all key events to the dialog, so Back still closes it
                // even though outside touches do not.
                return false;
            }
        });
        dlg.show();
    }

    /**
     * Open accessibility setting page.
     */
    private void openAccessibilitySetting() {
        try {
            // startActivityForResult throws ActivityNotFoundException when no activity handles the
            // intent, so the call is wrapped and the error only printed.
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            startActivityForResult(intent, REQUEST_CODE_ACCESSIBILITY_SETTING);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerEventBus() {
        // Called from onCreate and paired with unregisterEventBus in onDestroy; the subscriber
        // method is onRefreshUIEvent.
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode makes sure the TextView is updated on the UI thread whichever thread posted
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshUIEvent(RefreshUIEvent event) {
        // A null event is treated as 0, which shows the general description.
        int dur = event != null ? event.getInvalidDuration() : 0;
        refreshInvalidDurationTip(dur);
    }

    private void updateSubsStatus() {
        // Does nothing unless every view it touches has been found by init.
        if (subsChildLayout == null || subsLayout == null || disableAcrSwitch == null
                || disableAcrRl == null || removeAcrPopupSwitch == null || removeAcrPopupRl == null) {
            return;
        }
        // Both switches show the opposite of their preference, because the switch means "disable".
        // For example, PREF_IS_RECORD_SOUND true leaves the disable switch unchecked and turns
        // automatic recording on.
        boolean acrSwitchState = SharedPreferencesUtil.getBoolean(Setting.PREF_IS_RECORD_SOUND, true);
        boolean popupSwitchState = SharedPreferencesUtil.getBoolean("is_show_popup_recording_dialog", true);

        disableAcrSwitch.setChecked(!acrSwitchState);
        // The stored recording state is applied to RecorderManager each time this runs, not only
        // when the switch changes.
        RecorderManager.getInstance(getApplicationContext())
                .openAutomaticRecording(acrSwitchState);
        removeAcrPopupSwitch.setChecked(!popupSwitchState);

        String subsSku = SharedPreferencesUtil.getString("pref_acr_subs_content", "");
        // For subscribers, the banners are hidden and the switches write their inverted value
        // back. For example, checking "disable" stores false and turns automatic recording off.
        if (!TextUtils.isEmpty(subsSku)) { // has subscribed
            subsChildLayout.setVisibility(View.GONE);
            subsLayout.setVisibility(View.GONE);
            disableAcrSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferencesUtil.putBoolean(Setting.PREF_IS_RECORD_SOUND, !isChecked);
                    RecorderManager.getInstance(getApplicationContext()).openAutomaticRecording(!isChecked);
                }
            });
            // A disabled row ignores clicks, so a row listener left from an earlier non-subscriber
            // pass no longer opens the subscription screen.
            disableAcrRl.setEnabled(false);
            removeAcrPopupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferencesUtil.putBoolean("is_show_popup_recording_dialog", !isChecked);
                }
            });
            removeAcrPopupRl.setEnabled(false);
        } else {
            // For non-subscribers, the banners show, and tapping either switch or its row opens
            // SubscriptionACRActivity instead of changing a preference.
            subsChildLayout.setVisibility(View.VISIBLE);
            subsLayout.setVisibility(View.VISIBLE);

            disableAcrSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(AppSettingsActivity.this, SubscriptionACRActivity.class));
                }
            });
            disableAcrRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(AppSettingsActivity.this, SubscriptionACRActivity.class));
                }
            });
            // The rows are enabled again so their subscription click listeners can fire, undoing
            // the subscriber branch if the state changed.
            disableAcrRl.setEnabled(true);

            removeAcrPopupSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(AppSettingsActivity.this, SubscriptionACRActivity.class));
                }
            });
            removeAcrPopupRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(AppSettingsActivity.this, SubscriptionACRActivity.class));
                }
            });
            removeAcrPopupRl.setEnabled(true);
        }
    }

}
