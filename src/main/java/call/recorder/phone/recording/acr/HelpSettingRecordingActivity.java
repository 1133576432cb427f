/*
 * Shows a help screen that either promotes another app or offers an issue form. The form shows a
 * device line (manufacturer, model, OS release). Submitting builds an email send intent whose
 * subject joins that line with the network country name and whose body is the typed text. The
 * recorder log is attached only when it exists and the agreement box is checked. isRecommendPlus
 * picks the panel once, in onCreate.
 */
package call.recorder.phone.recording.acr;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.utility.AppUtil;
import call.recorder.phone.recording.utility.FileUtil;
import call.recorder.phone.recording.utility.PromotionManager;

import java.io.File;
import java.util.Locale;

public class HelpSettingRecordingActivity extends AppCompatActivity implements View.OnClickListener {

    private View mLlIssue;
    private View mRecommendPlus;
    private EditText mIssueEd;
    String deviceInfo ;
    private CheckBox mAgreeEnclosureCb;
    private TextView mDeviceModelTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acr_help_settings_recording);

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.help_warning_title);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLlIssue = findViewById(R.id.ll_issue);
        mRecommendPlus = findViewById(R.id.rl_recommend);
        // Exactly one of the issue form and the promotion panel is visible.
        if (isRecommendPlus()) {
            mLlIssue.setVisibility(View.GONE);
            mRecommendPlus.setVisibility(View.VISIBLE);
        } else {
            mLlIssue.setVisibility(View.VISIBLE);
            mRecommendPlus.setVisibility(View.GONE);
        }

        String manufacturer = toUpperCaseFirstOne(Build.MANUFACTURER);
        // The manufacturer gets a capital first letter, then one space, the model, three spaces
        // and the OS release; this line also prefixes the email subject.
        deviceInfo = new String(manufacturer + " " + Build.MODEL + "   " + Build.VERSION.RELEASE);
        mDeviceModelTv = (TextView) findViewById(R.id.device_info_tv);
        mDeviceModelTv.setText(deviceInfo);
        mIssueEd = (EditText) findViewById(R.id.et_issue);
        mAgreeEnclosureCb = (CheckBox) findViewById(R.id.cb_agree);
        findViewById(R.id.tv_submit).setOnClickListener(this);

        // The promotion panel's close icon is hidden here, and its download button opens the store
        // listing through PromotionManager.
        mRecommendPlus.findViewById(R.id.iv_close).setVisibility(View.GONE);
        mRecommendPlus.findViewById(R.id.tv_download).setOnClickListener((new View.OnClickListener() {
            public final void onClick(View it) {
                String toAddress = "https://play.google.com/store/apps/details?id=call.recorder.phone.recording&referrer=utm_source%3DACR_android9%26utm_medium%3Dcpc";
                PromotionManager.recommendApp(getApplicationContext(), toAddress);
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                submitIssue();
                break;
        }
    }

    private void submitIssue() {
        try {
            // A generic send intent with a binary MIME type lets a file be attached, and the
            // chooser lets the user pick the app that sends it.
            Intent it = new Intent(Intent.ACTION_SEND);

            File f = new File (FileUtil.getLogPath(this.getApplicationContext()));
            it.setType("application/octet-stream");

            String[] address = {"feedback@mail.example"};
            String title = new String(deviceInfo + "[" + getCountryName() + "]");
            String problemDesc = "";
            Editable edit = mIssueEd.getText();
            if (edit != null) {
                problemDesc = edit.toString();
            }
            String body = new String(problemDesc + "\n");

            it.putExtra(Intent.EXTRA_EMAIL, address);
            it.putExtra(Intent.EXTRA_SUBJECT, title);
            it.putExtra(Intent.EXTRA_TEXT, body);
            boolean isAgreeSubmitLog = mAgreeEnclosureCb.isChecked();
            if (f.exists() && isAgreeSubmitLog) {
                // From API 24, file URIs cannot be shared with other apps, so a FileProvider
                // content URI with a read grant is used. That authority must match a provider
                // declared by the app; older versions pass the file URI directly.
                if (Build.VERSION.SDK_INT >= 24) {
                    it.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "call.recorder.phone.recording.fileProvider", f);
                    it.putExtra(Intent.EXTRA_STREAM, contentUri);
                } else {
                    it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                }
            }

            startActivity(Intent.createChooser(it, getResources().getString(R.string.action_title_mail)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upper-cases only the first character, for example acme becomes Acme; the rest is left
     * unchanged.
     */
    private String toUpperCaseFirstOne(String s) {
        StringBuffer sb = new StringBuffer(s);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        return sb.toString();
    }

    private String getCountryName() {
        String countryName = "";
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // The name comes from the network ISO code, for example de gives the country's name in the
        // device language. If that name is empty, the default locale's country is used.
        String countryCode = tm.getNetworkCountryIso();
        if (null != countryCode) {
            Locale locale = new Locale("", countryCode);
            countryName = locale.getDisplayCountry();
            if (TextUtils.isEmpty(countryName))
                countryName = Locale.getDefault().getDisplayCountry();
        }
        return countryName;
    }

    private boolean isRecommendPlus() {
        // Below API 28 the issue form is always shown; from API 28 the promotion is shown only
        // when the named package is not installed.
        if(Build.VERSION.SDK_INT<=27) {
            return false;
        }

        return !AppUtil.isInstalled(getApplication(), "call.recorder.phone.recording");
    }
}
