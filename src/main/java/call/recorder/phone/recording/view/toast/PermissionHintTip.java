/*
 * Builds a small guide view that shows a caller-supplied description and animates a hand and a
 * switch knob sliding across a switch background while the background fades in. The layout is
 * inflated into the view itself during construction. The animation is created only on the first
 * global layout, because the slide distance depends on the measured width of the switch
 * background. The running animation is cancelled when the view is detached or when a back or menu
 * key passes through it.
 */
package call.recorder.phone.recording.view.toast;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import call.recorder.phone.recording.R;

/**
 * [ 权限开关引导提示框 ]
 */
public class PermissionHintTip extends RelativeLayout {

    private ImageView mHandIv;
    private ImageView mSwitchBgIv;
    private ImageView mSwitchCircleIv;
    /**
     * Null until the first layout pass creates it, which is why cancelAnimations checks for null.
     */
    private AnimatorSet mAnimatorSet;

    public PermissionHintTip(Context context) {
        this(context, null);
    }

    public PermissionHintTip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PermissionHintTip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimations();
    }

    private void init(Context context) {
        // Passing this as root attaches the inflated children directly to this RelativeLayout, so
        // the findViewById calls below and in setDescription can reach them.
        LayoutInflater.from(context).inflate(R.layout.permission_enable_guide_tip, this);

        mHandIv = (ImageView) findViewById(R.id.iv_hand);
        mSwitchBgIv = (ImageView) findViewById(R.id.iv_switch_bg);
        mSwitchCircleIv = (ImageView) findViewById(R.id.iv_switch_circle);

        // 避免平移动画时获取的宽高都是为0
        getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListenerImpl());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keycode = event.getKeyCode();
        // The key event is still handed on to super after the animation is cancelled.
        if (keycode == KeyEvent.KEYCODE_BACK || keycode == KeyEvent.KEYCODE_MENU) {
            cancelAnimations();
        }

        return super.dispatchKeyEvent(event);
    }

    public void setDescription(String description) {
        // Looked up on each call; this works right after construction because init has already
        // inflated the layout.
        TextView desTv = (TextView) findViewById(R.id.tv_tip);
        desTv.setText(description);
    }

    private class OnGlobalLayoutListenerImpl implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Removed first so the animation is built and started only once, not on every
                // later layout; the deprecated method is used below API 16.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

            // 开关背景图宽度的一半 （确定圆圈+点击手势图标的平移范围）
            int width = mSwitchBgIv.getWidth() / 2;

            // Hand and knob move together from 0 to half the background width, e.g. a 120 px
            // background gives a 60 px slide. With repeat count 1 and RESTART, each plays twice
            // and jumps back to 0 in between.
            ObjectAnimator handAnim = ObjectAnimator.ofFloat(mHandIv, "translationX", 0, width);
            handAnim.setRepeatMode(ObjectAnimator.RESTART);
            handAnim.setRepeatCount(1);
            ObjectAnimator circleAnim = ObjectAnimator.ofFloat(mSwitchCircleIv, "translationX", 0, width);
            circleAnim.setRepeatMode(ObjectAnimator.RESTART);
            circleAnim.setRepeatCount(1);
            // With three evenly spaced values, the background holds at 0.15 alpha through the
            // first half of each pass's progress, then rises to full opacity as the slide ends.
            ObjectAnimator switchAlphaAnim = ObjectAnimator.ofFloat(mSwitchBgIv, "alpha", 0.15f, 0.15f, 1.0f);
            switchAlphaAnim.setRepeatMode(ObjectAnimator.RESTART);
            switchAlphaAnim.setRepeatCount(1);

            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.playTogether(handAnim, circleAnim, switchAlphaAnim);
            // The 1500 ms is applied to each child, so with the one repeat the whole sequence
            // lasts about 3000 ms.
            mAnimatorSet.setDuration(1500);
            mAnimatorSet.start();
        }

    }

    private void cancelAnimations() {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet.removeAllListeners();
        }
    }

}
