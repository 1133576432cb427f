/*
 * Shows a waiting screen after a recording action, plays a done animation, then tries to show an
 * interstitial ad and finishes. onCreate posts a two-second hold message and asks remote config
 * for a wait time, which tryToShowAd turns into a timeout message. The ad becomes ready via
 * InterAdListener.onAdLoaded, or the timeout reaches finishActivityWithAnim. Both routes go
 * through startLoadDoneAnim, then show the ad or finish. The resumed flag gates every show or
 * finish, and closing the ad finishes the activity.
 */
package call.recorder.phone.recording.acr;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.entity.Song;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.view.CircleProgressBar;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adsdk.ads.AdConfig;
import com.adsdk.ads.AdListener;
import com.adsdk.ads.AdLoadHelper;
import com.adsdk.common.config.AdSdkConfigErrorCode;
import com.adsdk.common.config.AdSdkConfigManager;
import com.airbnb.lottie.LottieAnimationView;
import com.mopub.mobileads.MoPubInterstitial;

import java.lang.ref.WeakReference;

public class DoneWaitingActivity extends AppCompatActivity implements AdLoadHelper.EntityAdListener {

    private static final int S_DELAY_KEY = 1001;
    private static final int S_DELAY_TIMEOUT_KEY = 1002;
    /**
     * Minimum wait in seconds before the timeout path may run, after being multiplied by 1000.
     */
    private static final int S_DEFAULT_TIMEOUT = 3;
    private LoadingHandler mHandler;
    private CircleProgressBar mCircleProgressBar;
    private LottieAnimationView mDoneAnimView;

    private InterAdListener mAdListener = new InterAdListener();
    /**
     * Set once the done animation has started, so later calls reuse the running animation instead
     * of replaying it.
     */
    private volatile boolean mAnimShown = false;
    /**
     * Read by the handler and the ad callbacks so the ad is shown, or the screen finished, only
     * while this activity is in the foreground.
     */
    volatile boolean resumed = false;

    /**
     * The ad slot this screen loads; getAdListener compares against it by identity to decide which
     * slot gets mAdListener.
     */
    private AdConfig.AdItemConfig mAdItemConfig = AcrAdConfig.ENUM_RESULT_SCAN_RESULT;
    private MoPubInterstitial mMoPubInterstitial;

    public static void startDoneWaiting(Activity activity, Song song) {
        Intent intent = new Intent();
        intent.setClass(activity, DoneWaitingActivity.class);
        // The screen is kept out of the recents list; the song is passed as an extra under
        // current_click_song.
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("current_click_song", song);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_done_waiting);

