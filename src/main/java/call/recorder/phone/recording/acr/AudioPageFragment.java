/*
 * Lists call recordings for one of three pages (inbox, favorite or edited) in a sticky-header
 * list, with a native ad container as the first header row. The page passed to newInstance decides
 * which database query getSongList runs. loadingData (on a background pool) and doSearch (on the
 * calling thread) both end in refreshPage, which refills mSongList, the list shared by the
 * adapter, the selection logic and the delete path. The options menu starts an ActionMode; while
 * it is active a bottom popup offers delete (marks rows as recycled in the database) and share
 * (sends the files through a chooser). Selection lives both in each Song's isSelected flag and in
 * mSelectedList, and updateAllItems and onSelectClick keep the two in step.
 */
package call.recorder.phone.recording.acr;

import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.entity.Song;
import call.recorder.phone.recording.player.PlayerController;
import call.recorder.phone.recording.utility.AppUtil;
import call.recorder.phone.recording.utility.AsyncTask.AsyncTaskEx;
import call.recorder.phone.recording.utility.AsyncTask.AsyncTaskThreadPool;
import call.recorder.phone.recording.utility.DisplayUtil;
import call.recorder.phone.recording.utility.PermissionHelper;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.view.Point;
import call.recorder.phone.recording.view.PointEvaluator;
import call.recorder.phone.recording.view.stickylistheaders.StickyListHeadersListView;

import com.mopub.nativeads.NativeAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the ActionMode callback for multi-select, and receives row selection taps from
 * AudioListAdapter through RecordItemListener.
 */
public class AudioPageFragment extends Fragment implements ActionMode.Callback,AudioListAdapter.RecordItemListener{
    /**
     * Argument key under which newInstance stores the serialized CurrentPage.
     */
    public static final String KEY_CURRENT_PAGE = "current_page";
    /**
     * Gates the debug log in onDestroyActionMode.
     */
    private static final boolean DBG = true;
    private static final String TAG = "AudioPageFragment";
    private View mView;
    private StickyListHeadersListView mListView;
    private AudioListAdapter mAudioListAdapter;
    /**
     * Rows currently shown. refreshPage clears and refills this same instance, so it is never
     * reassigned while the fragment lives.
     */
    private List<Song> mSongList = new ArrayList<>();
    /**
     * Matches from the last doSearch call, rebuilt on each call.
     */
    private List<Song> mSearchList = new ArrayList<>();
    /**
     * Default page, used when the fragment has no arguments.
     */
    private MainFragment.CurrentPage mCurrentPage = MainFragment.CurrentPage.INBOX_PAGE;
    /**
     * Created lazily by loadingData; onDestroy cancels its tasks and sets it back to null.
     */
    private AsyncTaskThreadPool mAsyncTaskThreadPool = null;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode; updateTitle and
     * closeActionMode check it before use.
     */
    private ActionMode mActionMode;
    private PopupWindow mPopupWindow;
    private View mPopView;
    private ImageView mDelete;
    private ImageView mShare;
    /**
     * Songs chosen in selection mode. onDestroy sets it to null, which is why the popup handlers
     * and updateTitle check for null.
     */
    private ArrayList<Song> mSelectedList = new ArrayList<>();
    /**
     * Set once an ad view has been placed in the header, so later onNativeRetrieved calls add no
     * second one; closeNativeAd resets it.
     */
    public boolean mIsAdShowing = false;
    RelativeLayout mTipRl;
    private ImageView mIvCancel;
    private TextView mTipDes;
    /**
     * First header of the list, holding the native ad; onResume empties and hides it once a
     * subscription string is stored.
     */
    private LinearLayout mNativeAdContainer;
    ImageView adMainImage = null;
    ImageView adIconImage = null;
    /**
     * Built on the first startValueAnimation call and reused on later calls.
     */
    ValueAnimator mainImageAnimator;
    ValueAnimator iconAnimator;

