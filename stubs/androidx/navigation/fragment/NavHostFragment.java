// Stand-in for androidx.navigation.fragment.NavHostFragment (navigation-fragment; the AndroidX
// library can't host support-library fragments and its pre-AndroidX form is not served). Named in
// a layout as <fragment android:id="@+id/..." android:name="androidx.navigation.fragment.NavHostFragment"
// app:navGraph="@navigation/..."/>, it shows the graph's start destination and hands its
// NavController to Navigation.findNavController.
package androidx.navigation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.navigation.NavController;

public class NavHostFragment extends Fragment {
    private static final String KEY_GRAPH = "android-support-nav:fragment:graphId";
    private static final String KEY_STATE = "android-support-nav:fragment:navControllerState";

    private int mGraphId;
    private NavController mNavController;

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("navGraph".equals(attrs.getAttributeName(i))) {
                mGraphId = attrs.getAttributeResourceValue(i, 0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavController = new NavController(this);
        if (savedInstanceState != null) {
            mGraphId = savedInstanceState.getInt(KEY_GRAPH);
            mNavController.restoreState(savedInstanceState.getBundle(KEY_STATE));
        }
        if (mGraphId != 0) {
            mNavController.setGraph(mGraphId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The destinations are placed in this frame, which carries the host's id.
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(getId());
        frame.setTag(mNavController);
        return frame;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_GRAPH, mGraphId);
        outState.putBundle(KEY_STATE, mNavController.saveState());
    }
}
