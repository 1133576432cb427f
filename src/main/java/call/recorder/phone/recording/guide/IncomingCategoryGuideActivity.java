/*
 * Offers two guides for incoming calls: the notification card opens
 * IncomingNotificationGuideActivity and the float button card opens IncomingFloatBtnGuideActivity,
 * each started on top of this screen. onCreate also colors one phrase inside each card's tip with
 * the primary color. The toolbar's back arrow finishes the screen.
 */
package call.recorder.phone.recording.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import call.recorder.phone.recording.R;

public class IncomingCategoryGuideActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private CardView  mCardNotification;
    private TextView mNotificationMsg;
    private CardView  mCardFloatBtn;
    private TextView mFloatMsg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before initToolBar and every findViewById below, or those
        // lookups find nothing.
        setContentView(R.layout.activity_incoming_category_guide);
        initToolBar();

        mCardNotification = (CardView) findViewById(R.id.card_notification);
        mCardFloatBtn = (CardView) findViewById(R.id.card_float_btn);
        mCardNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(IncomingCategoryGuideActivity.this, IncomingNotificationGuideActivity.class);
                startActivity(intent);
            }
        });
        mCardFloatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(IncomingCategoryGuideActivity.this, IncomingFloatBtnGuideActivity.class);
                startActivity(intent);
            }
        });
        mNotificationMsg = (TextView) findViewById(R.id.tv_window_msg);
        mFloatMsg = (TextView) findViewById(R.id.tv_float_msg);

        String tips = getResources().getString(R.string.text_guide_incoming_notification_tips);
        SpannableString spannableString = new SpannableString(tips);
        // The colored range is found by searching the whole tip for the area1 phrase. For example,
        // with a 40-character tip and an 8-character phrase starting at index 12, the span covers
        // 12 to 20. If the phrase is absent, indexOf gives -1 and the start falls back to 0, so
        // the tip's opening characters are colored instead.
        int start = tips.indexOf(getResources().getString(R.string.text_guide_incoming_notification_tips_area1));
        if (start == -1) {
            start = 0;
        }
        int end = start + getResources().getString(R.string.text_guide_incoming_notification_tips_area1).length();
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from taking the color; the
        // string is not edited after this, so the flag only fixes the range.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_primary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mNotificationMsg.setText(spannableString);

        String floatTips = getResources().getString(R.string.text_guide_incoming_float_btn_tips);
        SpannableString floatSsb = new SpannableString(floatTips);
        // Same steps for the float button tip and its own area1 phrase, including the fallback to
        // index 0.
        int floatStart = floatTips.indexOf(getResources().getString(R.string.text_guide_incoming_float_btn_tips_area1));
        if (floatStart == -1) {
            floatStart = 0;
        }
        int floatEnd = floatStart + getResources().getString(R.string.text_guide_incoming_float_btn_tips_area1).length();
        floatSsb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_primary)), floatStart, floatEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mFloatMsg.setText(floatSsb);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets the title and back icon, installs the toolbar as the support action bar, then makes the
     * navigation icon finish this activity, returning to whichever screen started it.
     */
    private void initToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(getResources().getString(R.string.text_guide_incoming_category_title));
        mToolbar.setNavigationIcon(R.drawable.ic_nav_back);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IncomingCategoryGuideActivity.this.finish();
            }
        });

    }
}