        mHandler = new LoadingHandler(this);
        SharedPreferencesUtil.getInt("pref_record_done_full_type", 0);
        mCircleProgressBar = (CircleProgressBar) findViewById(R.id.progressbar);
        mDoneAnimView = (LottieAnimationView) findViewById(R.id.animation_done_view);
        // Only a successful update schedules the ad or timeout; cached values and failures do
        // nothing here.
        RemoteConfig.getInstance().getConfigManager().getLong("long_done_wait", new AdSdkConfigManager.AdSdkConfigListener<Long>() {
            @Override
            public void onUpdateSuccess(AdSdkConfigManager.ConfigType type, String key, Long s) {
                int timeout = S_DEFAULT_TIMEOUT;
                if (s != null) timeout = s.intValue();
                // The configured wait is clamped to at least 3 seconds, plus 500 ms. A value of 1
                // or null gives 3500 ms, and 5 gives 5500 ms.
                if (timeout < S_DEFAULT_TIMEOUT) timeout = S_DEFAULT_TIMEOUT;
                tryToShowAd(timeout * 1000 + 500);
            }

            @Override
            public void onCacheSuccess(AdSdkConfigManager.ConfigType type, String key, Long s) {

            }

            @Override
            public void onUpdateFailed(AdSdkConfigManager.ConfigType type, String key, AdSdkConfigErrorCode error) {

            }
        });
        // While this hold message is pending, onResume takes no action.
        mHandler.sendEmptyMessageDelayed(S_DELAY_KEY, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // After the hold has passed, resuming shows a ready ad, or finishes through the animation
        // when no timeout is still waiting.
        if (!mHandler.hasMessages(S_DELAY_KEY)) {
            if (isAdLoaded()) {
                showAnimAd();
            } else if (!mHandler.hasMessages(S_DELAY_TIMEOUT_KEY)) {
                finishActivityWithAnim();
            }
        }
        mHandler.removeCallbacksAndMessages(S_DELAY_KEY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause so delayed callbacks do not show an ad or finish while the screen is in
        // the background.
        resumed = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        SharedPreferencesUtil.getInt("pref_record_done_full_type", 0);
    }

    @Override
    protected void onDestroy() {
        // Releases the ad slot, stops animation callbacks and empties the handler, so nothing
        // posted earlier runs against a destroyed activity.
        if (mAdItemConfig != null) {
            AdLoadHelper.destroyAd(mAdItemConfig);
        }
        if (mDoneAnimView != null) {
            mDoneAnimView.cancelAnimation();
            mDoneAnimView.removeAllAnimatorListeners();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.clear();
        }
        if (mMoPubInterstitial != null) {
            mMoPubInterstitial.destroy();
        }
        super.onDestroy();
    }

    @Override
    public AdListener getAdListener(AdConfig.AdItemConfig adItemConfig) {
        if (mAdItemConfig != null && adItemConfig == mAdItemConfig) {
            return mAdListener;
        }
        return null;
    }

    /**
     * If the ad is not ready, every pending message is removed, including the two-second hold, and
     * only the timeout is scheduled.
     */
    private void tryToShowAd(int delay) {
        if (isAdLoaded()) {
            showAnimAd();
        } else {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(S_DELAY_TIMEOUT_KEY, delay);
        }
    }

    private boolean isAdLoaded() {
        if (mAdItemConfig == null) return false;
        // As a side effect, a returned ad is stored in mMoPubInterstitial for showInterstitial to
        // reuse.
        Object adObj = AdLoadHelper.getAd(mAdItemConfig, this);
        if (adObj != null) {
            mMoPubInterstitial = ((MoPubInterstitial) adObj);
            return mMoPubInterstitial.isReady();
        }
        return false;
    }

    /**
     * The two analytics events are logged on every call, even when no ad is shown. A false result
     * tells callers to finish the screen themselves.
     */
    final boolean showInterstitial() {
        EventLogger.logEvent(this, "popup_page_interstitial_show");
        Adjust.trackEvent(new AdjustEvent("cjvw7f"));
        if (mMoPubInterstitial != null) {
            return mMoPubInterstitial.show();
        } else {
            if (isAdLoaded()) {
                return mMoPubInterstitial.show();
            }
        }
        return false;
    }

    /**
     * Runs afterAnimAction once the done animation ends, after clearing pending handler messages
     * so a timeout cannot fire in parallel. The first call hides the progress bar and starts the
     * animation. A later call while it is still playing replaces the listener, so only the newest
     * action runs. A later call after it has ended posts the action at once.
     */
    private void startLoadDoneAnim(final Runnable afterAnimAction) {
        if (mDoneAnimView == null || mHandler == null) return;
        mHandler.removeCallbacksAndMessages(null);
        if (mAnimShown) {
            if (mDoneAnimView.isAnimating()) {
                mDoneAnimView.removeAllAnimatorListeners();
                mDoneAnimView.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Listeners are removed before posting, so the action runs only once per
                        // animation end.
                        mDoneAnimView.cancelAnimation();
                        mDoneAnimView.removeAllAnimatorListeners();
                        mHandler.post(afterAnimAction);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            } else {
                mHandler.post(afterAnimAction);
            }
        } else {
            mCircleProgressBar.setVisibility(View.INVISIBLE);
            mAnimShown = true;
            mDoneAnimView.playAnimation();
            mDoneAnimView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mDoneAnimView.cancelAnimation();
                    mDoneAnimView.removeAllAnimatorListeners();
                    mHandler.post(afterAnimAction);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    private void showAnimAd() {
        startLoadDoneAnim(() -> {
            try {
                // When not resumed nothing happens, and the screen stays open until a later resume
                // or ad callback.
                if (resumed) {
                    if (!showInterstitial()) {
                        finish();
                    }
                }
            } catch (Exception e) {
            }
        });
    }

    private void finishActivityWithAnim() {
        startLoadDoneAnim(() -> {
            try {
                if (resumed) {
                    if (!showInterstitial()) {
                        finish();
                    }
                }
            } catch (Exception e) {
            }
        });
    }

    /**
     * Runs on the main looper and holds the activity weakly, so delayed messages do not keep a
     * finished activity alive.
     */
    private static class LoadingHandler extends Handler {
        private final WeakReference<DoneWaitingActivity> mWaitingActivityWeakReference;

        LoadingHandler(DoneWaitingActivity activity) {
            super(activity.getMainLooper());
            mWaitingActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DoneWaitingActivity activity = mWaitingActivityWeakReference.get();
            if (activity == null) return;
            switch (msg.what) {
                // No work is needed; onResume only checks whether this message is still queued.
                case S_DELAY_KEY: break;
                case S_DELAY_TIMEOUT_KEY:
                    try {
                        // The timeout takes effect only in the foreground; otherwise it is dropped
                        // and nothing reschedules it.
                        if (activity.resumed) {
                            activity.finishActivityWithAnim();
                        }
                    } catch (NullPointerException e) {
                    }
                    break;
            }
        }

        /**
         * Drops the activity reference so any message that still arrives finds null and returns.
         */
        private void clear() {
            mWaitingActivityWeakReference.clear();
        }
    }

    private class InterAdListener extends AdListener {

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // A late load triggers the animation and the ad only when the screen is visible.
            if (resumed) showAnimAd();
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // A failed load still plays the done animation; showInterstitial's result then decides
            // whether finish is called.
            finishActivityWithAnim();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Closing the ad ends this screen, which is the usual exit after an ad was shown.
            finish();
        }
    }
}
