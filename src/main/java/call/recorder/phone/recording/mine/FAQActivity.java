/*
 * Lists frequently asked questions and opens the matching answer when one is tapped. onCreate
 * loads two string arrays, questions and answers, which are read in parallel by position.
 * FAQAdapter shows only the questions. onItemClick sends the question and the answer at the tapped
 * position to FAQAnswerActivity as extras named question and answer. onDestroy drops both arrays,
 * which is why the adapter checks them for null.
 */
package call.recorder.phone.recording.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import call.recorder.phone.recording.R;

public class FAQActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private String[] mAnswerArray;
    private String[] mQuestionArray;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_layout);

        setUpToolBar();
        mAnswerArray = getResources().getStringArray(R.array.new_faq_answer);
        mQuestionArray = getResources().getStringArray(R.array.new_faq_question);

        ListView questionListView = (ListView) findViewById(R.id.faq_listview);
        questionListView.setAdapter(new FAQAdapter());
        questionListView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAnswerArray = null;
        mQuestionArray = null;
    }

    private void setUpToolBar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(getResources().getString(R.string.faq_complete_title));
        mToolbar.setNavigationIcon(R.drawable.ic_nav_back);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, FAQAnswerActivity.class);
        // Relies on the answer array having at least as many entries as the question array,
        // because the row count comes from the questions. Position 2, for example, must hold the
        // third question and its answer in the two arrays.
        intent.putExtra("answer", mAnswerArray[position]);
        intent.putExtra("question", mQuestionArray[position]);
        startActivity(intent);
    }

    class FAQAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null array, as after onDestroy, gives zero rows instead of an exception.
            if (mQuestionArray != null) {
                return mQuestionArray.length;
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (mQuestionArray != null) {
                return mQuestionArray[position];
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View rowView = convertView;

            // A null convertView means no recycled row is available, so one is inflated and its
            // TextView is cached in a ViewHolder set as the tag. Recycled rows reuse that holder
            // and skip findViewById.
            if (rowView == null) {
                LayoutInflater inflater = getLayoutInflater();
                rowView = inflater.inflate(R.layout.faq_list_item_question, parent, false);

                holder = new ViewHolder();
                holder.questionTextView = (TextView) rowView.findViewById(R.id.question_tv);

                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            // If either array has been cleared, the row is returned without new text, so a
            // recycled row can still show its earlier question.
            if (mQuestionArray == null || mAnswerArray == null) {
                return rowView;
            } else {
                holder.questionTextView.setText(mQuestionArray[position]);
                return rowView;
            }
        }
    }

    static class ViewHolder {
        TextView questionTextView;
    }

}
