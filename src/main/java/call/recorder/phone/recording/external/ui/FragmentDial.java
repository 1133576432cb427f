package call.recorder.phone.recording.external.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.billing.SubscriptionActivity;
import call.recorder.phone.recording.entity.Constants;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.Utils;
import call.recorder.phone.recording.view.CodesArrayParser;

/**
 * MainActivity's first tab: the internet dial pad. The number goes out with the calling code of
 * the chosen country (SelectCountryActivity) through CallingActivity. Unsubscribed users get the
 * subscription page instead; the microphone is asked for before the call.
 */
public class FragmentDial extends Fragment implements View.OnClickListener {

    static final int REQUEST_SELECT_COUNTRY = 301;

    private static final int[] KEYS = {R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3,
            R.id.number_4, R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9,
            R.id.number_left_btn, R.id.number_right_btn};

    private TextView mFlagView;
    private TextView mCountryView;
    private TextView mAreaCodeView;
    private TextView mNumberView;

    public static FragmentDial newInstance() {
        return new FragmentDial();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dial, container, false);
        mFlagView = (TextView) view.findViewById(R.id.dial_flag);
        mCountryView = (TextView) view.findViewById(R.id.dial_country_name);
        mAreaCodeView = (TextView) view.findViewById(R.id.dial_area_code);
        mNumberView = (TextView) view.findViewById(R.id.dial_number);
        for (int id : KEYS) {
            view.findViewById(id).setOnClickListener(this);
        }
        view.findViewById(R.id.dial_country_layout).setOnClickListener(this);
        view.findViewById(R.id.dial_delete).setOnClickListener(this);
        view.findViewById(R.id.dial_call).setOnClickListener(this);
        showDefaultCountry();
        return view;
    }

    /**
     * The country picked last time, else the first one with this device's calling code.
     */
    private void showDefaultCountry() {
        String name = SharedPreferencesUtil.getString(Constants.PREF_SELECT_COUNTRY_NAME, "");
        String code = "+" + Utils.getDeviceAreaCode(getActivity());
        for (String info : Utils.getCountryInfoArray(getActivity())) {
            String[] parts = info.split("#");
            if (TextUtils.isEmpty(name) ? parts[3].equals(code) : parts[2].equals(name)) {
                showCountry(parts[2], parts[3], parts[0]);
                return;
            }
        }
    }

    private void showCountry(String name, String areaCode, String flagUnicode) {
        mCountryView.setText(name);
        mAreaCodeView.setText(areaCode);
        try {
            mFlagView.setText(CodesArrayParser.parseLabel(flagUnicode));
        } catch (NumberFormatException e) {
            mFlagView.setText(flagUnicode);
        }
    }

    @Override
    public void onClick(View v) {
        String number = mNumberView.getText().toString();
        switch (v.getId()) {
            case R.id.dial_country_layout: {
                Intent intent = new Intent(getActivity(), SelectCountryActivity.class);
                intent.putExtra(SelectCountryActivity.EXTRA_COUNTRY_NAME, mCountryView.getText().toString());
                intent.putExtra(SelectCountryActivity.EXTRA_COUNTRY_CODE, mAreaCodeView.getText().toString());
                startActivityForResult(intent, REQUEST_SELECT_COUNTRY);
                break;
            }
            case R.id.dial_delete:
                if (number.length() > 0) {
                    mNumberView.setText(number.substring(0, number.length() - 1));
                }
                break;
            case R.id.dial_call:
                call(number);
                break;
            default:
                mNumberView.append(((Button) v).getText());
                break;
        }
    }

    private void call(String number) {
        if (TextUtils.isEmpty(number)) {
            Toast.makeText(getActivity(), R.string.text_dial_empty_number, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(SharedPreferencesUtil.getString("pref_subs_content", ""))) {
            Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
            intent.putExtra("fromWhere", "dial");
            startActivity(intent);
            return;
        }
        final String to = mAreaCodeView.getText().toString() + number;
        BaseActivity activity = (BaseActivity) getActivity();
        activity.performCodeWithPermission(new BaseActivity.PermissionCallback() {
            @Override
            public void hasPermission() {
                Intent intent = new Intent(getActivity(), CallingActivity.class);
                intent.setAction(CallingActivity.ACTION_MAKE_CALL);
                intent.putExtra(CallingActivity.PARA_NUMBER, to);
                startActivity(intent);
            }

            @Override
            public void allowPermission() {
            }

            @Override
            public void noPermission() {
            }
        }, getString(R.string.dialog_answer_call_perm_title), getString(R.string.dialog_answer_call_perm_des),
                getString(R.string.dialog_answer_call_perm_grant), true, "dial_call_request",
                Constants.DIAL_GROUP_PERMISSIONS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_COUNTRY && resultCode == Activity.RESULT_OK && data != null
                && data.getStringExtra(Constants.EXTRA_AREA_CODE) != null) {
            showCountry(data.getStringExtra(Constants.EXTRA_COUNTRY_NAME),
                    data.getStringExtra(Constants.EXTRA_AREA_CODE), data.getStringExtra(Constants.EXTRA_FLAG_UNICODE));
        }
    }
}
