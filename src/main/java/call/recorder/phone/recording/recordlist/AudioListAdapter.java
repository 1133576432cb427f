/*
 * Adapts a list of call recordings (Song objects) into rows of a sticky-header list, grouped under
 * one header per calendar day of each song's added date. setList fills the backing list.
 * updateSourcePlayStatue replaces it without redrawing. updateView rebinds a single on-screen row
 * in place, and all three feed getView. getView rebuilds every row from the song's flags:
 * expansion, playing state, local-file or download state, favorite, delete mode and enable state.
 * Row actions either post EventBus events for playback, seeking and page refresh, or update the
 * "Song" table through DaoUtil with a row selector chosen by isMergeFile, then post a refresh
 * event so the page reloads.
 */
package call.recorder.phone.recording.recordlist;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.crop.EditAudioActivity;
import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.entity.Song;
import call.recorder.phone.recording.player.PlayerController;
import call.recorder.phone.recording.utility.AppUtil;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.FileUtil;
import call.recorder.phone.recording.utility.IntentUtil;
import call.recorder.phone.recording.utility.PermissionHelper;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.Utils;
import call.recorder.phone.recording.utility.eventbus.AudioPlayEvent;
import call.recorder.phone.recording.utility.eventbus.MediaPlayerEvent;
import call.recorder.phone.recording.utility.eventbus.ProgressChangedEvent;
import call.recorder.phone.recording.utility.eventbus.RefreshPageDataEvent;
import call.recorder.phone.recording.view.CustomToastView;
import call.recorder.phone.recording.view.EditTextPreIme;
import call.recorder.phone.recording.view.stickylistheaders.StickyListHeadersAdapter;
import call.recorder.phone.recording.view.stickylistheaders.StickyListHeadersListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AudioListAdapter extends BaseAdapter implements SeekBar.OnSeekBarChangeListener, StickyListHeadersAdapter{

    /**
     * The host activity is the context for inflation, resources, dialogs, Glide requests and every
     * startActivity call made from row actions.
     */
    private Activity activity;
    /**
     * setList and updateSourcePlayStatue copy the caller's elements into this list rather than
     * keeping the caller's list, so later changes to that list itself do not reach the adapter,
     * though the Song objects are shared.
     */
    private List<Song> mSongList;
    private LayoutInflater mInflater;
    /**
     * Holder of the last row bound while its song had playingStatue 1 or 2; getView only assigns
     * it and does not reset it when a stopped song is bound.
     */
    private ViewHolder mPlayingViewHolder;
    /**
     * Cached copy of the "is_show_favorites_tips" preference, re-read on every favorite click
     * before deciding whether to show the one-time tip.
     */
    private boolean isShowFavoritesTips = true;

    public AudioListAdapter(Activity activity) {
        this.activity = activity;
        mSongList = new ArrayList<>();
        mInflater = LayoutInflater.from(activity);
    }

    public ViewHolder getCurPlayingViewHolder() {
        return mPlayingViewHolder;
    }

    /**
     * Replaces the whole backing list and calls notifyDataSetChanged so every visible row and
     * header is rebound; a null list leaves the adapter empty.
     */
    public void setList(List<Song> list) {
        if (mSongList == null) {
            mSongList = new ArrayList<>();
        }
        mSongList.clear();
        if (list != null) {
            mSongList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Same replacement as setList but without notifyDataSetChanged, so nothing is redrawn until
     * the caller rebinds rows itself, for example through updateView, or a later notification
     * arrives.
     */
    public void updateSourcePlayStatue(List<Song> tempList) {
        if (mSongList == null) {
            mSongList = new ArrayList<>();
        }
        mSongList.clear();
        if (tempList != null) {
            mSongList.addAll(tempList);
        }
    }

    public void updateView(int position, Song song, StickyListHeadersListView listView) {
        if(song == null){
            return;
        }

        int visibleItemFirst = listView.getFirstVisiblePosition();
        int visibleItemLast = listView.getLastVisiblePosition();

        // The backing list is updated before the visibility check, so a row that is off screen
        // still shows the new song when it next scrolls into view.
        updateChangedItemBean(position, song);

        // The visible positions count the list's header views (the ad container), so the song
        // index is shifted by the header count. Only rebind the row if it is currently on screen
        int listPosition = position + listView.getHeaderViewsCount();
        if (listPosition < visibleItemFirst || listPosition > visibleItemLast) {
            return;
        }

        // getListChildAt takes an index among the attached rows, not an adapter position, so
        // the offset from the first visible position maps one to the other; rebinding that
        // existing row through getView refreshes it in place without a full notifyDataSetChanged.
        View view = listView.getListChildAt(listPosition - visibleItemFirst);
        getView(position, view, listView);
    }

    /**
     * A position outside the list makes set throw; the exception is caught and printed and the
     * list stays unchanged.
     */
    private void updateChangedItemBean(int position, Song song) {
        if(song == null){
            return;
        }
        try {
            mSongList.set(position, song);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return mSongList != null ? mSongList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mSongList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids do not stay attached to a song when the list
        // is replaced or reordered.
        return position;
    }

    /**
     * Rows are recycled: when the list hands back an old view its ViewHolder is reused, so every
     * visual property and listener below is set on each call, otherwise state from the previously
     * shown song would carry over into this row.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_audio_list, parent, false);
            holder = new ViewHolder();
            holder.headImg = view.findViewById(R.id.head_img);
            holder.title = view.findViewById(R.id.title);
            holder.time = view.findViewById(R.id.time);
            holder.duration = view.findViewById(R.id.duration);
            holder.favorite = view.findViewById(R.id.favorite);
            holder.callInOut = view.findViewById(R.id.call_in_out);
            holder.note = view.findViewById(R.id.note_tv);
            holder.recordedChannel = view.findViewById(R.id.recorded_channel);
            holder.makeCallImg = view.findViewById(R.id.make_call_img);
            holder.fileSize = view.findViewById(R.id.tv_file_size);
            holder.topLayout = view.findViewById(R.id.rl_top);
            holder.mPlay = view.findViewById(R.id.playing_img);
            holder.downloadFailedImg = view.findViewById(R.id.download_failed_img);
            holder.downloadLoadingImg = view.findViewById(R.id.download_loading_img);
            holder.editNameImg= view.findViewById(R.id.edit_name_img);
            holder.divider= view.findViewById(R.id.divi);
            holder.expandLayout = view.findViewById(R.id.rl_expand);
            holder.mStartTime = view.findViewById(R.id.tv_start_time);
            holder.endTime = view.findViewById(R.id.tv_end_time);
            holder.mSeekBar = view.findViewById(R.id.seek_bar_controls);
            holder.cutView = view.findViewById(R.id.tv_cut);
            holder.shareView = view.findViewById(R.id.tv_share);
            holder.deleteView = view.findViewById(R.id.tv_delete);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Song song = mSongList.get(position);
        // The head image starts hidden on every bind; only the delete-mode branch further down
        // makes it visible again.
        holder.headImg.setVisibility(View.GONE);
        holder.divider.setVisibility(View.GONE);
        holder.editNameImg.setVisibility(View.VISIBLE);

        if(song.isExpand){
            holder.topLayout.setBackgroundColor(activity.getResources().getColor(R.color.grey));
        }else {
            holder.topLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_white));
        }

        holder.expandLayout.setVisibility(song.isExpand ? View.VISIBLE : View.GONE);
        holder.makeCallImg.setVisibility(View.GONE);

        // The seek bar works in whole seconds while durations are in milliseconds: a 95500 ms
        // recording gives a max of 95, while the end label is formatted from the full 95500.
        holder.mStartTime.setText(Utils.formatDuration(0));
        holder.endTime.setText(Utils.formatDuration(song.RecordingDuration));
        holder.mSeekBar.setMax(song.RecordingDuration / 1000);
        // The adapter itself is the one listener for every row's seek bar, so onProgressChanged
        // cannot tell rows apart; only the expanded row's bar is enabled.
        holder.mSeekBar.setOnSeekBarChangeListener(this);
        holder.downloadFailedImg.setClickable(false);
        holder.downloadFailedImg.setEnabled(false);
        holder.mSeekBar.setEnabled(song.isExpand);
        holder.mPlay.setClickable(song.isExpand);
        holder.mPlay.setEnabled(song.isExpand);

        if(song.isExpand){
            // The listener is attached only when expanded; a recycled collapsed row keeps whatever
            // listener it had, but the button was disabled above so it delivers no clicks.
            holder.mPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Playback is not started here: the event carries the song and this row's
                    // holder so its subscriber can drive the player and this row's controls.
                    AudioPlayEvent audioPlayEvent = new AudioPlayEvent();
                    audioPlayEvent.song = song;
                    audioPlayEvent.view = holder;
                    audioPlayEvent.isPause = true;
                    EventBus.getDefault().post(audioPlayEvent);
                    EventLogger.logEvent(activity, "recording_play_click");
                }
            });
        }

        // 1 = playing, 2 = paused
        if (song.playingStatue == 1 || song.playingStatue == 2) {
            // For the playing or paused song the bar and start label follow the shared player's
            // current position, e.g. 42300 ms gives progress 42 and a start label formatted from
            // 42300, so each rebind, including one from updateView, shows the latest position.
            PlayerController playerController = PlayerController.getInstance(activity);
            int position2 = playerController.getCurrentPosition();
            int seconds = position2 / 1000;
            holder.mSeekBar.setProgress(seconds);
            holder.mStartTime.setText(Utils.formatDuration(position2));

                // A paused song shows the play icon, a playing one the pause icon.
                holder.mPlay.setImageResource(song.playingStatue == 2 ? R.drawable.ic_grey_play : R.drawable.ic_grey_pause_circle);
            mPlayingViewHolder = holder;
        } else {
            // Any other status resets the button to play and the bar to zero.
            holder.mPlay.setImageResource(R.drawable.ic_grey_play);
            holder.mSeekBar.setProgress(0);
        }

        // The play button appears only when the local file exists; otherwise the row shows a
        // spinning loading icon when mLoadStatue is 1, or else the failed icon.
        if(!TextUtils.isEmpty(song.mUrl) && new File(song.mUrl).exists()) {
            holder.mPlay.setVisibility(View.VISIBLE);
            holder.downloadFailedImg.setVisibility(View.GONE);
            // clearAnimation is needed because a recycled view may still be running the spinner
            // started for another song.
            holder.downloadLoadingImg.clearAnimation();
            holder.downloadLoadingImg.setVisibility(View.GONE);
        }else {
            if(song.mLoadStatue == 1) {
                holder.mPlay.setVisibility(View.GONE);
                holder.downloadFailedImg.setVisibility(View.GONE);
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.download_loading_center_rotate_anim);
                holder.downloadLoadingImg.setAnimation(animation);
                holder.downloadLoadingImg.setVisibility(View.VISIBLE);
                holder.downloadLoadingImg.startAnimation(animation);
            } else {
                holder.mPlay.setVisibility(View.GONE);
                holder.downloadLoadingImg.clearAnimation();
                holder.downloadLoadingImg.setVisibility(View.GONE);
                // In delete mode the failed icon keeps its space in the layout but is hidden.
                holder.downloadFailedImg.setVisibility(song.mDelete ? View.INVISIBLE : View.VISIBLE);
            }
        }

        // Each listener captures this bind's song and is replaced on every rebind, so a recycled
        // row acts on the song it currently shows.
        holder.editNameImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doEditName(song);
            }
        });

        holder.cutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doCut(song);
            }
        });

        holder.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doShare(song);
                EventLogger.logEvent(activity, "recording_share_click");
            }
        });

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tip dialog is informational only: it appears while the preference is still
                // true (showFirstDeleteTips then stores false), and doDelete runs right after it
                // in the same click without waiting for the dialog.
                if (SharedPreferencesUtil.getBoolean("is_show_delete_dialog", true)) {
                    showFirstDeleteTips();
                }
                doDelete(song);
                EventLogger.logEvent(activity, "recording_delete_click");
            }
        });

        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between 0 and 1, changing the song in memory, the database through
                // doLike and the icon at once; any other status value changes nothing, yet the tip
                // check below still runs.
                if (song.mFavoriteStatus == 0) {
                    song.mFavoriteStatus = 1;
                    doLike(song, 1);
                    holder.favorite.setImageResource(R.drawable.ic_main_voice_faverite);
                    EventLogger.logEvent(activity, "list_add_favor");
                    EventLogger.logEvent(activity, "recording_favorite");

                } else if (song.mFavoriteStatus == 1) {
                    song.mFavoriteStatus = 0;
                    doLike(song, 0);
                    holder.favorite.setImageResource(R.drawable.ic_favorite_line_gray);
                    EventLogger.logEvent(activity, "list_remove_favor");
                }
                // The preference defaults to true and is set to false right after the first tip,
                // so the tip appears only once while the preference is kept.
                isShowFavoritesTips =  SharedPreferencesUtil.getBoolean("is_show_favorites_tips", true);
                if(isShowFavoritesTips) {
                    showFirstClickFavoriteTips();
                    SharedPreferencesUtil.putBoolean("is_show_favorites_tips", false);
                }
            }
        });
        // mIsEnable gates the call, favorite and rename buttons together.
        holder.makeCallImg.setClickable(song.mIsEnable);
        holder.makeCallImg.setEnabled(song.mIsEnable);
        holder.favorite.setClickable(song.mIsEnable);
        holder.favorite.setEnabled(song.mIsEnable);
        holder.editNameImg.setClickable(song.mIsEnable);
        holder.editNameImg.setEnabled(song.mIsEnable);

        holder.mSeekBar.clearFocus();
        if (!TextUtils.isEmpty(song.mAudioFileNote)) {
            holder.note.setVisibility(View.VISIBLE);
            holder.note.setText(song.mAudioFileNote);
        } else {
            holder.note.setText("");
            holder.note.setVisibility(View.GONE);
        }

        // The icon is set from the stored status on every bind so a recycled row shows this song's
        // own favorite state.
        holder.favorite.setImageResource(song.mFavoriteStatus == 1 ? R.drawable.ic_main_voice_faverite : R.drawable.ic_favorite_line_gray);
        holder.duration.setText("(" + Utils.formatDuration(song.RecordingDuration) + ")");
        holder.fileSize.setText(FileUtil.getFileSize(song.mSize));

        // Multiplying by the long literal 1000l does the scaling in long arithmetic; an added
        // value of 1500 becomes 1500000 before formatting.
        String audioDate = AppUtil.getDateString(song.mDateAdded * 1000l);

        holder.title.setText(song.mDisplayName);
        holder.time.setText(audioDate);

        // 1 = incoming, 0 = outgoing, 2 = missed
        if (song.mPhoneIsIncoming == 1) {
            holder.callInOut.setImageResource(R.drawable.ic_main_voice_callin);
        } else if (song.mPhoneIsIncoming == 0) {
            holder.callInOut.setImageResource(R.drawable.ic_main_voice_callout);
        } else if (song.mPhoneIsIncoming == 2){
            holder.callInOut.setImageResource(R.drawable.ic_record_small_red);
        } else {
            // Any status value other than 0, 1 or 2 falls back to the outgoing icon.
            holder.callInOut.setImageResource(R.drawable.ic_main_voice_callout);
        }
        // Clearing first cancels any Glide request still tied to this recycled view, so a late
        // photo for a previous song cannot overwrite what this bind sets.
        Glide.with(activity).clear(holder.headImg);
        // Delete mode takes precedence and is the only case that shows the head image; without a
        // photo id or without READ_CONTACTS the default image is set, and the contact photo is
        // loaded only when both are present.
        if (song.mDelete) {
            holder.headImg.setImageResource(R.drawable.ic_head_select);
            holder.headImg.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(song.mPhotoId)) {
            holder.headImg.setImageResource(R.drawable.ic_default_head_audio);
        } else if (!PermissionHelper.hasPermissions(activity.getApplicationContext(), Manifest.permission.READ_CONTACTS)) {
            holder.headImg.setImageResource(R.drawable.ic_default_head_audio);
        } else {
            try {
                // The image is loaded straight into the view, so a load still pending when the
                // view is recycled for another row is replaced by the new row's request.
                Glide.with(activity)
                        .load(song.mPhotoId)
                        .apply(new RequestOptions().centerCrop())
                        .into(holder.headImg);
            } catch (Exception e) {
                e.printStackTrace();
                holder.headImg.setImageResource(R.drawable.ic_default_head_audio);
            }
        }

        return view;
    }

    /**
     * The header text is the part of the formatted added date before the first space, or the
     * "today" string when that part equals the same part of AppUtil.getCurrentDate().
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.item_header_audio_list, parent, false);
            holder = new HeaderViewHolder();
            holder.date = convertView.findViewById(R.id.date);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        Song song = mSongList.get(position);
        String dateStr = AppUtil.getDateString(song.mDateAdded * 1000l);
        String[] dateTemp = dateStr.split(" ");
        dateStr = dateTemp[0];
        String[] strTemp = AppUtil.getCurrentDate().split(" ");
        String currentDate = strTemp[0];
        if(currentDate.equals(dateStr)) {
            holder.date.setText(activity.getString(R.string.today));
        } else {
            holder.date.setText(dateStr);
        }

        return convertView;
    }

    /**
     * Rows are grouped by calendar day: the date part before the first space is parsed with
     * yyyy-MM-dd and its epoch milliseconds become the id, so all songs added on the same day
     * share one id and therefore one header.
     */
    @Override
    public long getHeaderId(int position) {
        Song song = mSongList.get(position);
        String dateStr = AppUtil.getDateString(song.mDateAdded * 1000l);
        String[] dateTemp = dateStr.split(" ");
        dateStr = dateTemp[0];
        return AppUtil.getDate("yyyy-MM-dd", dateStr).getTime();
    }

    /**
     * Only user drags are forwarded, as whole seconds; the setProgress calls in getView report
     * fromUser false and so do not send the player back to the displayed position.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser) {
            ProgressChangedEvent progressChangedEvent = new ProgressChangedEvent();
            progressChangedEvent.progress = progress;
            EventBus.getDefault().post(progressChangedEvent);
        }
    }

    /**
     * Start and stop of tracking need no handling because each user change is already forwarded
     * from onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Empty numbers and the localized unknown placeholder are refused with a toast, then
     * CALL_PHONE permission is required before the call intent from IntentUtil is started.
     */
    private void takeCallBySystem(String number) {
        if (TextUtils.isEmpty(number)
                || TextUtils.equals(number, activity.getApplicationContext().getString(R.string.unknow))) {
            Toast.makeText(activity.getApplicationContext(), activity.getApplicationContext().getString(R.string.empty_tip),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!PermissionHelper.hasPermissions(activity.getApplicationContext(), Manifest.permission.CALL_PHONE)) {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.permission_no_call),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        activity.startActivity(IntentUtil.getCallIntent(number));
    }

    /**
     * Cutting needs the local file; without it the click does nothing. The song itself travels as
     * the "audio_file" extra, with "edit_mode_by_soundfile" set to false.
     */
    private void doCut(Song song) {
        if(TextUtils.isEmpty(song.mUrl) || !new File(song.mUrl).exists()) {
            return;
        }
        Intent intent = new Intent(activity, EditAudioActivity.class);
        intent.putExtra("audio_file", song);
        intent.putExtra("edit_mode_by_soundfile", false);
        activity.startActivity(intent);
    }


    private void doShare(Song song) {
        try {
            String strPath = song.mUrl;
            File file = new File(strPath);
            if(TextUtils.isEmpty(song.mUrl) || !new File(song.mUrl).exists()) {
                return;
            }
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            // From Android 7.0 a file URI may not be exposed to other apps, so a FileProvider
            // content URI with a temporary read grant is shared; getUriForFile throws when the
            // authority or path does not match a declared provider, which the catch below absorbs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(activity, "call.recorder.phone.recording.fileProvider", file);
                share.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                // Earlier versions accept a plain file URI.
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            share.setType("audio/*");
            activity.startActivity(Intent.createChooser(share, activity.getResources().getString(R.string.share_audio_file)));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Deletion is soft: matching rows are flagged is_recycle = 1 instead of being removed, and the
     * file on disk is not touched here.
     */
    private void doDelete(Song song) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_recycle", 1);

        String where = null;
        String[] whereValues = null;
        // Merged recordings are matched by either the call UUID or the recording URL, so every row
        // sharing one of those values is flagged together; other recordings are matched by their
        // file path.
        if (isMergeFile(song)) {
            where = "rec_uuid=? or rec_url=?";
            whereValues = new String[] { song.CallUUID, song.RecordingUrl };
        } else {
            where = "file_url=? ";
            whereValues = new String[] { song.mUrl };
        }

        boolean isSucceed = DaoUtil.update(activity.getApplicationContext(), "Song", contentValues, where, whereValues);

        // On success a MediaPlayerEvent is posted before the refresh event; a failed update posts
        // nothing.
        if (isSucceed) {
            EventBus.getDefault().post(new MediaPlayerEvent());
            EventBus.getDefault().post(new RefreshPageDataEvent());
            EventLogger.logEvent(activity, "deleted_recording");
        }
    }

    /**
     * Uses the same row selection as doDelete; the caller has already changed the in-memory song
     * and the icon, and only a successful update posts the refresh.
     */
    private void doLike(Song song, int status) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("favorite_status", status);
        String where = null;
        String[] whereValues = null;

        if (isMergeFile(song)) {
            where = "rec_uuid=? or rec_url=?";
            whereValues = new String[] { song.CallUUID, song.RecordingUrl };
        } else {
            where = "file_url=? ";
            whereValues = new String[] { song.mUrl };
        }

        boolean isSucceed = DaoUtil.update(activity.getApplicationContext(), "Song", contentValues, where, whereValues);

        if (isSucceed) {
            EventBus.getDefault().post(new RefreshPageDataEvent());
        }
    }

    static class HeaderViewHolder{
        TextView date;
    }

    /**
     * Caches one row's views in its tag; the public members are the playback controls, reachable
     * through holders handed out by AudioPlayEvent and getCurPlayingViewHolder.
     */
    public static class ViewHolder {
        ImageView headImg, favorite,
                callInOut, recordedChannel, makeCallImg, downloadFailedImg, downloadLoadingImg,editNameImg;
        TextView note, title, duration, time, fileSize;
        View topLayout , deleteView;

        public ImageView mPlay;
        View expandLayout;
        public TextView mStartTime, endTime;
        public AppCompatSeekBar mSeekBar;
        View cutView,shareView;
        View divider;
    }

    /**
     * A plain dialog closed by its OK text, with no other effect; the caller stores the preference
     * that stops it reappearing.
     */
    private void showFirstClickFavoriteTips() {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.first_click_favorite_tips, null);
        TextView okText = dialogView.findViewById(R.id.ok);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(dialogView).create();
        dialog.show();

        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Unlike the favorite tip, this dialog cannot be dismissed by touching outside it, and it
     * writes its own preference right after it is shown.
     */
    private void showFirstDeleteTips(){
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.delete_confirm_dialog, null);
        TextView okText = dialogView.findViewById(R.id.ok);
        final AlertDialog mAlertDialog = new AlertDialog.Builder(activity).setView(dialogView).create();
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        SharedPreferencesUtil.putBoolean("is_show_delete_dialog", false);
    }

    /**
     * Any exception while building or showing the rename dialog is caught and printed, so a
     * failure only means no dialog appears.
     */
    private void doEditName(final Song song) {
        try {
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.edit_number_dialog, null);
            final EditTextPreIme editNumber = dialogView.findViewById(R.id.edit_number);
            TextView titleName = dialogView.findViewById(R.id.title);
            titleName.setText(activity.getString(R.string.edit_name));
            TextView cancel = dialogView.findViewById(R.id.cancel);
            TextView save = dialogView.findViewById(R.id.save);
            final AlertDialog dialog = new AlertDialog.Builder(activity).setView(dialogView).create();
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtil.hideInputMethod(v);
                    dialog.dismiss();
                }
            });
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtil.hideInputMethod(v);
                    dialog.dismiss();
                    if (editNumber == null) {
                        return;
                    }
                    Editable editable = editNumber.getText();
                    if (editable == null) {
                        return;
                    }
                    String name = editable.toString();
                    // The dialog is already dismissed by this point, so an empty name only shows a
                    // toast and the user has to open the dialog again.
                    if (TextUtils.isEmpty(name)) {
                        CustomToastView.getInstance(activity).showToast(activity.getResources().getString(R.string.empty_tip));
                        return;
                    }
                    // The in-memory name changes before the update, and the rename event is logged
                    // whether or not the update succeeds; only a successful update posts the
                    // refresh.
                    song.mDisplayName = name;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("display_name", song.mDisplayName);
                    String where = null;
                    String[] whereValues = null;
                    if (isMergeFile(song)) {
                        where = "rec_uuid=? or rec_url=?";
                        whereValues = new String[] { song.CallUUID, song.RecordingUrl };
                    } else {
                        where = "file_url=? ";
                        whereValues = new String[] { song.mUrl };
                    }
                    boolean isSucceed = DaoUtil.update(activity, "Song", contentValues, where, whereValues);
                    EventLogger.logEvent(activity, "recording_renamed");
                    if (isSucceed) {
                        EventBus.getDefault().post(new RefreshPageDataEvent());
                    }
                }
            });
            editNumber.setText(song.mDisplayName);
            // Places the cursor after the current name, e.g. at 7 for "Call 12"; a null or empty
            // name gives 0.
            editNumber.setSelection(TextUtils.isEmpty(song.mDisplayName) ? 0 : song.mDisplayName.length());
            dialog.show();
            // Posted 200 ms after show() so the keyboard request runs once the dialog's input
            // field is on screen.
            editNumber.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtil.showInputMethod(editNumber);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A song counts as merged only when both RecordingUrl and CallUUID are non-empty; this decides
     * how doDelete, doLike and the rename select database rows.
     */
    private boolean isMergeFile(Song song) {
        return !TextUtils.isEmpty(song.RecordingUrl) && !TextUtils.isEmpty(song.CallUUID);
    }
}
