/*
 * Last step of the float button guide, on the pattern of IncomingNotificationFragment8: it asks
 * whether the calls merged. OK finishes the host activity; No sends the navigation graph back to
 * IncomingFloatBtnFragment1, so the steps run again.
 */
package call.recorder.phone.recording.guide;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.Navigation;

import call.recorder.phone.recording.R;

public class IncomingFloatBtnFragment5 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_incoming_float_btn_guide5, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigation.findNavController(view).navigate(R.id.action_IncomingFloatBtnFragment5_to_IncomingFloatBtnFragment1);
            }
        });
    }
}
