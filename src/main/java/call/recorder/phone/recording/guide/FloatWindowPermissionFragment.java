/*
 * Second guide page, for the permission tested by FloatWindowManager.isHoldAlertWindowPermission.
 * One button opens settings through Utils.openOpsSettings while that test fails. Otherwise that
 * button, like the other one, starts MainActivity and finishes the host. A result with request
 * code 1000 also ends in MainActivity.
 */
package call.recorder.phone.recording.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import call.recorder.phone.recording.MainActivity;
import call.recorder.phone.recording.R;
import call.recorder.phone.recording.floatwindow.FloatWindowManager;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.Utils;

/**
 * a simple {@link Fragment} subclass.
 */
public class FloatWindowPermissionFragment extends Fragment {

    public FloatWindowPermissionFragment() {
        // Required empty public constructor
    }

    public static FloatWindowPermissionFragment newInstance() {
        FloatWindowPermissionFragment fragment = new FloatWindowPermissionFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_float_window_permission, container, false);
        if (getActivity() != null) {
            EventLogger.logEvent(getActivity(), "permission_page2_show");
        }
        Button grantBtn = (Button) rootView.findViewById(R.id.tv_grant);
        grantBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks can come after detach, when getActivity() is null; the guard avoids
                // logging or starting an activity without a context.
                if (getActivity() == null) {
                    return;
                }
                EventLogger.logEvent(getActivity(), "start_now_click");
                if (!FloatWindowManager.isHoldAlertWindowPermission(getActivity())) {
                    Utils.openOpsSettings(FloatWindowPermissionFragment.this);
                } else {
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    // Finishing right after startActivity removes the guide, so Back from
                    // MainActivity does not return here.
                    getActivity().finish();
                }
            }
        });
        // The second button never checks the permission; it always continues to MainActivity.
        Button startBtn = (Button) rootView.findViewById(R.id.tv_start);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) {
                    return;
                }
                EventLogger.logEvent(getActivity(), "use_notification_bar_click");

                startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getActivity() == null) {
            return;
        }
        // Only request code 1000 is acted on, and resultCode and data are ignored, so the main
        // screen opens whether or not the permission was granted.
        if (requestCode == 1000) {
            startActivity(new Intent(getActivity(), MainActivity.class));
            getActivity().finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
