/*
 * Plays one animated step of the incoming-notification guide and offers two exits. Tapping the
 * animation moves the navigation graph on to IncomingNotificationFragment8. The skip text ends the
 * whole guide by finishing the host activity. The animation starts in onViewCreated and is
 * cancelled in onDestroyView, so each view instance owns exactly one running animation.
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

public class IncomingNotificationFragment7 extends Fragment {

    private LottieAnimationView mAnimView;
    private TextView mSkipBtn;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_incoming_notification_guide7, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAnimView = view.findViewById(R.id.lottie_animation_view);

        // The JSON asset and the image folder must match, because images the animation refers to
        // are looked up inside the folder set on the next line.
        mAnimView.setAnimation("incoming_notification_guide7.json");
        mAnimView.setImageAssetsFolder("incoming_notification_guide7_images");
        mAnimView.playAnimation();
        mAnimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // findNavController searches up from the clicked view, so this works only while
                // the fragment sits in a NavHost whose graph defines this action.
                Navigation.findNavController(view).navigate(R.id.action_IncomingNotificationFragment7_to_IncomingNotificationFragment8);
            }
        });

        mSkipBtn = view.findViewById(R.id.tv_skip);
        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity() is null once the fragment is detached, so a late click is ignored.
                if(getActivity() == null){
                    return;
                }
                ((IncomingNotificationGuideActivity)getActivity()).finish();

            }
        });


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The animation is stopped and its listeners dropped when the view is torn down, so
        // nothing keeps running or referring to the discarded view.
        if(mAnimView != null){
            mAnimView.cancelAnimation();
            mAnimView.removeAllAnimatorListeners();
        }


    }


}
