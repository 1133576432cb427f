/*
 * Step 1 of the incoming-notification guide, on the pattern of IncomingNotificationFragment7: it
 * plays incoming_notification_guide1 from assets, a tap on the animation moves on to
 * IncomingNotificationFragment7 and the skip text finishes the host activity.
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

public class IncomingNotificationFragment1 extends Fragment {

    private LottieAnimationView mAnimView;
    private TextView mSkipBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_incoming_notification_guide1, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAnimView = view.findViewById(R.id.lottie_animation_view);
        mAnimView.setAnimation("incoming_notification_guide1.json");
        mAnimView.setImageAssetsFolder("incoming_notification_guide1_images");
        mAnimView.playAnimation();
        mAnimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigation.findNavController(view).navigate(R.id.action_IncomingNotificationFragment1_to_IncomingNotificationFragment7);
            }
        });

        mSkipBtn = view.findViewById(R.id.tv_skip);
        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) {
                    return;
                }
                ((IncomingNotificationGuideActivity) getActivity()).finish();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAnimView != null) {
            mAnimView.cancelAnimation();
            mAnimView.removeAllAnimatorListeners();
        }
    }
}
