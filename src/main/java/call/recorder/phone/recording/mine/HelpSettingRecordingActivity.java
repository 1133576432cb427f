/*
 * Collects a feedback message and hands it to an email app through a chooser. onCreate builds a
 * device description once, from the manufacturer, model and OS release, and keeps it in
 * deviceInfo. submitIssue later puts that description and a country name into the subject, and the
 * typed text into the body. onPause hides the soft keyboard, so the keyboard is closed whenever
 * the screen is paused.
 */
package call.recorder.phone.recording.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.utility.EventLogger;

import java.util.Locale;

public class HelpSettingRecordingActivity extends AppCompatActivity implements View.OnClickListener{
    private EditText mIssueEd;
    String deviceInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_settings_recording);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.feedback);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_nav_back));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String brand = Build.MANUFACTURER;
        brand = toUpperCaseFirstOne(brand);
        // Manufacturer and model are separated by one space, and model and release by three. A
        // manufacturer value of abc, model X1 and release 10 give "Abc X1   10".
        deviceInfo = new String( brand + " " + Build.MODEL + "   " + Build.VERSION.RELEASE);

        mIssueEd = (EditText) findViewById(R.id.et_issue);
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && mIssueEd != null){
            imm.hideSoftInputFromWindow(mIssueEd.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_submit :
                submitIssue();
                break;
        }
    }

    private void submitIssue() {
        try {
            // Any exception while building or starting the intent is caught and printed. In that
            // case the screen stays as it is and no event is logged.
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("application/octet-stream");
            String subject = deviceInfo + "[" + getCountryName() + "]";
            Editable emailContent = mIssueEd.getText();
            String issueText = "";
            if (emailContent != null) {
                issueText = emailContent.toString();
            }
            // A null Editable becomes an empty body, and a newline is always appended. With the
            // example device and the country Germany, the subject reads "Abc X1   10[Germany]".
            String body = issueText + "\n";
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, getResources().getStringArray(R.array.config_Email));
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
            startActivity(Intent.createChooser(intent,
                    getResources().getString(R.string.text_title_mail)));
            EventLogger.logEvent(this, "feedback_submit");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a non-empty string, because charAt(0) on an empty buffer throws
     * StringIndexOutOfBoundsException. Only the first character changes, so "abc" becomes "Abc"
     * and "ABC" stays the same.
     */
    public static String toUpperCaseFirstOne(String s) {
        StringBuffer sb = new StringBuffer(s);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));// 首字母大写
        return sb.toString();
    }

    private String getCountryName() {
        String country = "";
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String networkCountry = tm.getNetworkCountryIso();
        // The network ISO code is turned into a localized country name. If that name comes out
        // empty, the default locale's country is used instead, and a null code leaves the result
        // as an empty string.
        if (networkCountry != null) {
            country = new Locale("", networkCountry).getDisplayCountry();
            if (TextUtils.isEmpty(country)) {
                country = Locale.getDefault().getDisplayCountry();
            }
        }
        return country;
    }
}
