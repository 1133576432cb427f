/*
 * Shows a help screen listing question and answer pairs from two string arrays, and offers a
 * button that opens a mail chooser for feedback. Both arrays are loaded in onCreate before the
 * list gets its adapter. The inner adapter reads them straight from the activity's fields and
 * pairs entries by index. The feedback button builds a send intent whose subject is the device
 * description from AppUtil and whose recipients come from a resource array.
 */
package call.recorder.phone.recording.acr;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.utility.AppUtil;

public class FAQActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Read by FAQAdapter and set to null in onDestroy; the adapter's null checks allow for that.
     */
    private String[] mQuestionArray, mAnswerArray;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_acr_layout);
        setUpToolBar();
        mAnswerArray = getResources().getStringArray(R.array.acr_faq_answer);
        mQuestionArray = getResources().getStringArray(R.array.acr_faq_question);
        ListView faqList = (ListView) findViewById(R.id.faq_listview);
        faqList.setAdapter(new FAQAdapter());
        findViewById(R.id.faq_btn).setOnClickListener(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAnswerArray = null;
        mQuestionArray = null;
    }

    private void setUpToolBar() {
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        tb.setTitle(R.string.faq_title);
        tb.setNavigationIcon(R.drawable.ic_nav_back);
        setSupportActionBar(tb);
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    class FAQAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count comes from the questions only, so the answer array needs at least as
            // many entries or getView would index past its end.
            return mQuestionArray != null ? mQuestionArray.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return mQuestionArray != null ? mQuestionArray[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.faq_list_item, parent, false);
                holder = new ViewHolder();
                holder.questionView = (TextView) convertView.findViewById(R.id.question_tv);
                holder.answerView = (TextView) convertView.findViewById(R.id.answer_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (mQuestionArray != null && mAnswerArray != null) {
                // Each line is the localized prefix string followed by the text, with the question
                // and answer taken from the same index.
                holder.questionView.setText(getString(R.string.faq_q) + mQuestionArray[position]);
                holder.answerView.setText(getString(R.string.faq_a) + mAnswerArray[position]);
            }
            return convertView;
        }
    }

    /**
     * Holds a row's two text views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView questionView, answerView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.faq_btn: {
                Intent emailIntent = SupportUserFeedback(this, AppUtil.getDeviceInfo(this));
                if (emailIntent != null) {
                    try {
                        // If no app can handle the chooser, the exception is caught and only its
                        // stack trace is printed.
                        startActivity(emailIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The break sits after the case block's braces but still ends this case.
            break;
        }
    }

    /**
     * Recipients come from the config_feedback_Email array, the CC extra is an empty string and
     * the subject carries the device info. The intent is wrapped in a chooser titled with
     * action_title_mail, so the returned intent is never null.
     */
    public static Intent SupportUserFeedback(Context context, String deviceInfo) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, context.getResources().getStringArray(R.array.config_feedback_Email));
        intent.putExtra(Intent.EXTRA_CC, "");
        intent.putExtra(Intent.EXTRA_SUBJECT, deviceInfo);
        return Intent.createChooser(intent, context.getResources().getString(R.string.action_title_mail));
    }
}
