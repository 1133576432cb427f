/*
 * Shows the last step of the incoming-notification guide, asking whether setup worked. OK ends the
 * guide by finishing the host activity. No sends the navigation graph back to
 * IncomingNotificationFragment1, so the steps run again. Each of two description texts gets one
 * substring painted in the primary color. That substring is found by searching the full message
 * for a separate highlight string.
 */
package call.recorder.phone.recording.guide;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.Navigation;

import call.recorder.phone.recording.R;

public class IncomingNotificationFragment8 extends Fragment {


    private TextView mOkBtn, mNoBtn, mDescText1, mDescText2;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_incoming_notification_guide8, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mOkBtn = view.findViewById(R.id.btn_ok);
        mNoBtn = view.findViewById(R.id.btn_no);

        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A detached fragment has no activity, so the click then does nothing.
                if(getActivity() != null){
                    getActivity().finish();
                }
            }
        });

        mNoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This action loops the guide back to its first fragment instead of closing it.
                Navigation.findNavController(view).navigate(R.id.action_IncomingNotificationFragment8_to_IncomingNotificationFragment1);
            }
        });

        mDescText1 = view.findViewById(R.id.tv_desc1);
        String msg1 = getResources().getString(R.string.text_incoming_notification_guide8_msg1);
        SpannableString spannableString1 = new SpannableString(msg1);
        // Finds the highlight inside the message, and a -1 (not found) becomes 0 so the span
        // starts at the first character. For example, with message "Then tap Allow" and highlight
        // "Allow", the index is 9 and the end is 9 + 5 = 14, so characters 9 to 13 are colored. If
        // "Allow" were absent, characters 0 to 4 would be colored instead.
        int startIndex1 = msg1.indexOf(getResources().getString(R.string.text_incoming_notification_guide8_msg_area1));
        startIndex1 = startIndex1 == -1 ? 0 : startIndex1;
        int endIndex1 = startIndex1 + getResources().getString(R.string.text_incoming_notification_guide8_msg_area1).length();
        // The span covers [start, end), and the exclusive flags keep text typed at either edge
        // outside it. Only the range matters here because the text is set once.
        spannableString1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_primary)),
                startIndex1, endIndex1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mDescText1.setText(spannableString1);


        mDescText2 = view.findViewById(R.id.tv_desc2);
        String msg2 = getResources().getString(R.string.text_incoming_notification_guide8_msg2);
        SpannableString spannableString2 = new SpannableString(msg2);
        // These are the same steps as for the first text, using the second message and its own
        // highlight string, with the same fallback to index 0.
        int startIndex2 = msg2.indexOf(getResources().getString(R.string.text_incoming_notification_guide8_msg_area2));
        startIndex2 = startIndex2 == -1 ? 0 : startIndex2;
        int endIndex2 = startIndex2 + getResources().getString(R.string.text_incoming_notification_guide8_msg_area2).length();
        spannableString2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_primary)),
                startIndex2, endIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mDescText2.setText(spannableString2);


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }


}
