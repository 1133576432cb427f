/*
 * Shows one category of call recordings (inbox, incoming, outgoing, favorites or edited) in a
 * sticky-header list, loading rows from the database on a background task pool and handing them to
 * the adapter through the shared mSongList. The page kind comes from the Bundle argument written
 * by newInstance and read in onCreate. It decides which query getSongList runs and whether
 * pull-to-refresh requests the online list. Taps post an AudioPlayEvent on the EventBus or restart
 * downloads, and a long press enters a multi-choice action mode that collects rows in mDeleteList
 * and marks deleted rows as recycled in the Song table. Playback callbacks (updatePlayingDuration,
 * endPlaying, updateSourcePlayStatue, headSetChanged) act on the adapter's currently playing view
 * holder or on each song's playingStatue and isExpand.
 */
package call.recorder.phone.recording.recordlist;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.download.DownLoadManager;
import call.recorder.phone.recording.entity.Song;
import call.recorder.phone.recording.player.PlayerController;
import call.recorder.phone.recording.utility.AppUtil;
import call.recorder.phone.recording.utility.AsyncTask.AsyncTaskEx;
import call.recorder.phone.recording.utility.AsyncTask.AsyncTaskThreadPool;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.PermissionHelper;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.Utils;
import call.recorder.phone.recording.utility.eventbus.AudioPlayEvent;
import call.recorder.phone.recording.view.Point;
import call.recorder.phone.recording.view.PointEvaluator;
import call.recorder.phone.recording.view.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.support.toast.ToastCompat;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as both the list's multi-choice listener and its item click listener; initView registers it
 * for both and onDestroy unregisters it.
 */
