/*
 * Third step of the float button guide. It plays the incoming_float_btn_guide3 animation from
 * assets. Tapping the animation moves on to IncomingFloatBtnFragment4 through a navigation action,
 * while the skip text finishes the host activity and so leaves every remaining step unseen.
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

public class IncomingFloatBtnFragment3 extends Fragment {
    private LottieAnimationView mAnimView;
    private TextView mSkipBtn;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_incoming_float_btn_guide3, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAnimView = (LottieAnimationView) view.findViewById(R.id.lottie_animation_view);
        // The asset file and image folder are set first; playAnimation then starts from the loaded
        // composition.
        mAnimView.setAnimation("incoming_float_btn_guide3.json");
        mAnimView.setImageAssetsFolder("incoming_float_btn_guide3_images");
        mAnimView.playAnimation();

        mAnimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The NavController is found from the tapped view's ancestors; navigate throws
                // IllegalArgumentException when this action is missing from the current
                // destination.
                Navigation.findNavController(view).navigate(R.id.action_IncomingFloatBtnFragment3_to_IncomingFloatBtnFragment4);
            }
        });

        mSkipBtn = (TextView) view.findViewById(R.id.tv_skip);
        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps after detach return early. The cast ties this fragment to
                // IncomingFloatBtnGuideActivity: under any other host the skip tap throws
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
        // The null check covers a view destroyed before onViewCreated ran. Cancelling halts the
        // old view's animation and removing listeners detaches any callbacks registered on it.
        if (mAnimView != null) {
            mAnimView.cancelAnimation();
            mAnimView.removeAllAnimatorListeners();
        }
    }
}
