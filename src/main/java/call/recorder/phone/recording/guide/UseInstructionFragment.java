/*
 * Builds the how-to-use screen. onCreateView inflates the layout, looks up two guide cards and
 * three underlined text links, and wires each one to start another activity and then record a
 * named event through EventLogger. The outgoing card is the only one with a branch: it checks a
 * stored subscription string and opens the subscription screen when that string is empty, and the
 * outgoing guide otherwise. The view references live in fields but are read only inside
 * onCreateView. The remaining lifecycle methods only defer to the superclass.
 */
package call.recorder.phone.recording.guide;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.billing.SubscriptionActivity;
import call.recorder.phone.recording.mine.FAQActivity;
import call.recorder.phone.recording.mine.HelpSettingRecordingActivity;
import call.recorder.phone.recording.mine.SupportDeviceActivity;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;

public class UseInstructionFragment extends Fragment{
    private CardView mCardMergeOutgoing;
    private CardView mCardMergeIncoming;
    private TextView mDevicesTv;
    private TextView mFaqTv;
    private TextView mFeedbackTv;

    public UseInstructionFragment() {
    }

    /**
     * Takes no arguments and sets no bundle, so the fragment has nothing to restore. The result is
     * the same as calling the public no-arg constructor, which the framework needs in order to
     * re-create the fragment.
     */
    public static UseInstructionFragment newInstance() {
        UseInstructionFragment fragment = new UseInstructionFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_use_instruction, container, false);

        mCardMergeOutgoing = rootView.findViewById(R.id.card_merge_outgoing);
        mCardMergeIncoming = rootView.findViewById(R.id.card_merge_incoming);
        mDevicesTv = rootView.findViewById(R.id.tv_devices);
        mFaqTv = rootView.findViewById(R.id.tv_faq);
        mFeedbackTv = rootView.findViewById(R.id.tv_feedback);

        mCardMergeOutgoing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getString falls back to "" when the key is absent, so a missing value and an
                // empty stored value both lead to SubscriptionActivity. Any non-empty text opens
                // the outgoing guide instead. The event below is logged in either case, after
                // startActivity.
                if (TextUtils.isEmpty(SharedPreferencesUtil.getString("pref_subs_content", ""))){
                    Intent subsIntent = new Intent(getActivity(), SubscriptionActivity.class);
                    startActivity(subsIntent);
                }else {
                    Intent outgoingIntent = new Intent(getActivity(), OutgoingGuideActivity.class);
                    startActivity(outgoingIntent);
                }
                EventLogger.logEvent(getActivity(), "how_to_use_outgoing");
            }
        });

        mCardMergeIncoming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent incomingIntent = new Intent(getActivity(), IncomingCategoryGuideActivity.class);
                startActivity(incomingIntent);
                EventLogger.logEvent(getActivity(), "how_to_use_incoming");
            }
        });

        // setFlags replaces the whole flag set with only the underline bit, which also clears
        // anti-aliasing. setAntiAlias must therefore come after it to turn smoothing back on. Each
        // link repeats the same pair in this order.
        mDevicesTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mDevicesTv.getPaint().setAntiAlias(true);

        mFaqTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mFaqTv.getPaint().setAntiAlias(true);

        mFaqTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent faqIntent = new Intent(getActivity(), FAQActivity.class);
                startActivity(faqIntent);
                EventLogger.logEvent(getActivity(), "how_to_use_faq");
            }
        });

        mDevicesTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent supportDeviceIntent = new Intent(getActivity(), SupportDeviceActivity.class);
                startActivity(supportDeviceIntent);
                EventLogger.logEvent(getActivity(), "how_to_use_support");
            }
        });

        mFeedbackTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mFeedbackTv.getPaint().setAntiAlias(true);

        mFeedbackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent helpIntent = new Intent(getActivity(), HelpSettingRecordingActivity.class);
                startActivity(helpIntent);
                EventLogger.logEvent(getActivity(), "how_to_use_feedback");
            }
        });

        // The view was inflated with attachToRoot false, so the container adds the returned view
        // itself.
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
