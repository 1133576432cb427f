/*
 * Second step of the float button guide. It plays the incoming_notification_guide1 animation and
 * its image folder from assets. Tapping the animation advances to IncomingFloatBtnFragment3
 * through its navigation action, and the skip text finishes the host activity, ending the guide at
 * once.
 */
package call.recorder.phone.recording.guide;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.Navigation;

import call.recorder.phone.recording.R;

import com.airbnb.lottie.LottieAnimationView;

public class IncomingFloatBtnFragment2 extends Fragment {
    private LottieAnimationView mAnimView;
    private TextView mSkipBtn;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_incoming_float_btn_guide2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAnimView = (LottieAnimationView) view.findViewById(R.id.lottie_animation_view);
        // Animation file and image folder are both asset paths, set before playAnimation so
        // referenced images resolve during drawing.
        mAnimView.setAnimation("incoming_notification_guide1.json");
        mAnimView.setImageAssetsFolder("incoming_notification_guide1_images");
        mAnimView.playAnimation();

        mAnimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // navigate throws IllegalArgumentException unless the current destination defines
                // this action, so the graph must place this fragment before
                // IncomingFloatBtnFragment3.
                Navigation.findNavController(view).navigate(R.id.action_IncomingFloatBtnFragment2_to_IncomingFloatBtnFragment3);
            }
        });

        mSkipBtn = (TextView) view.findViewById(R.id.tv_skip);
        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards taps after detach. The cast then requires the host to be
                // IncomingFloatBtnGuideActivity; any other host makes the skip tap throw
                // ClassCastException.
                if (getActivity() == null) {
                    return;
                }
                ((IncomingFloatBtnGuideActivity)getActivity()).finish();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mAnimView stays null if the view died before onViewCreated. Otherwise playback is
        // cancelled and listeners removed, so the destroyed view is not animated further.
        if (mAnimView != null) {
            mAnimView.cancelAnimation();
            mAnimView.removeAllAnimatorListeners();
        }
    }
}