    /**
     * The page goes into the fragment arguments, which the framework restores when it recreates
     * the fragment; onCreate reads it back.
     */
    public static AudioPageFragment newInstance(MainFragment.CurrentPage currentPage) {
        AudioPageFragment f = new AudioPageFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_CURRENT_PAGE, currentPage);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the bundle lacks the key, getSerializable returns null and mCurrentPage becomes
            // null; refreshPage then returns early.
            mCurrentPage = (MainFragment.CurrentPage) bundle.getSerializable(KEY_CURRENT_PAGE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_audio_page_cr, container, false);
        // Inflated with no parent; the fallback below makes sure the list always has a container
        // to add as its header.
        mNativeAdContainer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.splash_ad_container_layout, null);
        if (mNativeAdContainer == null) {
            mNativeAdContainer = new LinearLayout(getActivity());
        }
        mListView = (StickyListHeadersListView) mView.findViewById(R.id.list_view);
        // The ad container becomes the first list header, so it scrolls with the rows.
        mListView.addHeaderView(mNativeAdContainer);
        mAudioListAdapter = new AudioListAdapter(this, getActivity());
        mListView.setAdapter(mAudioListAdapter);
        // An empty subscription-content preference means ads are shown, and the list keeps 50dp
        // free at its bottom; onResume sets the margin back to zero once the preference holds a
        // value.
        if (TextUtils.isEmpty(SharedPreferencesUtil.getString("pref_acr_subs_content",""))){
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0,0,0,DisplayUtil.dip2px(getActivity(),50));
            mListView.setLayoutParams(layoutParams);
        }
        // Only the inbox loads data here; on other pages the list stays empty until loadingData or
        // doSearch is called.
        if (MainFragment.CurrentPage.INBOX_PAGE == mCurrentPage) {
            loadingData();
        }
        mTipRl=(RelativeLayout)mView.findViewById(R.id.rl_remove_tip);
        mTipDes= (TextView) mView.findViewById(R.id.tv_tip_content);
        mIvCancel=(ImageView) mView.findViewById(R.id.iv_cancel);
        // The conflict tip needs all three: the inbox page, the tip not dismissed before, and
        // AppUtil reporting another recording app installed.
        if ((mCurrentPage== MainFragment.CurrentPage.INBOX_PAGE)&&(SharedPreferencesUtil.getBoolean("pref_is_show_other_app_conflict_tip",true))&&(AppUtil.isInstallOtherRecordApp(getActivity()))){
            mTipRl.setVisibility(View.VISIBLE);
            mTipDes.setText(getString(R.string.remove_other_app_tip));
            mIvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTipRl.setVisibility(View.GONE);
                    // Stores the dismissal, so the condition above fails on every later view
                    // creation.
                    SharedPreferencesUtil.putBoolean("pref_is_show_other_app_conflict_tip",false);
                }
            });
        }
        // Rebuilt on each view creation, so the popup always belongs to the current view.
        initPopWindow();
        return mView;
    }

    /**
     * Performs the same view setup as onCreateView against a root view passed in by the caller,
     * without inflating it.
     */
    private void init(View view){
        mNativeAdContainer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.splash_ad_container_layout, null);
        if (mNativeAdContainer == null) {
            mNativeAdContainer = new LinearLayout(getActivity());
        }
        mListView = (StickyListHeadersListView) view.findViewById(R.id.list_view);
        mListView.addHeaderView(mNativeAdContainer);
        mAudioListAdapter = new AudioListAdapter(this, getActivity());
        mListView.setAdapter(mAudioListAdapter);
        if (TextUtils.isEmpty(SharedPreferencesUtil.getString("pref_acr_subs_content",""))){
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0,0,0,DisplayUtil.dip2px(getActivity(),50));
            mListView.setLayoutParams(layoutParams);
        }
        if (MainFragment.CurrentPage.INBOX_PAGE == mCurrentPage) {
            loadingData();
        }
        mTipRl=(RelativeLayout)view.findViewById(R.id.rl_remove_tip);
        mTipDes= (TextView) view.findViewById(R.id.tv_tip_content);
        mIvCancel=(ImageView) view.findViewById(R.id.iv_cancel);
        if ((mCurrentPage== MainFragment.CurrentPage.INBOX_PAGE)&&(SharedPreferencesUtil.getBoolean("pref_is_show_other_app_conflict_tip",true))&&(AppUtil.isInstallOtherRecordApp(getActivity()))){
            mTipRl.setVisibility(View.VISIBLE);
            mTipDes.setText(getString(R.string.remove_other_app_tip));
            mIvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTipRl.setVisibility(View.GONE);
                    SharedPreferencesUtil.putBoolean("pref_is_show_other_app_conflict_tip",false);
                }
            });
        }
        initPopWindow();
    }
    /**
     * Builds the bottom popup holding the delete and share buttons; updatePopWindow shows it when
     * selection mode starts and dismisses it when that mode ends.
     */
    private void initPopWindow(){
        mPopView = getLayoutInflater().inflate(R.layout.popwindow_menu, null);
        mPopupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup is not dismissed by touches outside it, so it stays up while rows are tapped.
        mPopupWindow.setOutsideTouchable(false);
        mDelete= (ImageView) mPopView.findViewById(R.id.iv_bottom_delete);
        mShare= (ImageView) mPopView.findViewById(R.id.iv_bottom_share);
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mSelectedList is null after onDestroy.
                if (mSelectedList==null){
                    return;
                }
                // The notice dialog appears only while this flag is true; deleteSelectItems clears
                // the flag, and the removal below goes ahead without waiting for the dialog.
                if (SharedPreferencesUtil.getBoolean("is_show_delete_dialog",true)){
                    deleteSelectItems();
                }
                // Rows leave the in-memory list first, then removeToRecycle marks them in the
                // database. Both steps read mSelectedList, so they must run before
                // closeActionMode, whose onDestroyActionMode clears that list.
                if (!mSelectedList.isEmpty()){
                    mSongList.removeAll(mSelectedList);
                    mAudioListAdapter.setList(mSongList);
                    mAudioListAdapter.notifyDataSetChanged();
                    removeToRecycle();
                }
                closeActionMode();
                if (getContext()!=null) {
                    // Playback is stopped after every delete press, whether or not anything was
                    // removed.
                    PlayerController.getInstance(getContext()).stop();
                }
            }
        });
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedList == null || mSelectedList.size() == 0) {
                    return;
                }
                try {
                    if (mSelectedList != null && !(mSelectedList.size() == 0)) {

                        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        shareIntent.setType("audio/*");

                        ArrayList<Uri> uris = new ArrayList<Uri>();
                        for(int i = 0; i < mSelectedList.size(); i++) {

                            Song song = mSelectedList.get(i);
                            String filePath = null;
                            // Songs with a null or empty path are skipped and add no URI.
                            if (song != null && song.mUrl != null && !song.mUrl.equals("")) {
                                filePath = song.mUrl;
                            } else {
                                continue;
                            }

                            File mediaFile = new File(filePath);
                            // Files missing on disk are dropped without notice, so the intent can
                            // carry fewer URIs than there are selected songs, or none.
                            if (mediaFile.exists()) {
                                // From API 24 on, files are shared to other apps through a FileProvider content URI
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    // setFlags replaces all earlier flags; the read grant lets the
                                    // receiving app open the content URIs, and
                                    // FLAG_ACTIVITY_NEW_TASK is added later with addFlags.
                                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    // The authority string has to match a FileProvider declared in
                                    // the app manifest, or getUriForFile throws.
                                    Uri photoURI = FileProvider.getUriForFile(getActivity(), "call.recorder.phone.recording.fileProvider", mediaFile);
                                    uris.add(photoURI);
                                } else {
                                    // Below API 24 a plain file URI is shared.
                                    uris.add(Uri.fromFile(mediaFile));
                                }
                            }
                        }
                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(shareIntent, getActivity().getResources().getString(R.string.share)));
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-empty subscription string hides the ad header and removes the 50dp bottom margin.
        // An empty one changes nothing here, so ads hidden earlier stay hidden.
        String acrSubSkus= SharedPreferencesUtil.getString("pref_acr_subs_content","");
        if (!TextUtils.isEmpty(acrSubSkus)){
            if (mNativeAdContainer!=null) {
                mNativeAdContainer.removeAllViews();
                mNativeAdContainer.setVisibility(View.GONE);
            }
            if (mListView!=null) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0, 0, 0, 0);
                mListView.setLayoutParams(layoutParams);
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page ends selection mode and pauses any playback.
        closeActionMode();
        hidePlayer();
    }
    @Override
    public void onStop() {
        super.onStop();
        // Collapses every expanded row and stops the shared player, so a returning user sees
        // collapsed, silent rows.
        updateAllItems(3);
        PlayerController.getInstance(getContext()).stop();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any queued or running load tasks before the pool reference is dropped.
        if (mAsyncTaskThreadPool != null) {
            mAsyncTaskThreadPool.cancelAllTasks(true);
            mAsyncTaskThreadPool = null;
        }
        if (mSongList !=null&&!mSongList.isEmpty()) {
            mSongList.clear();
        }
        if (mSearchList != null && !mSearchList.isEmpty()) {
            mSearchList.clear();
        }

        if (mAudioListAdapter != null) {
            mAudioListAdapter.unRegister();
        }

        if (mSelectedList != null) {
            mSelectedList.clear();
            // Set to null; the delete, share and select-all handlers check for this.
            mSelectedList=null;
        }
        // Case 3 never touches mSelectedList, so it still works here after that list was set to
        // null.
        updateAllItems(3);
        PlayerController.getInstance(getContext()).stop();
        // Releases the cached ad and clears mIsAdShowing.
        closeNativeAd();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            hidePlayer();
            closeActionMode();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1000) {
            return;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (getActivity() != null) {
            // The song menu is inflated only while the fragment is attached to an activity.
            inflater.inflate(R.menu.menu_song, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On the main menu this item starts selection mode rather than selecting; the action-mode
        // menu reuses the same id for its select-all toggle.
        if (item.getItemId() == R.id.menu_select_all) {
            hidePlayer();
            // The ActionMode is started on the activity, and its callbacks come back to this
            // fragment.
            getActivity().startActionMode(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateActionMode(final ActionMode actionMode, Menu menu) {
        // Stored so updateTitle and closeActionMode can reach the mode later.
        this.mActionMode = actionMode;
        actionMode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
        final MenuItem menuItemSelectAll = menu.findItem(R.id.menu_select_all);
        // The select-all item uses a custom action view, so its taps arrive at this listener
        // instead of onActionItemClicked.
        menuItemSelectAll.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedList!= null&& mSongList!=null) {
                    // Toggle: with fewer selected than total, all rows are selected and the
                    // checked icon shown; otherwise all are cleared. For example, with 3 of 5
                    // selected a tap selects all 5 and the title becomes "5/5"; another tap clears
                    // them and shows "0/5".
                    if (mSelectedList.size()<mSongList.size()) {
                        updateAllItems(1);
                        TextView tv = (TextView) menuItemSelectAll.getActionView().findViewById(R.id.tv_menu_select_all);
                        Drawable drawable = getResources().getDrawable(R.drawable.ic_check_box_white);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tv.setCompoundDrawables(drawable, null, null, null);
                    }else{
                        updateAllItems(2);
                        TextView tv = (TextView) menuItemSelectAll.getActionView().findViewById(R.id.tv_menu_select_all);
                        Drawable drawable = getResources().getDrawable(R.drawable.ic_recordings_crop_white);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tv.setCompoundDrawables(drawable, null, null, null);
                    }

                }
                updateTitle();
            }
        });
        updatePopWindow(true);
        // Every row starts in state 1 (selectable, unchecked) and the selection is emptied, so the
        // mode opens at "0/N".
        updateAllItems(2);
        // The "No Data" title appears only when both lists are null; otherwise the title shows the
        // selected/total count.
        if (mSongList==null&&mSelectedList==null){
            if (mActionMode !=null){
                mActionMode.setTitle(new String("No Data"));
            }
        }else {
            updateTitle();
        }

        // The floating action button stays hidden for as long as selection mode lasts;
        // onDestroyActionMode shows it again.
        refreshFloatingActionButtonUI(View.INVISIBLE);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode actionMode, Menu menu) {
        // Called by the framework after onCreateActionMode and whenever the mode is invalidated;
        // it disables every row. Returning false tells the framework the menu was not changed.
        refreshSongs(false);
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // Same toggle as the action view listener in onCreateActionMode, except the icon is put on
        // the right of the text; reached when the item is triggered through the menu rather than
        // its action view.
        if (menuItem.getItemId() == R.id.menu_select_all) {
            if (mSelectedList!= null&& mSongList!=null) {
                if (mSelectedList.size()<mSongList.size()) {
                    updateAllItems(1);
                    TextView tv = (TextView) menuItem.getActionView().findViewById(R.id.tv_menu_select_all);
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_check_box_white);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv.setCompoundDrawables(null, null, drawable, null);
                }else{
                    updateAllItems(2);
                    TextView tv = (TextView) menuItem.getActionView().findViewById(R.id.tv_menu_select_all);
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_recordings_crop_white);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv.setCompoundDrawables(null, null, drawable, null);
                }

            }
            updateTitle();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        if (DBG) {
            Log.d(TAG, "CurrentPage-->" + mCurrentPage.name() + "--onDestroyActionMode()");
        }
        // Undoes the per-song changes made for selection mode, re-enabling the rows that
        // onPrepareActionMode disabled and clearing the delete and recycle marks.
        for (Song song:mSongList){
            song.mDelete=false;
            song.mIsRecycle=0;
            song.mIsEnable=true;
        }
        mAudioListAdapter.setList(mSongList);
        mAudioListAdapter.notifyDataSetChanged();
        mActionMode = null;
        if (mSelectedList !=null && !mSelectedList.isEmpty()){
            mSelectedList.clear();
        }
        // The popup is dismissed only if it is currently showing.
        if (mPopupWindow.isShowing()) {
            updatePopWindow(false);
        }
        // Puts every row back to state 0, the value used outside selection mode.
        updateAllItems(0);
        closeActionMode();
        // Shows the floating action button again, undoing onCreateActionMode.
        refreshFloatingActionButtonUI(View.VISIBLE);
    }

    /**
     * Rewrites per-song flags in place, then refreshes the adapter once. isSelected uses 0 outside
     * selection mode, 1 for an unchecked row and 2 for a checked one, the same values
     * onSelectClick toggles between.
     */
    private void updateAllItems(int action) {
        if (mSongList==null){
            return;
        }
        final int[] pos = new int[mSongList.size()];
        switch (action) {
            case 0:
                // leave selection mode
                for (int i = 0; i < mSongList.size(); i++) {
                    mSongList.get(i).isSelected=0;
                    pos[0] = i;
                }
                mSelectedList.clear();
                break;
            case 1:
                // select all
                for (int i = 0; i < mSongList.size(); i++) {
                    mSongList.get(i).isSelected=2;
                    pos[i] = i;
                    // The contains check keeps songs that were already selected from being added
                    // twice.
                    if (!mSelectedList.contains(mSongList.get(i))){
                        mSelectedList.add(mSongList.get(i));
                    }
                }
                break;
            case 2:
                // deselect all
                for (int i = 0; i < mSongList.size(); i++) {
                    mSongList.get(i).isSelected=1;
                    pos[i] = i;
                }
                mSelectedList.clear();
                break;
            case 3:
                // collapse all expanded items
                for (int i = 0; i < mSongList.size(); i++) {
                    mSongList.get(i).isExpand=false;
                    pos[i] = i;
                }
                break;
            default:
                break;
        }
        mAudioListAdapter.notifyDataSetChanged();
    }
    /**
     * true shows the popup at the bottom of the screen; false dismisses it.
     */
    public void updatePopWindow(boolean b) {
        if(b){
            mPopupWindow.showAtLocation(mPopView, Gravity.BOTTOM,0,0);
        }else{
            mPopupWindow.dismiss();
        }
    }
    /**
     * Builds the "selected/total" title; for example 2 chosen out of 7 rows gives "2/7". A null
     * list counts as 0.
     */
    private void updateTitle() {
        int count = 0;
        int selectCount=0;
        if(mSongList!=null){
            count = mSongList.size();
        }

        if (mSelectedList!=null){
            selectCount=mSelectedList.size();
        }
        if (mActionMode !=null){
            mActionMode.setTitle(new String(String.valueOf(selectCount)+"/"+String.valueOf(count)));
        }

    }

    /**
     * Finishing the mode makes the framework call onDestroyActionMode, which resets all selection
     * state.
     */
    public void closeActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * Reloads the page's rows from the database on the calling thread, then keeps songs whose
     * display name, contact name, phone number or note contains the text, ignoring case. For
     * example, "ann" matches a contact named "Anna". Since contains("") is true, an empty query
     * keeps every row. refreshPage then copies the matches into mSongList, so after a search that
     * list holds only the matches.
     */
    public void doSearch(String text) {
        mSearchList.clear();
        mSongList.clear();
        mSongList.addAll(getSongList());
        if (mSongList!=null && !mSongList.isEmpty()) {
            for (Song song : mSongList) {
                text = text.toLowerCase();
                String mTitle = "";
                String mAlbum = "";
                String mArtist = "";
                String mAudioFileNote = "";

                // A missing field stays "", which can match only an empty query.
                if (!TextUtils.isEmpty(song.mDisplayName) && song.mDisplayName != "") {
                    mTitle = song.mDisplayName.toLowerCase();
                }

                if (!TextUtils.isEmpty(song.mContactName) && song.mContactName != "") {
                    mAlbum = song.mContactName.toLowerCase();
                }

                if (!TextUtils.isEmpty(song.mPhoneNumber) && song.mPhoneNumber != "") {
                    mArtist = song.mPhoneNumber.toLowerCase();
                }

                if (!TextUtils.isEmpty(song.mAudioFileNote) && song.mAudioFileNote != "") {
                    mAudioFileNote = song.mAudioFileNote.toLowerCase();
                }

                if (mTitle.contains(text)
                        || mAlbum.contains(text)
                        || mArtist.contains(text)
                        || mAudioFileNote.contains(text)) {
                    mSearchList.add(song);
                }
            }
            refreshPage(mSearchList);
        }
    }

    /**
     * Does nothing without the recording permissions. The query runs on the pool and its result is
     * applied on the main thread in onPostExecute.
     */
    public void loadingData() {
        if (!PermissionHelper.hasRecordNecessaryPermissions(getActivity()))
            return;
        if (mAsyncTaskThreadPool == null) {
            mAsyncTaskThreadPool = new AsyncTaskThreadPool();
        }
        AsyncTaskEx<Void, Void, List<Song>> asyncTaskEx = new AsyncTaskEx<Void, Void, List<Song>>() {
            @Override
            public List<Song> doInBackground(Void... params) {
                return getSongList();
            }

            @Override
            public void onPostExecute(List<Song> songList) {
                super.onPostExecute(songList);
                // A null result leaves the current rows as they are.
                if (songList == null) return;
                refreshPage(songList);
            }
        };
        mAsyncTaskThreadPool.executeAsyncTask(asyncTaskEx);
    }
    /**
     * The contents are replaced in place rather than the reference swapped, so every holder of
     * mSongList sees the new rows. It returns early when permissions are missing, the page is
     * unknown or the adapter is not built yet.
     */
    private void refreshPage(List<Song> songList) {
        if (songList == null || !PermissionHelper.hasRecordNecessaryPermissions(getActivity()))
            return;
        if (mCurrentPage == null || mAudioListAdapter == null) return;
        try {
            mSongList.clear();
            mSongList.addAll(songList);
            mAudioListAdapter.setList(mSongList);
            mAudioListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Picks the database query by page. It returns an empty list when permissions are missing,
     * when the fragment is detached, or when the query throws.
     */
    private List<Song> getSongList() {
        List<Song> songList = new ArrayList<>();
        if (!PermissionHelper.hasRecordNecessaryPermissions(getActivity())) {
            return songList;
        }
        songList.clear();
        if (getActivity() == null) return songList;
        try {
            // Pages other than these three add nothing, and the list stays empty.
            switch (mCurrentPage) {
                case INBOX_PAGE:
                    songList.addAll(DaoUtil.getInboxList(getActivity()));
                    break;
                case FAVORITE_PAGE:
                    songList.addAll(DaoUtil.getFavoriteList(getActivity()));
                    break;
                case EDITED_PAGE:
                    songList.addAll(DaoUtil.getEditedSongList(getActivity()));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return songList;
    }
    /**
     * Shows a dialog whose OK button only dismisses it. show() returns at once, and the preference
     * is cleared right away, so this dialog appears at most once.
     */
    private void deleteSelectItems() {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.delete_confirm_dialog, null, false);
        final TextView deleteConfirm = (TextView) view.findViewById(R.id.ok);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(view).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        deleteConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        SharedPreferencesUtil.putBoolean("is_show_delete_dialog",false);
    }

    /**
     * Rows are not deleted: each selected song is marked is_recycle = 1 in the Song table, matched
     * by song_id.
     */
    private void removeToRecycle() {
        if (!mSelectedList.isEmpty()) {
            for (Song song :mSelectedList) {
                ContentValues cv = new ContentValues();
                cv.put("is_recycle",1);
                DaoUtil.update(getActivity(), "Song", cv, "song_id=?", new String[]{String.valueOf(song.mId)});
            }
        }
    }
    /**
     * Sets the enabled flag on every row; onPrepareActionMode passes false, and
     * onDestroyActionMode sets each row back to true.
     */
    private void refreshSongs(boolean isEnable) {
        if (mSongList != null && mSongList.size() > 0) {
            for (Song song : mSongList) {
                song.mIsEnable =isEnable;
            }
            mAudioListAdapter.setList(mSongList);
            mAudioListAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onSelectClick(int position) {
        Song selSong = (Song) mAudioListAdapter.getItem(position);
        if (selSong.isSelected==1) {
            selSong.isSelected=2;
            if (!mSelectedList.contains(selSong)){
                mSelectedList.add(selSong);
            }
        } else {
            selSong.isSelected=1;
            if (mSelectedList.contains(selSong)){
                mSelectedList.remove(selSong);
            }
        }
        mAudioListAdapter.notifyDataSetChanged();
        updateTitle();
    }
    /**
     * Pauses the shared player only if it is playing; does nothing while the fragment is detached.
     */
    public void hidePlayer() {
        PlayerController playerView=null;
        if (getContext()!=null) {
            playerView = PlayerController.getInstance(getContext());
            if (playerView != null && playerView.isPlaying()) {
                playerView.pause();
            }
        }
    }
    /**
     * Passed on only when the host activity is a CRMainActivity.
     */
    private void refreshFloatingActionButtonUI(int visibility) {
        if ((getActivity() != null) && (getActivity() instanceof CRMainActivity))
            ((CRMainActivity)getActivity()).refreshFloatingActionButton(visibility);
    }

    public void onNativeRetrieved(){
        //Splash广告
        if (getActivity()==null){
            return;
        }
        Context context = getActivity().getApplicationContext();
        // Takes the next ad from the cache; a view is built only when an ad is available, none is
        // showing yet and no subscription string is stored.
        NativeAd nativeAd = SplashNativeAdCache.getInstance(context).next();
        if (nativeAd != null && !mIsAdShowing) {
            String acrSubSkus= SharedPreferencesUtil.getString("pref_acr_subs_content","");
            if (TextUtils.isEmpty(acrSubSkus)&&(mNativeAdContainer!=null)) {
                View root = LayoutInflater.from(getActivity()).inflate(R.layout.audiopage_splash_new_native_ad, null);
                // The ad SDK's own view is kept as the outer container. Its children are replaced
                // by this page's layout at index 0, and the view is then passed back to the ad to
                // be rendered and prepared.
                ViewGroup view = (ViewGroup) nativeAd.createAdView(getActivity(), null);
                view.removeAllViews();
                view.addView(root, 0);
                nativeAd.renderAdView(view);
                nativeAd.prepare(view);
                mNativeAdContainer.removeAllViews();
                mNativeAdContainer.addView(view);
                mIsAdShowing = true;
                // The container is shown 100 ms later, and the entrance animation starts at the
                // same moment.
                mNativeAdContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mNativeAdContainer.setVisibility(View.VISIBLE);
                        startValueAnimation(mNativeAdContainer.findViewById(R.id.audio_splash));
                    }
                }, 100);
                mAudioListAdapter.notifyDataSetChanged();
            }
        }
    }

    private void closeNativeAd() {
        mIsAdShowing = false;
        Context context = getActivity().getApplicationContext();
        SplashNativeAdCache.getInstance(context).destroy();
    }
    /**
     * Slides the ad images in over 800 ms with a linear interpolator. It returns only when both
     * images are missing.
     */
    private void startValueAnimation(View view) {
        if (view!=null){
            adMainImage = (ImageView) view.findViewById(R.id.splash_ad_main_image);
            adIconImage = (ImageView) view.findViewById(R.id.splash_ad_icon);
        }
        if ((adMainImage==null)&&(adIconImage == null)){
            return;
        }
        if (mainImageAnimator==null){
            // The main image moves on the Y axis from -100 px to 0; for example, at 400 ms it sits
            // at -50 px.
            mainImageAnimator = ValueAnimator.ofFloat(-100.0f,0.0f);
        }
        mainImageAnimator.setInterpolator(new LinearInterpolator());
        mainImageAnimator.setTarget(adMainImage);
        mainImageAnimator.setDuration(800);
        mainImageAnimator.start();
        mainImageAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float currentY = (float) valueAnimator.getAnimatedValue();
                adMainImage.setTranslationY(currentY);
            }
        });

        if (iconAnimator==null){
            final Point start = new Point(0, 0);
            final Point end = new Point(300, 300);
            // The arguments are given as end then start, so the icon moves from offset (300, 300)
            // back to (0, 0), its laid-out position.
            iconAnimator = ValueAnimator.ofObject(new PointEvaluator(), end, start);
        }
        iconAnimator.setInterpolator(new LinearInterpolator());
        iconAnimator.setTarget(adIconImage);
        iconAnimator.setDuration(800);
        iconAnimator.start();
        iconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Point point = (Point)valueAnimator.getAnimatedValue();
                adIconImage.setTranslationX(point.getX());
                adIconImage.setTranslationY(point.getY());
            }
        });
    }
}
