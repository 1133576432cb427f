/*
 * Hosts five AudioFragment recording lists (all, incoming, outgoing, favorites, cropped) in a
 * tab-linked ViewPager and sends shared actions to whichever list mCurrentPage names. Search text,
 * play and pause taps, seek-bar moves, download completion, headset changes and online-data events
 * all arrive here. Each is passed to one page by a switch on mCurrentPage, which onPageSelected
 * keeps in step with the pager position. Playback goes through the shared PlayerController. Player
 * messages from the Dispatcher, plus a Handler loop that reposts itself every second while
 * playing, push the elapsed time into the visible list. Listeners are registered in onCreate and
 * removed in onDestroy.
 */
package call.recorder.phone.recording.recordlist;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import call.recorder.phone.recording.MainActivity;
import call.recorder.phone.recording.R;
import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.entity.Song;
import call.recorder.phone.recording.login.LoginActivity;
import call.recorder.phone.recording.player.Dispatcher;
import call.recorder.phone.recording.player.PlayerController;
import call.recorder.phone.recording.player.PlayerEventListener;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.PermissionHelper;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.Utils;
import call.recorder.phone.recording.utility.eventbus.AudioPlayEvent;
import call.recorder.phone.recording.utility.eventbus.HeadSetEvent;
import call.recorder.phone.recording.utility.eventbus.RequestOnLineDataDelayEvent;
import call.recorder.phone.recording.utility.eventbus.RequestOnLineDataEvent;
import call.recorder.phone.recording.utility.eventbus.RequestOnLineDataFailedEvent;
import call.recorder.phone.recording.utility.eventbus.RequestOnLineDataSuccessEvent;
import call.recorder.phone.recording.view.NoSrcollViewPage;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the ViewPager page listener and as a Dispatcher player listener, so page changes and
 * player messages both come back to this class.
 */
public class MergeListFragment extends Fragment implements ViewPager.OnPageChangeListener, PlayerEventListener {

    /**
     * The only message code mHandler acts on. The same code is removed in onDestroy and on headset
     * disconnect to stop the progress loop.
     */
    private static final int MSG_UPDATE_PROGRESS = 0;
    /**
     * 五个页面的fragment
     */
    private LinkedList<Fragment> mFragments = new LinkedList<Fragment>();
    /**
     * 当前页面的标识位
     */
    private CurrentPage mCurrentPage = CurrentPage.INBOX_PAGE;

    private MainFragmentPagerAdapter mPagerAdapter;


    /**
     * The same five instances held in mFragments, kept as typed fields so AudioFragment methods
     * can be called without casts. Any of them may be null, which is why every call site checks
     * first.
     */
    private AudioFragment mAllPage, mInCallPage, mOutCallPage, mFavoritesPage, mCropPage;
    private PlayerController mPlayerController;
    private Dispatcher mDispatcher;
    private TabLayout mTabLayout;
    private NoSrcollViewPage mViewPager;
    private RelativeLayout mIncomingTipsLayout;
    /**
     * Declaration order matches pager positions. Each value is passed to AudioFragment.newInstance
     * to tell that list which page it is.
     */
    public enum CurrentPage {
        INBOX_PAGE,     // 所有
        INCALL_PAGE, // 呼入
        OUTCALL_PAGE, // 呼出
        FAVORITE_PAGE, // 已收藏
        CROP_PAGE // 已裁剪
    }

