package call.recorder.phone.recording.recordlist;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.utility.eventbus.AudioPlayEvent;
import call.recorder.phone.recording.utility.eventbus.DownLoadTaskEndEvent;
import call.recorder.phone.recording.utility.eventbus.MediaPlayerEvent;
import call.recorder.phone.recording.utility.eventbus.ProgressChangedEvent;
import call.recorder.phone.recording.utility.eventbus.RefreshPageDataEvent;
import call.recorder.phone.recording.utility.eventbus.RetrievalDataEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Test host of the recordings list: holds MergeListFragment and forwards the list's bus events to
 * it the way MainActivity does (MainActivity.java, RetrievalDataEvent .. DownLoadTaskEndEvent).
 */
public class RecordListHostActivity extends AppCompatActivity {
    MergeListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        fragment = MergeListFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrieval(RetrievalDataEvent event) {
        fragment.refreshAfterRetrievalComplete();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(RefreshPageDataEvent event) {
        fragment.refreshEmptyTipUI();
        fragment.refreshPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioPlay(AudioPlayEvent event) {
        fragment.audioPlayEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgress(ProgressChangedEvent event) {
        fragment.progressChanged(event.progress);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaPlayer(MediaPlayerEvent event) {
        fragment.pauseMediaPlayer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownLoadEnd(DownLoadTaskEndEvent event) {
        fragment.downLoadTaskEnd(event.song);
    }
}
