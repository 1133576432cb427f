/*
 * First step of the float button guide, hosted in a navigation graph. It plays a Lottie animation
 * read from the app's assets. Tapping the animation moves to IncomingFloatBtnFragment2 through a
 * navigation action, and the skip text closes the whole guide by finishing the host activity.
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

public class IncomingFloatBtnFragment1 extends Fragment {
    private LottieAnimationView mAnimView;
    private TextView mSkipBtn;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_incoming_float_btn_guide1, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAnimView = (LottieAnimationView) view.findViewById(R.id.lottie_animation_view);
        // The JSON file and the image folder are both read from assets and set before playback
        // starts, so images the animation references can be resolved.
        mAnimView.setAnimation("incoming_float_btn_guide1.json");
        mAnimView.setImageAssetsFolder("incoming_float_btn_guide1_images");
        mAnimView.playAnimation();

        mAnimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // findNavController walks up from the tapped view to the enclosing NavHost;
                // navigate throws IllegalArgumentException if this action is not defined for the
                // current destination.
                Navigation.findNavController(view).navigate(R.id.action_IncomingFloatBtnFragment1_to_IncomingFloatBtnFragment2);
            }
        });

        mSkipBtn = (TextView) view.findViewById(R.id.tv_skip);
        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires IncomingFloatBtnGuideActivity as host, or the tap throws
                // ClassCastException; taps after detach return early.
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
        // The null check covers a view torn down before onViewCreated set the field. Cancelling
        // stops the discarded view's playback, and its listeners are dropped with it.
        if (mAnimView != null) {
            mAnimView.cancelAnimation();
            mAnimView.removeAllAnimatorListeners();
        }
    }
}
