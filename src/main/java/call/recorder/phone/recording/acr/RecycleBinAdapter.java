/*
 * Binds recorded calls that sit in the recycle bin to a list with sticky day headers, and lets the
 * user restore or permanently delete each one. setList fills the adapter's own list; getView
 * renders each row and wires its two buttons, while getHeaderView and getHeaderId group rows by
 * calendar day. Restoring clears the row's is_recycle flag in the Song table. Deleting goes
 * through a confirmation dialog that removes the audio file and the database row. Both paths drop
 * the song from the shared list, redraw it and call the optional listener.
 */
package call.recorder.phone.recording.acr;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.entity.Song;
import call.recorder.phone.recording.utility.AppUtil;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.PermissionHelper;
import call.recorder.phone.recording.utility.eventbus.RefreshPageDataEvent;
import call.recorder.phone.recording.view.stickylistheaders.StickyListHeadersAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RecycleBinAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Activity mActivity;
    /**
     * Owned by the adapter: setList copies into it rather than keeping the caller's list, and both
     * button handlers remove from it directly.
     */
    private List<Song> mSongList;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Optional; when set, it is told to reload after every restore or confirmed delete attempt,
     * whether or not the database call succeeded.
     */
    RecycleBinAdapterListener listener;

    public void setRecycleBinAdapterListener(RecycleBinAdapterListener listener){
        this.listener = listener;
    }
    /**
     * Inflation and string lookups use the application context, while the activity is kept for the
     * permission check and for building the themed delete dialog.
     */
    public RecycleBinAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        mContext = this.mActivity.getApplicationContext();
        mSongList = new ArrayList<>();
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        if (mSongList != null) {
            return mSongList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return mSongList.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable once a restore or delete removes a
        // row.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder mHolder = null;
        // Standard holder pattern: views are looked up once per inflated row and cached in the
        // tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_recyclebin_list, viewGroup, false);
            mHolder = new ViewHolder();
            mHolder.headImg = (ImageView) convertView.findViewById(R.id.head_img);
            mHolder.title = (TextView) convertView.findViewById(R.id.title);
            mHolder.time = (TextView) convertView.findViewById(R.id.time);
            mHolder.duration = (TextView) convertView.findViewById(R.id.duration);
            mHolder.recovery = (ImageView) convertView.findViewById(R.id.iv_recovery);
            mHolder.callInOut = (ImageView) convertView.findViewById(R.id.call_in_out);
            mHolder.note = (TextView) convertView.findViewById(R.id.note_tv);
            mHolder.recordedChannel = (ImageView) convertView.findViewById(R.id.recorded_channel);
            mHolder.delete = (ImageView) convertView.findViewById(R.id.iv_delete);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        final Song song = mSongList.get(position);
        // Every value is set in both branches because a recycled row may still carry the state of
        // a different song.
        if (song.mIsEnable) {
            mHolder.delete.setClickable(true);
            mHolder.delete.setEnabled(true);
            mHolder.recovery.setClickable(true);
            mHolder.recovery.setEnabled(true);
        } else {
            mHolder.delete.setClickable(false);
            mHolder.delete.setEnabled(false);
            mHolder.recovery.setClickable(false);
            mHolder.recovery.setEnabled(false);
        }

        // A song marked for deletion shows the selection icon; every other song shows the default
        // audio icon.
        if (song.mDelete) {

            mHolder.headImg.setImageResource(R.drawable.ic_head_select);
        } else if (TextUtils.isEmpty(song.mPhotoId) || !PermissionHelper
                .hasPermissions(mActivity.getApplicationContext(), Manifest.permission.READ_CONTACTS)) {
            mHolder.headImg.setImageResource(R.drawable.ic_default_head_audio);
        } else {
            mHolder.headImg.setImageResource(R.drawable.ic_default_head_audio);
        }

        // mDateAdded is in seconds, hence the multiply by 1000; the formatted string is expected
        // to hold a day part and a time part separated by a space.
        String[] sCompleteDate = AppUtil.getDateString(song.mDateAdded * 1000L).split(" ");
        String sDate = sCompleteDate[0];
        String sSmallTime = sCompleteDate[1];
        mHolder.title.setText(song.mDisplayName);

        String[] sCurrentCompleteDate = AppUtil.getCurrentDate().split(" ");
        String sCurrentDate = sCurrentCompleteDate[0];

        // Relative text applies only to songs added today, e.g. one added 150 seconds ago gives
        // duration 150, minute 2, and the minutes-ago string with the clock time.
        if (sCurrentDate.equals(sDate)) {
            // seconds elapsed since the recording was added today
            long duration = (System.currentTimeMillis() - (song.mDateAdded * 1000L)) / 1000;
            if ((duration) < 60) {
                mHolder.time.setText(mContext.getString(R.string.desc_seconds_ago, String.valueOf(duration), sSmallTime));
            } else if (60 <= duration && duration < 60 * 60) {
                long minute = duration / 60;
                mHolder.time.setText(mContext.getString(R.string.desc_minutes_ago, String.valueOf(minute), sSmallTime));

            } else {
                long hour = duration / (60 * 60);
                mHolder.time.setText(mContext.getString(R.string.desc_hours_ago, String.valueOf(hour), sSmallTime));
            }

        } else {
            // Older songs show the full formatted date and time instead of a relative value.
            mHolder.time.setText(AppUtil.getDateString((song.mDateAdded) * 1000L));
        }
        // Only the value 1 counts as incoming; any other value shows the outgoing icon.
        if (song.mPhoneIsIncoming == 1) {
            mHolder.callInOut.setImageResource(R.drawable.ic_main_voice_callin);
        } else {
            mHolder.callInOut.setImageResource(R.drawable.ic_main_voice_callout);
        }
        mHolder.duration.setText("(" + AppUtil.formatDuration(song.RecordingDuration) + ")");

        // The note text is cleared as well as hidden so a recycled row cannot show a stale note.
        if (!TextUtils.isEmpty(song.mAudioFileNote)) {
            mHolder.note.setVisibility(View.VISIBLE);
            mHolder.note.setText(song.mAudioFileNote);
        } else {
            mHolder.note.setText("");
            mHolder.note.setVisibility(View.GONE);
        }

        mHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Songs without a file path are ignored; otherwise the mark is set before the
                // dialog opens, and the dialog's cancel paths clear it again.
                if (!TextUtils.isEmpty(song.mUrl)) {
                    song.mDelete = true;
                    deleteSelectItems(song);
                }
            }
        });

        mHolder.recovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(song.mUrl)) {

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("is_recycle", 0);
                    // Restoring only clears the recycle flag for this song_id; the file and row
                    // stay in place.
                    if (DaoUtil.update(mContext, "Song", contentValues, "song_id=?", new String[]{String.valueOf(song.mId)})) {

                        // The list is changed and the refresh event posted only when the update
                        // reports success.
                        if (mSongList.size() > 0) {
                            mSongList.remove(song);
                            notifyDataSetChanged();
                            EventBus.getDefault().post(new RefreshPageDataEvent());
                            EventLogger.logEvent(mContext,"retrive_done");
                        }
                    }
                    if(listener != null){
                        listener.refreshData();
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Caches one row's child views; recordedChannel is looked up but not otherwise set by this
     * adapter.
     */
    static class ViewHolder {
        ImageView headImg;
        TextView title;
        TextView time;
        TextView duration;
        TextView note;

        ImageView recovery;
        ImageView callInOut;
        ImageView recordedChannel;
        ImageView delete;
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup viewGroup) {
        HeaderViewHolder holder = null;

        if (view == null) {
            view = mInflater.inflate(R.layout.item_header_audio_list, viewGroup, false);
            holder = new HeaderViewHolder();
            holder.date = (TextView) view.findViewById(R.id.date);
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) view.getTag();
        }

        Song vodItem = null;
        // Each header is drawn from the song at its first position, so the day label comes from
        // that song's timestamp.
        vodItem = mSongList.get(position);

        String[] sCompleteDate = AppUtil.getDateString(vodItem.mDateAdded * 1000L).split(" ");
        String sDate = sCompleteDate[0];
        String[] sCurrentCompleteDate = AppUtil.getCurrentDate().split(" ");
        String sCurrentDate = sCurrentCompleteDate[0];

        // Compares only the day part of both formatted strings, so the time of day does not affect
        // the "today" label.
        if (sCurrentDate.equals(sDate)) {
            holder.date.setText(mContext.getString(R.string.today));
        } else {
            holder.date.setText(sDate);
        }

        return view;
    }

    @Override
    public long getHeaderId(int position) {
        Song vodItem = mSongList.get(position);

        String[] sCompleteDate = AppUtil.getDateString(vodItem.mDateAdded * 1000L).split(" ");
        String sDate = sCompleteDate[0];

        // Parses the day part as yyyy-MM-dd and returns its epoch milliseconds, so every song from
        // the same day gets the same header id and is grouped under one header.
        Date date = AppUtil.getDate("yyyy-MM-dd", sDate);

        return date.getTime();
    }

    static class HeaderViewHolder {
        TextView date;
    }

    /**
     * A null list is ignored and keeps the current rows; callers must call notifyDataSetChanged
     * themselves, because this method does not.
     */
    public void setList(List<Song> list) {

        if (list == null) {
            return;
        }

        mSongList.clear();
        mSongList.addAll(list);
    }


    /**
     * Shows a confirmation dialog for one song; both Cancel and the back key clear the mDelete
     * mark set by the row's delete button.
     */
    private void deleteSelectItems(final Song song) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.delete_recyclebin_file_dialog, null);
        TextView mCancelTextView = (TextView) view.findViewById(R.id.cancel);
        TextView mOkTextView = (TextView) view.findViewById(R.id.ok);
        final AlertDialog dialog = new AlertDialog.Builder(mActivity).setView(view).create();
        // Touching outside cannot dismiss the dialog; the back key cancels it and undoes the mark
        // as Cancel does, so the mDelete mark is always resolved.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                song.mDelete = false;
                notifyDataSetChanged();
            }
        });
        dialog.show();
        mCancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                song.mDelete = false;
                notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        mOkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result of the file delete is not checked, so the database row is removed
                // even if the file could not be deleted.
                File mediaFile = new File(song.mUrl);
                mediaFile.delete();
                // The row leaves the list only after the database delete succeeds, so a failed
                // delete keeps the song visible.
                if (DaoUtil.delete(mContext, "Song", "song_id=?", new String[]{String.valueOf(song.mId)})) {
                    if (!mSongList.isEmpty()) {
                        mSongList.remove(song);
                        notifyDataSetChanged();
                    }
                }
                if(listener != null){
                    listener.refreshData();
                }

                // Dismissing does not trigger the cancel listener, so the confirmed song keeps its
                // mDelete mark.
                dialog.dismiss();
            }
        });

    }

    /**
     * Implemented by the hosting screen to reload its data after a restore or delete.
     */
    public interface RecycleBinAdapterListener{
        void refreshData();
    }
}