    private LinearLayout mEmptyLl, mPermissionLl;
    private MenuItem mSearchMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both singletons are fetched before registerPlayEvent, because that method dereferences
        // mDispatcher right away.
        mPlayerController = PlayerController.getInstance(getActivity());
        mDispatcher = Dispatcher.getInstance();
        // Registration happens in onCreate rather than onStart, so this fragment keeps getting
        // EventBus and player events while stopped; only onDestroy undoes it.
        registerEventBus();
        registerPlayEvent();
        // The pages are built before onCreateView runs, because init sizes the pager's offscreen
        // limit from mFragments and would get -1 from an empty list.
        addFragments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_merge_list, container, false);
        init(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and mSearchMenuItem stays null, so
        // searchMenuViewExpanded always returns false.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, since the storage permission or the stored audio may have
        // changed while the screen was hidden.
        refreshEmptyTipUI();
        if(mIncomingTipsLayout != null){
            // The login banner shows only when the pref_is_incoming_tips_login_shown flag is true
            // and pref_bind_num is missing or empty. In every other case it is hidden.
            if(SharedPreferencesUtil.getBoolean("pref_is_incoming_tips_login_shown",false) && TextUtils.isEmpty(SharedPreferencesUtil.getString("pref_bind_num",""))){
                mIncomingTipsLayout.setVisibility(View.VISIBLE);
            }else{
                mIncomingTipsLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses playback and reloads the current list, but only if something
        // was playing; see stopMediaPlayer.
        stopMediaPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both registrations are removed so that neither the Dispatcher nor EventBus keeps calling
        // into a destroyed fragment.
        unregisterEventBus();
        unRegisterPlayEvent();
        if(mViewPager != null){
            mViewPager.setOnPageChangeListener(null);
        }
        if(mFragments != null){
            mFragments.clear();
        }
        // Removing all pending messages and callbacks ends the self-reposting loop in mHandler
        // and drops any delayed tasks.
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_list, menu);
        mSearchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(mSearchMenuItem);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Binds the search view to the host activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning true consumes the submit. Filtering is driven entirely by
                // onQueryTextChange.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // A cleared box reloads the current list in full. Any other text filters the
                // current list only, so after a tab switch the new page shows unfiltered data
                // until the text changes again. Returning false leaves the default SearchView
                // handling in place.
                if (TextUtils.isEmpty(query) || query == "") {
                    refreshPage();
                } else {
                    doSearch(query);
                }
                return false;
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            // The search item is handled by its own expandable action view, so a tap here is
            // simply consumed.
            return true;
        }else if(id == R.id.delete){
            // The delete item opens RecycleBinActivity instead of deleting anything here.
            startActivity(new Intent(getActivity(), RecycleBinActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Playback is paused before mCurrentPage changes. Otherwise audio started from the
        // previous list would keep playing while progress updates went to the newly selected list.
        pauseMediaPlayer();
        switch (position) {
            case 0://所有录音的页面
                mCurrentPage = CurrentPage.INBOX_PAGE;
                if(mAllPage != null){
                    // Each list reloads on selection even though all five stay alive offscreen, so
                    // changes made on another tab, such as a new favorite, show up.
                    mAllPage.loadingData();
                }
                break;
            case 1:// 呼入页面
                mCurrentPage = CurrentPage.INCALL_PAGE;
                if(mInCallPage != null){
                    mInCallPage.loadingData();
                }
                break;
            case 2:// 呼出页面
                mCurrentPage = CurrentPage.OUTCALL_PAGE;
                if(mOutCallPage != null){
                    mOutCallPage.loadingData();
                }
                break;
            case 3://星标列表
                mCurrentPage = CurrentPage.FAVORITE_PAGE;
                if(mFavoritesPage != null){
                    mFavoritesPage.loadingData();
                }
                break;
            case 4://已裁剪
                mCurrentPage = CurrentPage.CROP_PAGE;
                if(mCropPage != null){
                    mCropPage.loadingData();
                }
                break;
        }
        // The empty and permission hints depend on mCurrentPage, so they are recomputed after it
        // changes. Action mode is closed on every list so a selection cannot carry over to another
        // tab.
        refreshEmptyTipUI();
        closeFragmentActionMode();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void handlePlayerEvent(Message msg) {
        // The cases are the player codes subscribed in registerPlayEvent. 1009 and 1010 fall
        // through with no action.
        switch (msg.what) {
            case 1002:
            case 1004:
                if (mHandler != null) {
                    // For 1002 and 1004, after 200 ms this rewinds the player to 0, sets the
                    // current song's playingStatue to 0, and tells the current list that playing
                    // ended and to refresh that song's row with isSeek false.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(mPlayerController != null){
                                mPlayerController.seek(0);
                                Song song = mPlayerController.getCurrSong();
                                if(song != null){
                                    song.playingStatue = 0;
                                }
                                endPlaying();
                                updateSourcePlayStatue(song,false);
                            }
                        }
                    },200);
                    // Sends one immediate progress update. mHandler reposts it only while
                    // isPlaying is true.
                    mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                }
                break;
            case 1008:
                if (mHandler != null) {
                    // 1008 starts the progress loop: each handled MSG_UPDATE_PROGRESS reposts
                    // itself one second later for as long as the player reports playing.
                    mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                }
                break;
            case 1009:
                break;
            case 1010:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RequestOnLineDataSuccessEvent(RequestOnLineDataSuccessEvent event) {
        if (event == null) {
            return;
        }
        // A successful fetch reloads the current list. The all-recordings list also gets
        // updateSwipeLayout here and on failure, so it is called whichever way the request ends.
        refreshPage();
        if (mAllPage != null) {
            mAllPage.updateSwipeLayout();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RequestOnLineDataFailedEvent(RequestOnLineDataFailedEvent event) {
        if (event == null) {
            return;
        }
        if (mAllPage != null) {
            mAllPage.updateSwipeLayout();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RequestOnLineDataEvent(RequestOnLineDataEvent event) {
        if (event == null) {
            return;
        }
        if (mAllPage != null) {
            // The online request always goes through the all-recordings list, whichever tab is
            // showing.
            mAllPage.requestOnLineData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RequestOnLineDataDelayEvent(RequestOnLineDataDelayEvent event) {
        if (event == null) {
            return;
        }
        // Same request as RequestOnLineDataEvent, delayed by 5000 ms through mHandler; mAllPage is
        // checked when the Runnable runs, not when it is posted.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAllPage != null) {
                    mAllPage.requestOnLineData();
                }
            }
        },5000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HeadSetEvent(HeadSetEvent event) {
        if (event == null) {
            return;
        }
        // The connect state is passed as is. headSetChanged compares it with 0 and 1.
        headSetChanged(event.connectState);
    }

    public static MergeListFragment newInstance() {
        // No arguments are set, because the pages are built in onCreate and need nothing from a
        // bundle.
        MergeListFragment fragment = new MergeListFragment();
        return fragment;
    }

    private void registerEventBus() {
        // The isRegistered check lets this run more than once without error; EventBus throws if
        // the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void registerPlayEvent() {
        // The same five codes must be removed in unRegisterPlayEvent, or the Dispatcher keeps a
        // reference to this fragment.
        mDispatcher.addPlayerEventListener(1002, this);
        mDispatcher.addPlayerEventListener(1004, this);
        mDispatcher.addPlayerEventListener(1008, this);
        mDispatcher.addPlayerEventListener(1010, this);
        mDispatcher.addPlayerEventListener(1009, this);
    }

    private void unRegisterPlayEvent() {
        mDispatcher.removePlayerEventListener(1002, this);
        mDispatcher.removePlayerEventListener(1004, this);
        mDispatcher.removePlayerEventListener(1008, this);
        mDispatcher.removePlayerEventListener(1010, this);
        mDispatcher.removePlayerEventListener(1009, this);
    }

    private void addFragments() {
        mAllPage = AudioFragment.newInstance(CurrentPage.INBOX_PAGE);
        mInCallPage = AudioFragment.newInstance(CurrentPage.INCALL_PAGE);
        mOutCallPage = AudioFragment.newInstance(CurrentPage.OUTCALL_PAGE);
        mFavoritesPage = AudioFragment.newInstance(CurrentPage.FAVORITE_PAGE);
        mCropPage = AudioFragment.newInstance(CurrentPage.CROP_PAGE);

        // Clearing first keeps the list at exactly five entries if this runs again, so positions
        // still line up with onPageSelected.
        mFragments.clear();
        mFragments.add(mAllPage);
        mFragments.add(mInCallPage);
        mFragments.add(mOutCallPage);
        mFragments.add(mFavoritesPage);
        mFragments.add(mCropPage);
    }

    private void init(View view) {
        mViewPager = (NoSrcollViewPage) view.findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        mPagerAdapter = new MainFragmentPagerAdapter(getActivity(), getChildFragmentManager(), mFragments);
        // Keeps every other page alive. With five fragments the limit is 4, so no list is
        // destroyed while tabs are switched and the typed fields stay attached.
        mViewPager.setOffscreenPageLimit(mFragments.size() - 1);
        mViewPager.setAdapter(mPagerAdapter);
        // This listener is what keeps mCurrentPage in step with swipes and tab taps through
        // onPageSelected.
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(0);
        // With the second argument set to true, the tab titles come from the adapter and are
        // rebuilt when the adapter changes.
        mTabLayout.setupWithViewPager(mViewPager,true);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mEmptyLl = (LinearLayout) view.findViewById(R.id.ll_empty);
        mPermissionLl = (LinearLayout) view.findViewById(R.id.ll_permission);
        TextView tip = (TextView) view.findViewById(R.id.tv_permission);
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host to be a MainActivity; the null check covers a click
                // that arrives after the fragment is detached.
                MainActivity activity = (MainActivity) getActivity();
                if (activity == null) {
                    return;
                }
                // The permission request itself is handled by MainActivity, keyed by the string
                // "localrecord".
                activity.requestThePermission("localrecord");
            }
        });
        mIncomingTipsLayout = (RelativeLayout)view.findViewById(R.id.incoming_record_tips_layout);
        mIncomingTipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is logged before LoginActivity opens, so the event is counted even if
                // the login is abandoned.
                EventLogger.logEvent(getActivity(),"rec_banner_login_click");
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Public so the host can end selection mode on all five lists at once; lists that are still
     * null are skipped.
     */
    public void closeFragmentActionMode() {
        if (mAllPage != null) {
            mAllPage.closeActionMode();
        }

        if (mInCallPage != null) {
            mInCallPage.closeActionMode();
        }

        if (mOutCallPage != null) {
            mOutCallPage.closeActionMode();
        }

        if (mFavoritesPage != null) {
            mFavoritesPage.closeActionMode();
        }

        if(mCropPage != null){
            mCropPage.closeActionMode();
        }
    }

    /**
     * Despite its name, this collapses the search view when it is expanded and returns true. A
     * caller can then treat the collapse as handled; false means nothing was done.
     */
    public boolean searchMenuViewExpanded() {
        if (mSearchMenuItem != null && mSearchMenuItem.isActionViewExpanded()) {
            mSearchMenuItem.collapseActionView();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 开始搜索
     */
    private void doSearch(String query) {
        // Only the visible list is filtered. A null page field silently drops the query.
        switch (mCurrentPage) {
            case INBOX_PAGE:
                if (mAllPage != null) {
                    mAllPage.doSearch(query);
                }
                break;
            case INCALL_PAGE:
                if (mInCallPage != null) {
                    mInCallPage.doSearch(query);
                }
                break;
            case OUTCALL_PAGE:
                if (mOutCallPage != null) {
                    mOutCallPage.doSearch(query);
                }
                break;
            case FAVORITE_PAGE:
                if (mFavoritesPage != null) {
                    mFavoritesPage.doSearch(query);
                }
                break;
            case CROP_PAGE:
                if(mCropPage != null){
                    mCropPage.doSearch(query);
                }
                break;
        }
    }

    /**
     * 重新查询当前页面的数据
     */
    public void refreshPage() {
        // Reloads only the visible list. The others reload when they are next selected through
        // onPageSelected.
        switch (mCurrentPage) {
            case INBOX_PAGE:
                if(mAllPage != null){
                    mAllPage.loadingData();
                }
                break;
            case INCALL_PAGE:
                if (mInCallPage != null) {
                    mInCallPage.loadingData();
                }
                break;
            case OUTCALL_PAGE:
                if (mOutCallPage != null) {
                    mOutCallPage.loadingData();
                }
                break;
            case FAVORITE_PAGE:
                if (mFavoritesPage != null) {
                    mFavoritesPage.loadingData();
                }
                break;
            case CROP_PAGE:
                if(mCropPage != null){
                    mCropPage.loadingData();
                }
                break;
        }
    }

    /**
     * 恢复录音成功之后
     */
    public void refreshAfterRetrievalComplete() {
        // Guards against a detached or finishing activity before touching any page or view.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Restored recordings are reloaded only when the all-recordings tab is showing.
        // refreshEmptyTipUI still runs on every tab.
        if (mCurrentPage == CurrentPage.INBOX_PAGE) {
            if (mAllPage != null) {
                mAllPage.loadingData();
            }
        }
        refreshEmptyTipUI();
    }

    // 显示/隐藏空页面提示
    public void refreshEmptyTipUI() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // 权限没有打开，显示开启权限的提示
        if (!PermissionHelper.hasPermissions(getActivity(),PermissionHelper.storage_permission)) {
            if (mCurrentPage == null || mCurrentPage != CurrentPage.INBOX_PAGE) {
                mPermissionLl.setVisibility(View.GONE);
                return;
            }
            mPermissionLl.setVisibility(View.VISIBLE);
            return;
        }
        mPermissionLl.setVisibility(View.GONE);
        // Once the permission is granted, the empty-list hint is hidden on every tab except
        // all-recordings.
        if (mCurrentPage == null || mCurrentPage != CurrentPage.INBOX_PAGE) {
            setVisibility(View.GONE);
            return;
        }

        //显示indox页空白页面
        if (DaoUtil.isEmptyAudioData(getActivity())) {
            if (mAllPage != null) {
                setVisibility(View.VISIBLE);
                return;
            }
        }
        setVisibility(View.GONE);
    }

    /**
     * 下载任务执行完毕之后调用该方法，刷新当前界面
     */
    public void downLoadTaskEnd(Song song) {
        // A null song is ignored. Otherwise only the visible list is told the download has ended.
        if (song == null) {
            return;
        }
        switch (mCurrentPage) {
            case INBOX_PAGE:
                if (mAllPage != null) {
                    mAllPage.downLoadTaskEnd(song);
                }
                break;
            case INCALL_PAGE:
                if (mInCallPage != null) {
                    mInCallPage.downLoadTaskEnd(song);
                }
                break;
            case OUTCALL_PAGE:
                if (mOutCallPage != null) {
                    mOutCallPage.downLoadTaskEnd(song);
                }
                break;
            case FAVORITE_PAGE:
                if (mFavoritesPage != null) {
                    mFavoritesPage.downLoadTaskEnd(song);
                }
                break;
            case CROP_PAGE:
                if(mCropPage != null){
                    mCropPage.downLoadTaskEnd(song);
                }
                break;
        }
    }

    /**
     * Decides what a play tap does by comparing the tapped song with the player's current song by
     * mUrl. playingStatue is set to 1 when playing starts or resumes, 2 on pause and 0 on stop.
     * isSeek is true only when a song is opened fresh or stopped. event.view must be the tapped
     * row's holder, since its icons and seek bar are updated directly.
     */
    public void audioPlayEvent(AudioPlayEvent event) {
        Song song = event.song;
        AudioListAdapter.ViewHolder viewHolder = event.view;
        if (mPlayerController == null) {
            mPlayerController = PlayerController.getInstance(getActivity());
        }
        Song currSong = mPlayerController.getCurrSong();
        // Nothing loaded yet: open the tapped song from the start and reset its seek bar to 0.
        if (currSong == null) {
            song.playingStatue = 1;
            updateSourcePlayStatue(song, true);
            mPlayerController.open(song);
            viewHolder.mSeekBar.setProgress(0);
            return;
        }
        if (TextUtils.equals(currSong.mUrl, song.mUrl)) {
            // Same song on an expanded row toggles playback. Example: playing becomes paused with
            // the play icon and status 2, and paused with event.isPause true resumes with the
            // pause icon and status 1.
            if (song.isExpand) {
                if (mPlayerController.isPlaying()) {//当前是播放状态
                    mPlayerController.pause();
                    viewHolder.mPlay.setImageResource(R.drawable.ic_grey_play);

                    song.playingStatue = 2;
                    updateSourcePlayStatue(song, false);
                } else {//当前是暂停或未开始播放
                    if (event.isPause) {  //暂停后开始播放
                        mPlayerController.start();
                        viewHolder.mPlay.setImageResource(R.drawable.ic_grey_pause_circle);

                        song.playingStatue = 1;
                        updateSourcePlayStatue(song, false);
                    } else {  //未开始播放
                        // Same song, neither playing nor marked paused: the player is stopped and
                        // the song reopened, so it plays from the beginning.
                        mPlayerController.stop();
                        mPlayerController.open(song);

                        song.playingStatue = 1;
                        updateSourcePlayStatue(song, true);
                    }
                }
            } else {
                // Same song on a collapsed row stops playback if it is running and marks the song
                // as stopped.
                if (mPlayerController.isPlaying()) {
                    mPlayerController.stop();
                    viewHolder.mPlay.setImageResource(R.drawable.ic_grey_play);
                }
                song.playingStatue = 0;
                updateSourcePlayStatue(song, true);
            }
        } else {
            // A different song: stop the current one, open the new one, and reset the row's seek
            // bar and start time to 0.
            mPlayerController.stop();
            mPlayerController.open(song);
            viewHolder.mSeekBar.setProgress(0);
            viewHolder.mStartTime.setText(Utils.formatDuration(0));

            song.playingStatue = 1;
            updateSourcePlayStatue(song, true);
        }
    }

    /**
     * progress is in seconds and the player works in milliseconds. Example: progress 42 seeks to
     * 42000 and shows formatDuration(42000), with -1 passed as the numeric progress.
     */
    public void progressChanged(int progress) {
        if (mPlayerController == null || getActivity() == null) {
            return;
        }
        mPlayerController.seek(progress * 1000);
        updatePlayingDuration(-1, Utils.formatDuration(progress * 1000));
        // If the bar is dragged to the last whole second while not playing, the player and label
        // rewind to 0. Example: a duration of 95400 ms gives 95 by integer division, so progress
        // 95 triggers the rewind.
        if (progress == (mPlayerController.getDuration() / 1000) && !mPlayerController.isPlaying()) {
            mPlayerController.seek(0);
            updatePlayingDuration(0, Utils.formatDuration(0));
        }
    }

    public void stopMediaPlayer() {
        // Pauses rather than stops, and refreshes the list only when something was actually
        // playing.
        if (mPlayerController != null && mPlayerController.isPlaying()) {
            mPlayerController.pause();
            refreshPage();
        }
    }

    public void pauseMediaPlayer() {
        // Same pause without the list refresh. onPageSelected uses it because the newly selected
        // list reloads anyway.
        if (mPlayerController != null && mPlayerController.isPlaying()) {
            mPlayerController.pause();
        }
    }

    private void setVisibility(int visibility) {
        // Affects only the empty-list layout. The null check covers calls made before
        // onCreateView.
        if (mEmptyLl != null) {
            mEmptyLl.setVisibility(visibility);
        }
    }

    private void updateSourcePlayStatue(Song song, boolean isSeek) {
        // isSeek is passed through unchanged to the visible list; all callers above choose its
        // value.
        switch (mCurrentPage) {
            case INBOX_PAGE:
                if (mAllPage != null) {
                    mAllPage.updateSourcePlayStatue(song, isSeek);
                }
                break;
            case INCALL_PAGE:
                if (mInCallPage != null) {
                    mInCallPage.updateSourcePlayStatue(song, isSeek);
                }
                break;
            case OUTCALL_PAGE:
                if (mOutCallPage != null) {
                    mOutCallPage.updateSourcePlayStatue(song, isSeek);
                }
                break;
            case FAVORITE_PAGE:
                if (mFavoritesPage != null) {
                    mFavoritesPage.updateSourcePlayStatue(song, isSeek);
                }
                break;
            case CROP_PAGE:
                if(mCropPage != null){
                    mCropPage.updateSourcePlayStatue(song,isSeek);
                }
                break;
        }
    }

    private void updatePlayingDuration(int progress, String strProgress) {
        // progress is in whole seconds, or -1 from progressChanged. strProgress is the text
        // already formatted by Utils.formatDuration.
        switch (mCurrentPage) {
            case INBOX_PAGE:
                if (mAllPage != null) {
                    mAllPage.updatePlayingDuration(progress, strProgress);
                }
                break;
            case INCALL_PAGE:
                if (mInCallPage != null) {
                    mInCallPage.updatePlayingDuration(progress, strProgress);
                }
                break;
            case OUTCALL_PAGE:
                if (mOutCallPage != null) {
                    mOutCallPage.updatePlayingDuration(progress, strProgress);
                }
                break;
            case FAVORITE_PAGE:
                if (mFavoritesPage != null) {
                    mFavoritesPage.updatePlayingDuration(progress, strProgress);
                }
                break;
            case CROP_PAGE:
                if(mCropPage != null){
                    mCropPage.updatePlayingDuration(progress,strProgress);
                }
                break;
        }
    }

    private void endPlaying() {
        // Tells the visible list that playback finished. It is called from the delayed Runnable in
        // handlePlayerEvent.
        switch (mCurrentPage) {
            case INBOX_PAGE:
                if (mAllPage != null) {
                    mAllPage.endPlaying();
                }
                break;
            case INCALL_PAGE:
                if (mInCallPage != null) {
                    mInCallPage.endPlaying();
                }
                break;
            case OUTCALL_PAGE:
                if (mOutCallPage != null) {
                    mOutCallPage.endPlaying();
                }
                break;
            case FAVORITE_PAGE:
                if (mFavoritesPage != null) {
                    mFavoritesPage.endPlaying();
                }
                break;
            case CROP_PAGE:
                if(mCropPage != null){
                    mCropPage.endPlaying();
                }
                break;
        }
    }

    private void headSetChanged(int connectState) {
        // Nothing happens unless the player is playing. Because of that, the connectState == 1
        // check below always returns, so only a state other than 1 can reach the list.
        if (mPlayerController == null || !mPlayerController.isPlaying()) {
            return;
        }
        if (mPlayerController.isPause() && connectState == 0) {
            return;
        }
        if (mPlayerController.isPlaying() && connectState == 1) {
            return;
        }
        // On state 0 while playing, the pending progress update is dropped before the visible list
        // handles the change.
        if (connectState == 0 && mPlayerController.isPlaying() && mHandler != null) {
            mHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }

        switch (mCurrentPage) {
            case INBOX_PAGE:
                if (mAllPage != null) {
                    mAllPage.headSetChanged();
                }
                break;
            case INCALL_PAGE:
                if (mInCallPage != null) {
                    mInCallPage.headSetChanged();
                }
                break;
            case OUTCALL_PAGE:
                if (mOutCallPage != null) {
                    mOutCallPage.headSetChanged();
                }
                break;
            case FAVORITE_PAGE:
                if (mFavoritesPage != null) {
                    mFavoritesPage.headSetChanged();
                }
                break;
            case CROP_PAGE:
                if(mCropPage != null){
                    mCropPage.headSetChanged();
                }
                break;
        }
    }

    /**
     * Created in the field initializer, so it uses the looper of the thread that constructs the
     * fragment. Each MSG_UPDATE_PROGRESS reads the position in milliseconds and shows it. Example:
     * 65300 ms is passed as 65 seconds with formatDuration(65300).
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Stops the loop for good once the fragment is detached or the activity is finishing,
            // because no repost happens on this path.
            if (mHandler == null || getActivity() == null || getActivity().isFinishing() || mPlayerController == null) {
                return false;
            }
            if (msg.what == MSG_UPDATE_PROGRESS) {
                int progress = mPlayerController.getCurrentPosition();
                updatePlayingDuration(progress / 1000, Utils.formatDuration(progress));

                if (mPlayerController != null && mPlayerController.isPlaying()) {
                    // Reposting only while playing means the loop ends on its own at pause or
                    // completion; the next start must send a new message.
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
                    return false;
                }
            }
            return false;
        }
    });


}
