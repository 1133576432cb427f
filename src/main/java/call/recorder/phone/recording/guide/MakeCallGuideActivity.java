/*
 * Shows a seven-image walkthrough of placing a call, one image at a time in a single ImageView.
 * Each tap advances to the next image, wrapping from the last back to the first. The images at
 * positions 3 and 5 show for only one second, then the code moves on by itself while taps are
 * blocked. The toolbar's back arrow closes the screen.
 */
package call.recorder.phone.recording.guide;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.external.ui.BaseActivity;

/**
 * 介绍dialpad图文说明界面
 */
public class MakeCallGuideActivity extends BaseActivity {

    /**
     * The array order is the display order, and mCurrentIndex indexes it from 0 to 6.
     */
    private static final int[] GUIDE_RESID = {
            R.drawable.make_call_guide_img1,
            R.drawable.make_call_guide_img2,
            R.drawable.make_call_guide_img3,
            R.drawable.make_call_guide_img4,
            R.drawable.make_call_guide_img5,
            R.drawable.make_call_guide_img6,
            R.drawable.make_call_guide_img7,
    };

    private ImageView mGuideImg;
    /**
     * Stays within 0..GUIDE_RESID.length-1 because taps wrap at the end and the timed steps only
     * start from 3 or 5.
     */
    private int mCurrentIndex = 0;
    private Toolbar mToolbar;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_call_guide_activity);
        mGuideImg = (ImageView) findViewById(R.id.make_call_guide_img);
        mGuideImg.setImageResource(GUIDE_RESID[mCurrentIndex]);
        // mOnClickListener is a field initializer, so it is assigned during construction and is
        // already non-null here although it is declared further down.
        mGuideImg.setOnClickListener(mOnClickListener);

        initToolBar();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The last index wraps to the first: a tap on image 6 shows image 0, and a tap on
            // image 2 shows image 3.
            if (mCurrentIndex == (GUIDE_RESID.length - 1)) {
                mCurrentIndex = 0;
            } else {
                mCurrentIndex++;
            }

            mGuideImg.setImageResource(GUIDE_RESID[mCurrentIndex]);

            // Positions 3 and 5 advance automatically after 1000 ms, to 4 and 6 respectively.
            // Because both targets are in range, the timed step never needs to wrap.
            if (mCurrentIndex == 3 || mCurrentIndex == 5) {
                // Removing the listener blocks taps during the delay, so a tap cannot move the
                // index before the timed step adds one to it.
                mGuideImg.setOnClickListener(null);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update when the activity is already destroyed. Otherwise the
                        // view would be touched after the screen is gone, and the listener would
                        // stay detached.
                        if (isActivityDestroyed() == false) {
                            mCurrentIndex = mCurrentIndex + 1;
                            mGuideImg.setOnClickListener(mOnClickListener);
                            mGuideImg.setImageResource(GUIDE_RESID[mCurrentIndex]);
                        }
                    }
                }, 1000);

            }
        }
    };

    private void initToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(getResources().getString(R.string.guide_call_title));
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_nav_back));
        setSupportActionBar(mToolbar);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MakeCallGuideActivity.this.finish();
            }
        });
    }


}
