package call.recorder.phone.recording.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import call.recorder.phone.recording.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FAQActivityTest {

    @Test
    public void tappedQuestionShowsItsAnswer() {
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        ListView list = faq.findViewById(R.id.faq_listview);
        String[] questions = faq.getResources().getStringArray(R.array.new_faq_question);
        String[] answers = faq.getResources().getStringArray(R.array.new_faq_answer);
        assertEquals(questions.length, list.getAdapter().getCount());

        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent intent = shadowOf(faq).getNextStartedActivity();
        assertEquals(FAQAnswerActivity.class.getName(), intent.getComponent().getClassName());

        FAQAnswerActivity answer = Robolectric.buildActivity(FAQAnswerActivity.class, intent).setup().get();
        assertEquals(questions[2], ((TextView) answer.findViewById(R.id.tv_question)).getText().toString());
        assertEquals(answers[2], ((TextView) answer.findViewById(R.id.tv_answer)).getText().toString());
    }
}
