/*
 * Fourth step of the float button guide. It plays the incoming_notification_guide4 animation and
 * its images from assets. Tapping the animation navigates on to IncomingFloatBtnFragment5 through
 * a navigation action, and the skip text finishes the host activity, closing the guide from this
 * step.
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

public class IncomingFloatBtnFragment4 extends Fragment {
    private LottieAnimationView mAnimView;
    private TextView mSkipBtn;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_incoming_float_btn_guide4, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAnimView = (LottieAnimationView) view.findViewById(R.id.lottie_animation_view);
        // Both the JSON file and the image folder are asset paths, given before playback so the
        // animation's images can be found when it draws.
        mAnimView.setAnimation("incoming_notification_guide4.json");
        mAnimView.setImageAssetsFolder("incoming_notification_guide4_images");
        mAnimView.playAnimation();

        mAnimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // navigate throws IllegalArgumentException unless the current destination owns
                // this action id, so the graph must list it for this fragment.
                Navigation.findNavController(view).navigate(R.id.action_IncomingFloatBtnFragment4_to_IncomingFloatBtnFragment5);
            }
        });

        mSkipBtn = (TextView) view.findViewById(R.id.tv_skip);
        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns when detached. The cast means only IncomingFloatBtnGuideActivity may
                // host this fragment; another host makes the skip tap throw ClassCastException.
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
        // The null check handles a view destroyed before onViewCreated assigned the field.
        // Playback is cancelled and listeners cleared so the discarded view stops animating.
        if (mAnimView != null) {
            mAnimView.cancelAnimation();
            mAnimView.removeAllAnimatorListeners();
        }
    }
}
