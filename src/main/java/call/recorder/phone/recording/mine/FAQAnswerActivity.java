/*
 * Shows one FAQ entry: the "question" and "answer" extras sent by FAQActivity.
 */
package call.recorder.phone.recording.mine;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import call.recorder.phone.recording.R;

public class FAQAnswerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_answer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.faq_complete_title);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tv_question)).setText(getIntent().getStringExtra("question"));
        ((TextView) findViewById(R.id.tv_answer)).setText(getIntent().getStringExtra("answer"));
    }
}
