/*
 * Supplies the recycle-bin rows and their date headers to a StickyListHeadersListView. It keeps
 * its own list of the Song objects the activity passes in. Each row shows either a selection icon
 * or the contact photo, plus call direction, duration and an optional note. Two flags on each
 * Song, mIsEnable and mDelete, are set by the activity and control whether the buttons work and
 * which head icon shows. Each row's restore and delete buttons act on that one song straight
 * through DaoUtil, then call the listener so the activity reloads its own list from the database.
 */
package call.recorder.phone.recording.recordlist;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import call.recorder.phone.recording.utility.FileUtil;
import call.recorder.phone.recording.utility.PermissionHelper;
import call.recorder.phone.recording.utility.eventbus.RefreshPageDataEvent;
import call.recorder.phone.recording.view.stickylistheaders.StickyListHeadersAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RecycleBinAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Never null after construction. setList replaces its contents, and every position argument
     * indexes into it.
     */
    private List<Song> mSongList;
    private Activity mActivity;
    private LayoutInflater mInflater;
    /**
     * The application context is used for inflating rows and reading strings. Glide and the
     * dialogs use mActivity instead.
     */
    private Context mContext;

    /**
     * Set by the activity and cleared in its onDestroy, so every call is guarded by a null check.
     */
    RecycleBinAdapterListener listener;
    public void setRecycleBinAdapterListener(RecycleBinAdapterListener mListener) {
        this.listener = mListener;
    }

    public RecycleBinAdapter(Activity activity) {
        mActivity = activity;
        mContext = mActivity.getApplicationContext();
        mSongList = new ArrayList<>();
        mInflater = LayoutInflater.from(mContext);
    }
    /**
     * Cached in the row's tag, so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        ImageView headImage;
        TextView title;
        TextView time;
        TextView duration;
        TextView note;
        ImageView recoveryButton;
        ImageView callInOutIcon;
        ImageView channelIcon;
        ImageView deleteButton;
    }
    static class HeaderViewHolder {
        TextView date;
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
        // Uses the position as the id, so ids are not stable when rows are removed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_recyclebin_list, parent, false);
            holder = new ViewHolder();
            holder.headImage = (ImageView) convertView.findViewById(R.id.head_img);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.duration = (TextView) convertView.findViewById(R.id.duration);
            holder.recoveryButton = (ImageView) convertView.findViewById(R.id.iv_recovery);
            holder.callInOutIcon = (ImageView) convertView.findViewById(R.id.call_in_out);
            holder.note = (TextView) convertView.findViewById(R.id.note_tv);
            holder.channelIcon = (ImageView) convertView.findViewById(R.id.recorded_channel);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Song song = mSongList.get(position);

        // mIsEnable is false while the activity's action mode is up, which disables both per-row
        // buttons.
        if (song.mIsEnable) {
            holder.deleteButton.setClickable(true);
            holder.deleteButton.setEnabled(true);
            holder.recoveryButton.setClickable(true);
            holder.recoveryButton.setEnabled(true);
        } else {
            holder.deleteButton.setClickable(false);
            holder.deleteButton.setEnabled(false);
            holder.recoveryButton.setClickable(false);
            holder.recoveryButton.setEnabled(false);

        }
        // Head icon priority: the selected icon first, then the contact photo if there is a photo
        // id and READ_CONTACTS is granted, otherwise the default icon.
        Glide.with(mActivity).clear(holder.headImage);
        if (song.mDelete) {
            holder.headImage.setImageResource(R.drawable.ic_head_select);
        } else if (!TextUtils.isEmpty(song.mPhotoId)
                && PermissionHelper.hasPermissions(mActivity.getApplicationContext(), Manifest.permission.READ_CONTACTS)) {
            try {
                // Glide loads asynchronously and sets the image when it is ready. A synchronous
                // exception here falls back to the default icon.
                Glide.with(mActivity).load(song.mPhotoId)
                        .apply(new RequestOptions().centerCrop())
                        .into(holder.headImage);
            } catch (Exception e) {
                e.printStackTrace();
                holder.headImage.setImageResource(R.drawable.ic_default_head_audio);
            }
        } else {
            holder.headImage.setImageResource(R.drawable.ic_default_head_audio);
        }
        // mDateAdded is in seconds. Multiplying by 1000L turns it into milliseconds in long
        // arithmetic, so large values do not overflow int.
        String dateString = AppUtil.getDateString(song.mDateAdded * 1000L);
        holder.title.setText(song.mDisplayName);

        holder.time.setText(dateString);
        // Only the value 1 shows the incoming icon; any other value shows outgoing.
        if (song.mPhoneIsIncoming == 1) {
            holder.callInOutIcon.setImageResource(R.drawable.ic_main_voice_callin);
        } else {
            holder.callInOutIcon.setImageResource(R.drawable.ic_main_voice_callout);
        }
        holder.duration.setText("(" + AppUtil.formatDuration(song.RecordingDuration) + ")");
        if (!TextUtils.isEmpty(song.mAudioFileNote)) {
            holder.note.setVisibility(View.VISIBLE);
            holder.note.setText(song.mAudioFileNote);
        } else {
            // Clears the text and hides the view, so a recycled row never shows the previous
            // song's note.
            holder.note.setText("");
            holder.note.setVisibility(View.GONE);
        }

        //删除单个文件
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(mContext,"rc_recording_delete ");
                // Shows the selected icon on this row while the confirmation is open. Cancel
                // resets it.
                song.mDelete = true;
                deleteSelectItems(song);
            }
        });

        //恢复单个文件
        holder.recoveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(mContext,"rc_recording_back ");
                // Restores one song using the same row matching as the activity. The row leaves
                // this list and RefreshPageDataEvent is posted only if the update reports success.
                // refreshData runs either way and reloads the activity's list from the database.
                ContentValues values = new ContentValues();
                values.put("is_recycle", 0);
                String where;
                String[] whereArgs;
                if (isMergeFile(song)) {
                    where = "rec_uuid=? or rec_url=?";
                    whereArgs = new String[]{song.CallUUID, song.RecordingUrl};
                } else {
                    where = "file_url=? ";
                    whereArgs = new String[]{song.mUrl};
                }
                if (DaoUtil.update(mActivity, "Song",
                        values, where, whereArgs) && mSongList.size() > 0) {
                    mSongList.remove(song);
                    notifyDataSetChanged();
                    EventBus.getDefault().post(new RefreshPageDataEvent());
                }

                if (listener != null) {
                    listener.refreshData();
                }
            }
        });
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.item_header_audio_list, parent, false);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        String songDate = AppUtil.getDateString(mSongList.get(position).mDateAdded * 1000L);
        String[] songDateParts = songDate.split(" ");
        String currentDate = AppUtil.getCurrentDate();
        String[] date = currentDate.split(" ");
        if (date[0].equals(songDateParts[0])) {
            holder.date.setText(mContext.getString(R.string.today));
        } else {
            holder.date.setText(songDateParts[0]);
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        String songDate = AppUtil.getDateString(mSongList.get(position).mDateAdded * 1000L);
        String[] songDateParts = songDate.split(" ");
        Date date = AppUtil.getDate("yyyy-MM-dd", songDateParts[0]);
        return date.getTime();
    }

    /**
     * A null list is ignored and the current rows stay. The references are copied, so later
     * changes to the caller's list show here only after the next setList.
     */
    public void setList(List<Song> list) {
        if (list == null) {
            return;
        }
        mSongList.clear();
        mSongList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Confirmation for deleting one song. OK deletes the file first, then the rows; merge
     * recordings are also removed from OnLineAudioListManager. The song leaves the list only when
     * the database delete reports success.
     */
    private void deleteSelectItems(Song song) {
        View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.delete_recyclebin_file_dialog, null);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        TextView delete = (TextView) dialogView.findViewById(R.id.ok);
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setView(dialogView)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                song.mDelete = false;
                notifyDataSetChanged();
            }
        });
        dialog.show();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                song.mDelete = false;
                notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtil.deleteFile(song.mUrl);
                String where;
                String[] whereArgs;
                if (isMergeFile(song)) {
                    OnLineAudioListManager.getInstance(mActivity).deleteOnlineAudio(song.CallUUID);
                    where = "rec_uuid=? or rec_url=?";
                    whereArgs = new String[]{song.CallUUID, song.RecordingUrl};
                } else {
                    where = "file_url=? ";
                    whereArgs = new String[]{song.mUrl};
                }
                if (DaoUtil.delete(mActivity, "Song", where, whereArgs) && !mSongList.isEmpty()) {
                    mSongList.remove(song);
                    notifyDataSetChanged();
                }

                if (listener != null) {
                    listener.refreshData();
                }
                dialog.dismiss();
            }
        });
    }

    private boolean isMergeFile(Song s) {
        return !TextUtils.isEmpty(s.RecordingUrl) && !TextUtils.isEmpty(s.CallUUID);
    }

    /**
     * Single callback, fired after a row-level restore or delete, so the owner can reload its
     * data.
     */
    public interface RecycleBinAdapterListener {
        void refreshData();

    }
}
