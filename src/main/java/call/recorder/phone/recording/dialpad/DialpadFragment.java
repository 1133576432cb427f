package call.recorder.phone.recording.dialpad;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import call.recorder.phone.recording.R;

/**
 * The SIM dial pad of DialpadActivity: keys, delete and call. A number picked from the contacts
 * arrives as the argument "num_from_contact".
 */
public class DialpadFragment extends Fragment implements View.OnClickListener {

    private static final int[] KEYS = {R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3,
            R.id.number_4, R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9,
            R.id.number_left_btn, R.id.number_right_btn};

    private TextView mNumberView;
    private boolean mAnimate;

    /**
     * Fades the pad in and out when it is added, shown or hidden.
     */
    public void setAnimate(boolean animate) {
        mAnimate = animate;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (!mAnimate) {
            return null;
        }
        return AnimatorInflater.loadAnimator(getActivity(),
                enter ? android.R.animator.fade_in : android.R.animator.fade_out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialpad, container, false);
        mNumberView = (TextView) view.findViewById(R.id.dialpad_number);
        for (int id : KEYS) {
            view.findViewById(id).setOnClickListener(this);
        }
        view.findViewById(R.id.dialpad_delete).setOnClickListener(this);
        view.findViewById(R.id.dialpad_call).setOnClickListener(this);
        return view;
    }

    /**
     * The contact pick comes back to the activity before this runs, so its number is shown here.
     */
    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();
        if (args != null && args.getString("num_from_contact") != null) {
            mNumberView.setText(args.getString("num_from_contact"));
            args.remove("num_from_contact");
        }
    }

    @Override
    public void onClick(View v) {
        String number = mNumberView.getText().toString();
        if (v.getId() == R.id.dialpad_delete) {
            if (number.length() > 0) {
                mNumberView.setText(number.substring(0, number.length() - 1));
            }
        } else if (v.getId() == R.id.dialpad_call) {
            if (TextUtils.isEmpty(number)) {
                Toast.makeText(getActivity(), R.string.text_dial_empty_number, Toast.LENGTH_SHORT).show();
            } else {
                Utils.callPhone(number, getActivity());
            }
        } else {
            mNumberView.append(((Button) v).getText());
        }
    }
}