public class AudioFragment extends Fragment implements AbsListView.MultiChoiceModeListener,
        AdapterView.OnItemClickListener {
    /**
     * Bundle key under which newInstance stores the page kind and onCreate reads it back.
     */
    public static final String KEY_CURRENT_PAGE = "current_page";
    private Activity mActivity;
    private SwipeRefreshLayout mSwipeLayout;
    private StickyListHeadersListView mListView;
    private AudioListAdapter mAudioListAdapter;
    /**
     * Rows currently shown. refreshPage, updateSourcePlayStatue, downLoadTaskEnd and the
     * action-mode handlers all change this same list, and it is passed to the adapter through
     * setList.
     */
    private List<Song> mSongList = new ArrayList<>();
    /**
     * Holds the result of the last doSearch query, which refreshPage then copies into mSongList.
     */
    private List<Song> mSearchList = new ArrayList<>();
    /**
     * Songs checked in the current action mode: onItemCheckedStateChanged fills it, a delete
     * removes these songs from mSongList, and onDestroyActionMode clears it.
     */
    private List<Song> mDeleteList = new ArrayList<>();
    /**
     * Inbox is the default when no arguments are set.
     */
    private MergeListFragment.CurrentPage mCurrentPage = MergeListFragment.CurrentPage.INBOX_PAGE;
    public boolean mIsAdShowing = false;
    /**
     * Created lazily by loadingData, then cancelled and set to null in onDestroy, so a later
     * loadingData call builds a fresh pool.
     */
    private AsyncTaskThreadPool mAsyncTaskThreadPool = null;
    /**
     * True while an online list request is running. Only updateSwipeLayout resets it, so further
     * pulls and requestOnLineData calls are ignored until that happens.
     */
    boolean isRefresh = false;

    private LinearLayout mNativeAdContainer;

    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode; closeActionMode does nothing
     * while it is null.
     */
    private ActionMode mActionMode;
    private ImageView mIvCancel;
    private TextView mTipDes;
    private RelativeLayout mTipRl;

    ImageView mAdMainImage = null;
    ImageView mAdIcon = null;
    /**
     * Both animators are created on the first startValueAnimation call and reused on later calls.
     */
    ValueAnimator mMainImageAnimator;
    ValueAnimator mIconAnimator;

    /**
     * The page is stored in the fragment's arguments, which the system hands back when it
     * re-creates the fragment, so the page kind survives re-creation.
     */
    public static AudioFragment newInstance(MergeListFragment.CurrentPage currentPage) {
        AudioFragment pageFragment = new AudioFragment();

        Bundle args = new Bundle();
        args.putSerializable(KEY_CURRENT_PAGE, currentPage);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // If the key is absent, getSerializable returns null, and refreshPage then returns
            // early on the null mCurrentPage.
            mCurrentPage = (MergeListFragment.CurrentPage) args.getSerializable(KEY_CURRENT_PAGE);
        }
        // Cached activity that later null and isFinishing checks throughout the class test.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_page, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView(View view) {
        // The ad container is inflated without a parent so it can be added as a list header. The
        // empty LinearLayout fallback still gives the list exactly one header view.
        mNativeAdContainer = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.splash_ad_container_layout, null);
        if (mNativeAdContainer == null){
            mNativeAdContainer = new LinearLayout(mActivity);
        }
        mListView = (StickyListHeadersListView) view.findViewById(R.id.list_view);
        // This header shifts every song row down one list position, which onItemClick,
        // onItemCheckedStateChanged and selectAllItems offset with getHeaderViewsCount.
        mListView.addHeaderView(mNativeAdContainer);
        mListView.setOnItemClickListener(this);
        // Modal multiple choice: a long press starts the action mode whose callbacks are this
        // fragment's MultiChoiceModeListener methods.
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListView.setMultiChoiceModeListener(this);

        mAudioListAdapter = new AudioListAdapter(mActivity);
        mListView.setAdapter(mAudioListAdapter);

        // Only the inbox page starts a database load while its view is being built.
        if (MergeListFragment.CurrentPage.INBOX_PAGE == mCurrentPage) {
            loadingData();
        }

        mTipRl = (RelativeLayout) view.findViewById(R.id.rl_remove_tip);
        mTipDes = (TextView) view.findViewById(R.id.tv_tip_content);
        mIvCancel = (ImageView) view.findViewById(R.id.iv_cancel);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);

        mSwipeLayout.setColorSchemeColors(Color.RED);
        // The user must pull this distance in pixels before onRefresh fires.
        mSwipeLayout.setDistanceToTriggerSync(300);
        mSwipeLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);
        if (mCurrentPage == MergeListFragment.CurrentPage.INBOX_PAGE) {
            // The inbox also starts an online request right away; requestOnLineData checks network
            // and storage permission itself.
            requestOnLineData();
            mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Ignores a pull while a request is already running.
                    if (isRefresh) {
                        return;
                    }
                    isRefresh = true;
                    // With no network, the spinner started by the pull is stopped through
                    // updateSwipeLayout, which also clears the isRefresh flag set just above.
                    // Without that reset, every later pull would be ignored.
                    if (!AppUtil.isNetAvailable(getActivity())) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastCompat.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                                updateSwipeLayout();
                            }
                        });
                        return;
                    }
                    // The spinner and isRefresh stay set until updateSwipeLayout is called.
                    OnLineAudioListManager.getInstance(getActivity()).requestAudioList();
                }
            });
        } else {
            // Pages other than the inbox turn pull-to-refresh off entirely.
            mSwipeLayout.setEnabled(false);
        }
    }

    /**
     * Returns without doing anything if the view is not built yet (mSwipeLayout null), a request
     * is running, or the activity is gone. It also skips quietly when there is no network or no
     * storage permission, leaving isRefresh false.
     */
    public void requestOnLineData() {
        if (mSwipeLayout == null || isRefresh || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if (AppUtil.isNetAvailable(getActivity()) && PermissionHelper.hasPermissions(getActivity(), PermissionHelper.storage_permission)) {
            // Measuring first gives the layout a size before the spinner is shown, which matters
            // when this runs from initView before the first layout pass.
            mSwipeLayout.measure(0, 0);
            mSwipeLayout.setRefreshing(true);
            isRefresh = true;
            OnLineAudioListManager.getInstance(getActivity()).requestAudioList();
        }
    }

    /**
     * Ends a refresh cycle: it stops the spinner if it is showing and always clears isRefresh,
     * making it the one call that re-enables both the pull handler and requestOnLineData.
     */
    public void updateSwipeLayout() {
        if (mSwipeLayout != null && mSwipeLayout.isRefreshing()
                && mActivity != null) {
            mSwipeLayout.setRefreshing(false);
        }
        isRefresh = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page ends any open selection; onDestroyActionMode then resets the songs'
        // selection flags.
        closeActionMode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending loads are cancelled and the pool is dropped; loadingData would create a new one
        // lazily.
        if (mAsyncTaskThreadPool != null) {
            mAsyncTaskThreadPool.cancelAllTasks(true);
            mAsyncTaskThreadPool = null;
        }

        // Detaches both listeners so the list no longer calls back into this fragment.
        mListView.setMultiChoiceModeListener(null);
        mListView.setOnItemClickListener(null);
        if (mSongList != null) {
            mSongList.clear();
        }
        if (mSearchList != null) {
            mSearchList.clear();
        }
        if (mDeleteList != null) {
            mDeleteList.clear();
        }
        // Besides stopping the spinner, this clears isRefresh.
        updateSwipeLayout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 is handled, and it only logs whether the permission was granted.
        switch (requestCode) {
            // overlay permission request
            case 1000:
                // Settings.canDrawOverlays exists only from API 23, so older devices always take
                // the refuse branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(getActivity())) {
                    EventLogger.logEvent(getActivity().getApplicationContext(), "request_overlay_got");
                } else {
                    EventLogger.logEvent(getActivity().getApplicationContext(), "request_overlay_refuse");
                }
                break;
        }
    }

    /**
     * finish() makes the framework call onDestroyActionMode, which sets mActionMode to null and
     * resets every song's selection flags.
     */
    public void closeActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * Because refreshPage replaces mSongList, select-all, delete and the selection count then act
     * on the search result rather than the full page.
     */
    public void doSearch(String searchText) {
        mSearchList.clear();
        mSearchList.addAll(DaoUtil.getAudioList(getActivity(), searchText));
        refreshPage(mSearchList);
    }

    /**
     * A duration of -1 updates only the elapsed-time label and leaves the seek bar where it is;
     * any exception is printed and ignored.
     */
    public void updatePlayingDuration(int duration, String durationText) {
        try {
            AudioListAdapter.ViewHolder viewHolder = mAudioListAdapter.getCurPlayingViewHolder();
            if (viewHolder != null) {
                if (duration != -1) {
                    viewHolder.mSeekBar.setProgress(duration);
                }
                viewHolder.mStartTime.setText(durationText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the playing row's seek bar, its time label to formatDuration(0) and its play icon;
     * does nothing when no row is playing.
     */
    public void endPlaying() {
        try {
            AudioListAdapter.ViewHolder viewHolder = mAudioListAdapter.getCurPlayingViewHolder();
            if (viewHolder != null) {
                viewHolder.mSeekBar.setProgress(0);
                viewHolder.mStartTime.setText(Utils.formatDuration(0));
                viewHolder.mPlay.setImageResource(R.drawable.ic_grey_play);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the finished song by CallUUID, replaces only the first matching entry in mSongList
     * and redraws just that row with updateView. If no row matches, nothing changes.
     */
    public void downLoadTaskEnd(Song song) {
        if (getActivity() == null || getActivity().isFinishing() || song == null || mAudioListAdapter == null) {
            return;
        }
        for (Song mSong : mSongList) {
            if (TextUtils.equals(mSong.CallUUID, song.CallUUID)) {
                int index = mSongList.indexOf(mSong);
                mSongList.set(index, song);
                mAudioListAdapter.updateView(index, song, mListView);
                break;
            }
        }
    }

    /**
     * Copies playingStatue and isExpand from song onto every row with the same mUrl and resets
     * every other row to status 0, collapsed. A null song resets all rows. needRefresh chooses
     * between the adapter's full setList and its updateSourcePlayStatue.
     */
    public void updateSourcePlayStatue(Song song, boolean needRefresh) {
        if (mActivity == null || mActivity.isFinishing() || mAudioListAdapter == null) {
            return;
        }

        List<Song> list = new ArrayList<>();
        for (Song mSong : mSongList) {
            if (song != null && TextUtils.equals(song.mUrl, mSong.mUrl)) {
                mSong.playingStatue = song.playingStatue;
                mSong.isExpand = song.isExpand;
            } else {
                mSong.playingStatue = 0;
                mSong.isExpand = false;
            }
            list.add(mSong);
        }
        mSongList.clear();
        mSongList.addAll(list);
        if (mAudioListAdapter != null) {
            if (needRefresh) {
                mAudioListAdapter.setList(mSongList);
            } else {
                mAudioListAdapter.updateSourcePlayStatue(mSongList);
            }
        }

    }

    /**
     * Runs getSongList on the pool and passes the result to refreshPage when it completes. It does
     * nothing while the activity is gone or storage permission is missing.
     */
    public void loadingData() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        if (!PermissionHelper.hasPermissions(mActivity.getApplicationContext(), PermissionHelper.storage_permission)) {
            return;
        }

        if (mAsyncTaskThreadPool == null) {
            mAsyncTaskThreadPool = new AsyncTaskThreadPool();
        }

        AsyncTaskEx<Void, Void, List<Song>> task
                = new AsyncTaskEx<Void, Void, List<Song>>() {
            @Override
            public List<Song> doInBackground(Void... params) {
                return getSongList();
            }

            @Override
            public void onPostExecute(List<Song> newList) {
                super.onPostExecute(newList);
                if (newList == null) {
                    return;
                }
                refreshPage(newList);
            }
        };
        mAsyncTaskThreadPool.executeAsyncTask(task);
    }

    /**
     * Replaces the contents of mSongList with newList, reapplies the player's current state and
     * hands the list to the adapter. Any early return leaves the rows already shown unchanged.
     */
    private void refreshPage(List<Song> newList) {
        if (newList == null || mActivity == null || mActivity.isFinishing()) {
            return;
        }

        if (!PermissionHelper.hasPermissions(mActivity.getApplicationContext(), PermissionHelper.storage_permission)) {
            return;
        }

        if (mCurrentPage == null || mAudioListAdapter == null) {
            return;
        }

        try {
            mSongList.clear();
            mSongList.addAll(newList);

            // 在 刷新列表的时候, 保留当前被选中播放的 item 的状态
            updatePlayingSongStatueWhenRefreshList();

            mAudioListAdapter.setList(mSongList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在刷新列表时, 保证播放中音频的状态
     */
    private void updatePlayingSongStatueWhenRefreshList() {
        try {
            PlayerController controller = PlayerController.getInstance(mActivity);
            Song currSong = controller.getCurrSong();
            // Nothing is restored unless the controller has a current song that is playing or
            // paused.
            if (currSong == null || (!controller.isPlaying() && !controller.isPause())) {
                return;
            }
            for (Song mSong : mSongList) {
                if (TextUtils.equals(mSong.mUrl, currSong.mUrl)) {
                    int index = mSongList.indexOf(mSong);
                    mSong.isExpand = currSong.isExpand;
                    // Maps player state to playingStatue: playing gives 1, paused gives 2,
                    // otherwise 0. Only the first row with the matching URL is updated.
                    mSong.playingStatue = controller.isPlaying()
                            ? 1
                            : controller.isPause()
                            ? 2
                            : 0;
                    mSongList.set(index, mSong);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Chooses the database query by mCurrentPage. An exception is printed and the list is returned
     * as filled so far, so the page shows fewer or no rows instead of crashing.
     */
    private List<Song> getSongList() {
        List<Song> list = new ArrayList<>();

        if (mActivity == null || mActivity.isFinishing()) {
            return list;
        }

        list.clear();

        if (!PermissionHelper.hasPermissions(mActivity.getApplicationContext(), PermissionHelper.storage_permission)) {
            return list;
        }

        try {
            switch (mCurrentPage) {
                case INBOX_PAGE:
                    list.addAll(DaoUtil.getInboxList(mActivity.getApplicationContext()));
                    break;
                case INCALL_PAGE:
                    list.addAll(DaoUtil.getIncallList(mActivity.getApplicationContext()));
                    break;
                case OUTCALL_PAGE:
                    list.addAll(DaoUtil.getOutcallList(mActivity.getApplicationContext()));
                    break;
                case FAVORITE_PAGE:
                    list.addAll(DaoUtil.getFavoriteList(mActivity.getApplicationContext()));
                    break;
                case CROP_PAGE:
                    list.addAll(DaoUtil.getEditedSongList(getActivity()));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Shows a notice dialog whose OK button only dismisses it; the deletion in onActionItemClicked
     * continues without waiting for it. Writing is_show_delete_dialog as false makes the notice
     * appear only on the first delete.
     */
    private void deleteSelectItems() {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.delete_confirm_dialog, null);
        TextView ok = (TextView) contentView.findViewById(R.id.ok);
        final AlertDialog dialog = new AlertDialog.Builder(mActivity).setView(contentView).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        SharedPreferencesUtil.putBoolean("is_show_delete_dialog", false);
    }

    /**
     * Offsets by the header count so that song i maps to list position i plus the headers; with
     * one header, song 0 is position 1. In modal mode each setItemChecked call reaches
     * onItemCheckedStateChanged, which keeps mDeleteList and the title in step.
     */
    private void selectAllItems(boolean checked) {
        int first = mListView.getHeaderViewsCount();
        if (first >= 0) {
            for (int i = 0; i < mSongList.size(); i++) {
                mListView.setItemChecked(i + first, checked);
            }
        }
    }

    /**
     * Compares the checked count with the song count, so select-all can toggle between checking
     * and unchecking everything.
     */
    private boolean isAllItemSelected() {
        return mListView.getCheckedItemCount() == mSongList.size();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mActionMode = mode;
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.action_mode_delete, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Entering selection mode disables and collapses every row through refreshSongs; returning
        // false tells the framework the menu was not changed.
        refreshSongs(false, false);
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                // The preference defaults to true, so the notice keeps showing until
                // deleteSelectItems turns it off.
                if (SharedPreferencesUtil.getBoolean("is_show_delete_dialog", true)) {
                    deleteSelectItems();
                }
                if (!mDeleteList.isEmpty()) {
                    // Checked rows leave the shown list first, then removeToRecycle marks them in
                    // the database. mDeleteList is cleared afterwards, when closeActionMode ends
                    // the mode.
                    mSongList.removeAll(mDeleteList);
                    mAudioListAdapter.setList(mSongList);
                    removeToRecycle();
                    EventLogger.logEvent(mActivity, "list_deleted");
                }
                closeActionMode();
                return true;
            case R.id.action_select_all:
                // If every song is checked, all are unchecked; otherwise all are checked.
                selectAllItems(!isAllItemSelected());
                EventLogger.logEvent(mActivity, "recording_all_selected");
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (!mDeleteList.isEmpty()) {
            mDeleteList.clear();
        }
        for (Song mSong : mSongList) {
            mSong.mDelete = false;
            mSong.mIsRecycle = 0;
            mSong.mIsEnable = true;
        }
        mAudioListAdapter.setList(mSongList);
        mActionMode = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = mListView.getHeaderViewsCount();
        // Row positions include the list header views (the ad container added in initView), so the
        // header count is subtracted to get the index into the adapter's song list; a header view
        // is no song, so a tap on it does nothing.
        if (position < index) {
            return;
        }
        int songPosition = position - index;

        Song song = (Song) mAudioListAdapter.getItem(songPosition);
        // A row without a local URL has no file yet. mLoadStatue 1 shows a downloading notice, 2
        // or 3 restart the download manager when online, and any other value does nothing.
        if (TextUtils.isEmpty(song.mUrl)) {
            if (song.mLoadStatue == 1) {
                ToastCompat.makeText(getActivity(),
                        getString(R.string.text_down_loading_tip),
                        Toast.LENGTH_SHORT).show();
            } else if (song.mLoadStatue == 2
                    || song.mLoadStatue == 3) {
                if (AppUtil.isNetAvailable(mActivity)) {
                    DownLoadManager.getInstance(mActivity).startDownLoad();
                } else {
                    ToastCompat.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
            return;
        }

        // A tap on a playable row toggles its expansion and leaves playback to the EventBus
        // subscribers, which get the song and the row's view holder from the view's tag.
        song.isExpand = !song.isExpand;
        AudioPlayEvent audioPlayEvent = new AudioPlayEvent();
        audioPlayEvent.song = song;
        audioPlayEvent.view = (AudioListAdapter.ViewHolder) view.getTag();
        EventBus.getDefault().post(audioPlayEvent);
        EventLogger.logEvent(mActivity, "list_to_detail");
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

        int index = mListView.getHeaderViewsCount();
        // Same header offset as in onItemClick: with one header view, list position 3 maps to song
        // index 2, and a checked header view selects no song.
        if (position < index) {
            return;
        }
        int songPosition = position - index;

        Song song = (Song) mAudioListAdapter.getItem(songPosition);

        // mIsRecycle is set to 1 whether the row is checked or unchecked, and only
        // onDestroyActionMode resets it.
        song.mDelete = checked;
        song.mIsRecycle = 1;

        mAudioListAdapter.notifyDataSetChanged();

        if (checked) {
            // The contains checks keep mDeleteList free of duplicates when the same state is
            // reported twice.
            if (!mDeleteList.contains(song)) {
                mDeleteList.add(song);
            }
        } else {
            if (mDeleteList.contains(song)) {
                mDeleteList.remove(song);
            }
        }

        int itemCount = mSongList.size();
        // The title shows selected over total, for example "2/10" with two of ten rows checked.
        mode.setTitle(mDeleteList.size() + "/" + itemCount);
    }

    /**
     * A song counts as merged only when both RecordingUrl and CallUUID are non-empty.
     */
    private boolean isMergeFile(Song song) {
        return !TextUtils.isEmpty(song.RecordingUrl)
                && !TextUtils.isEmpty(song.CallUUID);
    }

    // 删除录音文件到回收站
    private void removeToRecycle() {
        if (!mDeleteList.isEmpty()) {
            for (Song song : mDeleteList) {
                ContentValues values = new ContentValues();
                values.put("is_recycle", 1);
                // Sets is_recycle to 1 in the Song table. Merged songs are matched by rec_uuid or
                // rec_url, so one song can update several rows that share them; others are matched
                // by file_url.
                DaoUtil.update(getActivity(), "Song", values,
                        isMergeFile(song) ? "rec_uuid=? or rec_url=?" : "file_url=? ",
                        isMergeFile(song) ? new String[]{song.CallUUID, song.RecordingUrl} : new String[]{song.mUrl});
            }
        }
    }

    /**
     * Sets mIsEnable and isExpand on every row and redraws; does nothing when the list is empty.
     */
    private void refreshSongs(boolean isEnable, boolean isExpand) {
        if (mSongList != null && mSongList.size() > 0) {
            for (Song song : mSongList) {
                song.mIsEnable = isEnable;
                song.isExpand = isExpand;
            }
            mAudioListAdapter.setList(mSongList);
        }
    }

    /**
     * Slides the ad main image on Y from -100 to 0 and moves the icon from (300,300) to (0,0),
     * each over 800 ms with linear timing. Returns early when neither view is found.
     */
    private void startValueAnimation(View view){
        if (view != null){
            mAdMainImage = (ImageView) view.findViewById(R.id.splash_ad_main_image);
            mAdIcon = (ImageView) view.findViewById(R.id.splash_ad_icon);
        }
        if (mAdMainImage == null && mAdIcon == null){
            return;
        }

        if (mMainImageAnimator == null) {
            mMainImageAnimator = ValueAnimator.ofFloat(-100f, 0f);
        }
        mMainImageAnimator.setInterpolator(new LinearInterpolator());
        mMainImageAnimator.setTarget(mAdMainImage);
        mMainImageAnimator.setDuration(800);
        mMainImageAnimator.start();
        mMainImageAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                mAdMainImage.setTranslationY(value);
            }
        });

        if (mIconAnimator == null){
            Point point0 = new Point(0,0);
            Point point1 = new Point(300, 300);
            // Runs from point1 to point0, with PointEvaluator interpolating between them, so the
            // icon ends at translation zero.
            mIconAnimator = ValueAnimator.ofObject(new PointEvaluator(), point1, point0);
        }
        mIconAnimator.setInterpolator(new LinearInterpolator());
        mIconAnimator.setTarget(mAdIcon);
        mIconAnimator.setDuration(800);
        mIconAnimator.start();
        mIconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point point = (Point) animation.getAnimatedValue();
                mAdIcon.setTranslationX(point.getX());
                mAdIcon.setTranslationY(point.getY());
            }
        });

    }

    /**
     * Simulates a tap on the playing row's play button, so a headset change goes through the same
     * path as a user tap; nothing happens when no row is playing.
     */
    public void headSetChanged() {
        try {
            AudioListAdapter.ViewHolder viewHolder = mAudioListAdapter.getCurPlayingViewHolder();
            if (viewHolder != null) {
                viewHolder.mPlay.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
