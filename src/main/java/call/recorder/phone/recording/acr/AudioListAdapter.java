/*
 * Backs a sticky-header list of call and voice recordings, with one row per Song and rows grouped
 * under a header for each calendar day. Each row shows the recording's metadata and has an inline
 * player that expands when the row is tapped. All rows share one PlayerController singleton.
 * mViewHolder remembers the row last passed to play(), and both dispatcher player events and a
 * one-second handler tick update only that row's seek bar, times and play icon. Callers fill the
 * list with setList(), refresh it with notifyDataSetChanged(), and must call unRegister() because
 * the constructor registers with the Dispatcher.
 */
package call.recorder.phone.recording.acr;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.crop.EditAudioActivity;
import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.entity.Song;
import call.recorder.phone.recording.player.Dispatcher;
import call.recorder.phone.recording.player.PlayerController;
import call.recorder.phone.recording.player.PlayerEventListener;
import call.recorder.phone.recording.utility.AppUtil;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.FileUtil;
import call.recorder.phone.recording.utility.IntentUtil;
import call.recorder.phone.recording.utility.PermissionHelper;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.eventbus.RefreshPageDataEvent;
import call.recorder.phone.recording.view.stickylistheaders.StickyListHeadersAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the list adapter, the header source for the sticky list, the seek bar listener shared by
 * every row, and a listener for player events from the Dispatcher.
 */
public class AudioListAdapter extends BaseAdapter implements SeekBar.OnSeekBarChangeListener,
    PlayerEventListener, StickyListHeadersAdapter {

  private static final String TAG = AudioListAdapter.class.getSimpleName();
  /**
   * The message code ResultHandler reacts to; each message runs updateStartTime(), which posts the
   * next one a second later while playback continues.
   */
  private static final int MSG_UPDATE_UI = 100;
  /**
   * Drives the progress tick; it is created after registerPlayEvent(), so the tick code checks it
   * for null.
   */
  private ResultHandler mHandler;
  private List<Song> mSongList;
  private Activity activity;
  private LayoutInflater mInflater;
  private PlayerController mPlayerController;
  private Dispatcher mDispatcher;
  /**
   * The holder of the row most recently passed to play(); it stays null until the first play, and
   * every progress and icon update goes through it.
   */
  private ViewHolder mViewHolder;
  private RecordItemListener mRecorditemlistener;
  /**
   * Only a cache; the favorite click reads the preference again before using it.
   */
  private boolean isShowFavoritesTips = true;

  /**
   * Player events can reach this adapter as soon as the constructor runs; the list stays empty
   * until setList() is called.
   */
  public AudioListAdapter(RecordItemListener listener, Activity activity) {
    mRecorditemlistener = listener;
    this.activity = activity;
    mSongList = new ArrayList<>();
    mInflater = LayoutInflater.from(activity);

    mPlayerController = PlayerController.getInstance(activity);
    mDispatcher = Dispatcher.getInstance();

    registerPlayEvent();

    mHandler = new ResultHandler(this);
  }

  @Override
  public int getCount() {
    // Never null after construction, so this returns 0 only for an empty list.
    return mSongList != null ? mSongList.size() : 0;
  }

  @Override
  public Object getItem(int i) {
    return mSongList.get(i);
  }

  @Override
  public long getItemId(int i) {
    // The position doubles as the id, so ids shift whenever setList() reorders or replaces rows.
    return i;
  }

  @Override
  public View getView(final int i, View view, ViewGroup viewGroup) {
    ViewHolder holder;
    if (view == null) {
      view = mInflater.inflate(R.layout.item_audio_list_cr, viewGroup, false);
      holder = new ViewHolder();
      holder.itemView = view.findViewById(R.id.item_view);
      holder.headImg = view.findViewById(R.id.head_img);
      holder.title = view.findViewById(R.id.title);
      holder.time = view.findViewById(R.id.time);
      holder.duration = view.findViewById(R.id.duration);
      holder.favorite = view.findViewById(R.id.favorite);
      holder.callInOut = view.findViewById(R.id.call_in_out);
      holder.noteText = view.findViewById(R.id.note_tv);
      holder.recordedChannel = view.findViewById(R.id.recorded_channel);
      holder.makeCallImg = view.findViewById(R.id.make_call_img);
      holder.fileSize = view.findViewById(R.id.tv_file_size);

      holder.playerContainer = view.findViewById(R.id.player_container);
      holder.playImg = view.findViewById(R.id.iv_play);
      holder.currentTime = view.findViewById(R.id.tv_current_time);
      holder.totalTime = view.findViewById(R.id.tv_total_time);
      holder.seekBar = view.findViewById(R.id.seek_bar_controls);
      holder.deleteBtn = view.findViewById(R.id.tv_delete_btn);
      holder.shareBtn = view.findViewById(R.id.tv_share_btn);
      holder.selectBox = view.findViewById(R.id.cb_selected);
      holder.editBtn = view.findViewById(R.id.tv_edit_btn);
      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }

    // Captured by the click listeners below, so they update this row's widgets and not whichever
    // holder mViewHolder refers to.
    final ViewHolder currentHolder = holder;
    final Song song = mSongList.get(i);

    // For a disabled song, the call and favorite icons stay visible but do not respond to taps.
    if (song.mIsEnable) {
      holder.makeCallImg.setClickable(true);
      holder.makeCallImg.setEnabled(true);
      holder.favorite.setClickable(true);
      holder.favorite.setEnabled(true);
    } else {
      holder.makeCallImg.setClickable(false);
      holder.makeCallImg.setEnabled(false);
      holder.favorite.setClickable(false);
      holder.favorite.setEnabled(false);
    }

    // mDateAdded holds seconds. The 1000L keeps the multiplication in long. The date string must
    // contain a space between date and time, or index [1] throws.
    String dateTime = AppUtil.getDateString(song.mDateAdded * 1000L);
    String datePart = dateTime.split(" ")[0];
    String timePart = dateTime.split(" ")[1];
    holder.title.setText(song.mDisplayName);
    String today = AppUtil.getCurrentDate().split(" ")[0];
    // Recordings from today show a relative age. For example, one added 90 seconds ago gives 90,
    // which falls in the minutes branch and shows 1, while one added 7300 seconds ago shows 2
    // hours. Older days show the full date and time.
    if (today.equals(datePart)) {
      long elapsedMs = System.currentTimeMillis() - song.mDateAdded * 1000L;
      long elapsedSeconds = elapsedMs / 1000L;
      if (elapsedSeconds < 60) {
        holder.time.setText(activity.getString(R.string.desc_seconds_ago, String.valueOf(elapsedSeconds), timePart));
      } else if (elapsedSeconds >= 60 && elapsedSeconds < 3600) {
        long minutes = elapsedSeconds / 60L;
        holder.time.setText(activity.getString(R.string.desc_minutes_ago, String.valueOf(minutes), timePart));
      } else {
        long hours = elapsedSeconds / 3600L;
        holder.time.setText(activity.getString(R.string.desc_hours_ago, String.valueOf(hours), timePart));
      }
    } else {
      holder.time.setText(dateTime);
    }

    // Values other than 0, 1 and 2 set no icon, so a recycled view keeps whatever icon it showed
    // before.
    if (song.mPhoneIsIncoming == 1) {
      holder.callInOut.setImageResource(R.drawable.ic_main_voice_callin);
    } else if (song.mPhoneIsIncoming == 0) {
      holder.callInOut.setImageResource(R.drawable.ic_main_voice_callout);
    } else if (song.mPhoneIsIncoming == 2) {
      holder.callInOut.setImageResource(R.drawable.ic_record_small_red);
    }
    // Channel 2 hides the call button here; the visibility block further down decides it again.
    if (song.mRecorderChannel == 0) {
      holder.recordedChannel.setVisibility(View.INVISIBLE);
      holder.makeCallImg.setImageResource(R.drawable.ic_dial_gray);
    } else if (song.mRecorderChannel == 1) {
      holder.recordedChannel.setVisibility(View.VISIBLE);
      holder.makeCallImg.setImageResource(R.drawable.ic_con_dialtorecord_gray);
    } else if (song.mRecorderChannel == 2) {
      holder.recordedChannel.setVisibility(View.INVISIBLE);
      holder.makeCallImg.setVisibility(View.GONE);
    }

    holder.makeCallImg.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EventLogger.logEvent(activity, "recording_list_call");
        takeCallBySystem(song.mPhoneNumber);
      }
    });

    // RecordingDuration is in milliseconds, the same unit updatePlayer() divides by 1000 for the
    // seek bar.
    holder.duration.setText("(" + AppUtil.formatDuration(song.RecordingDuration) + ")");

    if (!TextUtils.isEmpty(song.mAudioFileNote)) {
      holder.noteText.setVisibility(View.VISIBLE);
      holder.noteText.setText(song.mAudioFileNote);
    } else {
      holder.noteText.setText("");
      holder.noteText.setVisibility(View.GONE);
    }

    // These visibility settings run after the channel block above and override its makeCallImg
    // choice; the edited check below may override it again, so mIsEdited == 1 always hides the call
    // button.
    if (song.mRecorderChannel == 2) {
      holder.favorite.setVisibility(View.GONE);
      holder.makeCallImg.setVisibility(View.GONE);
    } else {
      holder.favorite.setVisibility(View.VISIBLE);
      holder.makeCallImg.setVisibility(View.VISIBLE);
    }

    if (song.mFavoriteStatus == 1) {
      holder.favorite.setImageResource(R.drawable.ic_main_voice_faverite);
    } else {
      holder.favorite.setImageResource(R.drawable.ic_favorite_line_gray);
    }
    if (song.mIsEdited == 1) {
      holder.makeCallImg.setVisibility(View.GONE);
    } else if (song.mRecorderChannel != 2) {
      holder.makeCallImg.setVisibility(View.VISIBLE);
    }

    holder.favorite.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The song object and the icon change first and the database second, so a failed doLike()
        // leaves the screen showing the new state. A status other than 0 or 1 changes nothing, but
        // the tips check still runs.
        if (song.mFavoriteStatus == 0) {
          song.mFavoriteStatus = 1;
          doLike(song, 1);
          currentHolder.favorite.setImageResource(R.drawable.ic_main_voice_faverite);
          EventLogger.logEvent(activity, "favorite_done");
        } else if (song.mFavoriteStatus == 1) {
          song.mFavoriteStatus = 0;
          doLike(song, 0);
          currentHolder.favorite.setImageResource(R.drawable.ic_favorite_line_gray);
        }

        // The tips dialog appears only on the first favorite click ever, because the flag is set
        // to false right after the dialog is shown.
        isShowFavoritesTips = SharedPreferencesUtil.getBoolean("is_show_favorites_tips", true);
        if (isShowFavoritesTips) {
          showFirstClickFavoriteTips();
          SharedPreferencesUtil.putBoolean("is_show_favorites_tips", false);
        }
      }
    });

    String recordingLength = FileUtil.getFileSize(song.mSize);
    holder.fileSize.setText(recordingLength);

    // isExpand decides whether the inline player and grey background show. The row click below
    // keeps at most one row expanded.
    if (((Song) getItem(i)).isExpand) {
      holder.playerContainer.setVisibility(View.VISIBLE);
      holder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.player_gray));
    } else {
      holder.playerContainer.setVisibility(View.GONE);
      holder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.color_white));
    }

    // The same listener instance serves every row; onProgressChanged ignores which bar fired and
    // acts on mViewHolder.
    holder.seekBar.setOnSeekBarChangeListener(this);

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Collapses every other row and then toggles this one. play() runs in both cases, so
        // tapping an expanded row that is playing collapses it and pauses playback.
        for (int x = 0; x < mSongList.size(); x++) {
          if (x != i) {
            ((Song) AudioListAdapter.this.getItem(x)).isExpand = false;
          }
        }
        Song song = (Song) AudioListAdapter.this.getItem(i);
        song.isExpand = song.isExpand ? false : true;
        AudioListAdapter.this.play(currentHolder, song);
        AudioListAdapter.this.notifyDataSetChanged();
      }
    });

    // isSelected has three states: 0 hides the checkbox, 1 shows it unchecked and 2 shows it
    // checked. Any other value leaves the recycled checkbox as it was.
    int checked = (((Song) getItem(i)).isSelected);
    if (checked == 0) {
      holder.selectBox.setVisibility(View.GONE);

    } else if (checked == 1) {
      holder.selectBox.setVisibility(View.VISIBLE);
      holder.selectBox.setChecked(false);
    } else if (checked == 2) {
      if (holder.selectBox.getVisibility() != View.VISIBLE) {
        holder.selectBox.setVisibility(View.VISIBLE);
      }
      holder.selectBox.setChecked(true);
    }
    holder.selectBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The adapter never changes isSelected itself; the listener owns the selection state and
        // must rebind the rows to show it.
        final int position = i;
        if (mRecorditemlistener != null) {
          mRecorditemlistener.onSelectClick(position);
        }
      }
    });
    // 开始播放
    holder.playImg.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Shares play() with the row click but leaves the row's expansion unchanged.
        Song song = (Song) AudioListAdapter.this.getItem(i);
        AudioListAdapter.this.play(currentHolder, song);
        EventLogger.logEvent(activity, "recording_click");
      }
    });
    // 调用编辑界面
    if (song.mIsCropEnable == 1) {
      holder.editBtn.setVisibility(View.VISIBLE);
    } else {
      holder.editBtn.setVisibility(View.GONE);
    }
    holder.editBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Song song = (Song) AudioListAdapter.this.getItem(i);
        // Returns silently when the path is empty or the file no longer exists on disk.
        if (null != song && !TextUtils.isEmpty(song.mUrl)) {
          File localFile = new File(song.mUrl);
          if (!localFile.exists()) {
            return;
          }
          Intent intent = new Intent(activity, EditAudioActivity.class);
          intent.putExtra("record_audio_obj", (Song) song);
          boolean ordEdit = false;
          // Passed as false for edits started from this list.
          intent.putExtra("edit_mode_by_sound_file", ordEdit);
          activity.startActivity(intent);
        }
      }

    });
    // 音频分享
    holder.shareBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        shareAudioFile((Song) AudioListAdapter.this.getItem(i), activity);
      }
    });
    // 删除音频
    holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        deleteAudioFile((Song) AudioListAdapter.this.getItem(i),activity);
      }
    });

    // mDelete only swaps the head image; it does not affect any click behavior.
    if (song.mDelete) {
      holder.headImg.setImageResource(R.drawable.ic_head_select);
    } else {
      holder.headImg.setImageResource(R.drawable.ic_default_head_audio);
    }

    return view;
  }


  @Override
  public View getHeaderView(int i, View view, ViewGroup viewGroup) {
     HeaderViewHolder holder;
     if (view == null) {
       view = mInflater.inflate(R.layout.item_header_audio_list, viewGroup, false);
       holder = new HeaderViewHolder();
       holder.dateText = view.findViewById(R.id.date);
       view.setTag(holder);
     } else {
       holder = (HeaderViewHolder) view.getTag();
     }

     long dateAdded = mSongList.get(i).mDateAdded * 1000L;
     String dateTime = AppUtil.getDateString(dateAdded);

     String datePart = dateTime.split(" ")[0];
     String today = AppUtil.getCurrentDate().split(" ")[0];
     if (today.equals(datePart)) {
       holder.dateText.setText(activity.getString(R.string.today));
     } else {
       holder.dateText.setText(datePart);
     }

     return view;
  }


  @Override
  public long getHeaderId(int i) {
    long dateAdded = mSongList.get(i).mDateAdded * 1000L;
    String dateTime = AppUtil.getDateString(dateAdded);
    String datePart = dateTime.split(" ")[0];
    return AppUtil.getDate("yyyy-MM-dd", datePart).getTime();
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (!fromUser) {
      return;
    }
    // Progress is in seconds and the player works in milliseconds: progress 75 seeks to 75000.
    long position = progress * 1000;
    mPlayerController.seek(position);
    if (mViewHolder != null) {
      int currentTime = (int) position;
      mViewHolder.currentTime.setText(AppUtil.formatDuration(currentTime));
      // Dragging to the last second while playback is stopped rewinds to 0 and resets the bar and
      // label.
      if (progress == mPlayerController.getDuration() / 1000
          && (!mPlayerController.isPlaying())) {
        mViewHolder.seekBar.setProgress(0);
        mPlayerController.seek(0L);
        mViewHolder.currentTime.setText(AppUtil.formatDuration(0));
      }
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void handlePlayerEvent(Message msg) {
    int event = msg.what;
    switch (event) {
      // These three codes only switch the current row's icon to the stop image.
      case 1004:
      case 1009:
      case 1010: {
        if (mViewHolder != null) {
          mViewHolder.playImg.setImageResource(R.drawable.ic_stop_black);
        }
      }
      break;
      case 1002: { //播放完成
        EventLogger.logEvent(activity, "recording_play_finish list");
        if (mViewHolder != null) {
          mViewHolder.playImg.setImageResource(R.drawable.ic_stop_black);
        }
        // After the rewind, a single UI update runs. The player is not playing at this point, so
        // updateStartTime() posts no next tick and the loop ends.
        mPlayerController.seek(0L);
        mHandler.sendEmptyMessage(MSG_UPDATE_UI);
      }
      break;
      case 1008: {
        // Starts the once-a-second progress loop, which keeps going for as long as isPlaying()
        // stays true.
        mHandler.sendEmptyMessage(MSG_UPDATE_UI);
        if (mViewHolder != null) {
          mViewHolder.playImg.setImageResource(R.drawable.ic_play_black);
        }
      }
      break;
    }
  }

  // 拨打电话
  private void takeCallBySystem(String phoneNumber) {
    // Numbers equal to the "unknown" string resource are rejected along with empty ones.
    if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.equals(phoneNumber, activity.getApplicationContext().getString(R.string.unknow))) {
      String CALL_PHONE = "android.permission.CALL_PHONE";
      // Checks the permission but does not request it; without it the user only sees a toast.
      if (PermissionHelper.hasPermissions(activity.getApplicationContext(), CALL_PHONE)) {
//call by system
        activity.startActivity(IntentUtil.getCallIntent(phoneNumber));
      } else {
        Toast.makeText(activity.getApplicationContext(),
            activity.getString(R.string.permission_no_call),
            Toast.LENGTH_SHORT).show();
        return;
      }
    } else {
      Toast.makeText(activity.getApplicationContext(),
          activity.getApplicationContext().getString(R.string.empty_tip), Toast.LENGTH_SHORT).show();
    }
  }


  /**
   * Caches the row's child views so a recycled view skips findViewById.
   */
  static class ViewHolder {
    RelativeLayout itemView;
    ImageView headImg;
    TextView title;
    TextView time;
    TextView duration;
    TextView noteText;
    TextView fileSize;
    ImageView favorite;
    ImageView callInOut;
    ImageView recordedChannel;
    ImageView makeCallImg;

    LinearLayout playerContainer;
    ImageView playImg;
    TextView currentTime;
    TextView totalTime;
    AppCompatSeekBar seekBar;
    TextView deleteBtn;
    TextView shareBtn;
    CheckBox selectBox;
    TextView editBtn;
  }

  static class HeaderViewHolder {
    TextView dateText;
  }

  /**
   * A null argument is ignored and the old rows stay. The elements are copied into the adapter's
   * own list, so later changes to the caller's list do not affect it. It does not call
   * notifyDataSetChanged().
   */
  public void setList(List<Song> listTypes) {
    if (listTypes == null) {
      return;
    }
    mSongList.clear();
    mSongList.addAll(listTypes);
  }


  /**
   * Static, with a weak reference, so pending delayed ticks do not keep the adapter alive; once
   * the adapter is collected, the messages are dropped. It runs on the looper of the thread that
   * built the adapter.
   */
  static class ResultHandler extends Handler {

    final WeakReference<AudioListAdapter> adapterRef;

    ResultHandler(AudioListAdapter adapter) {
      adapterRef = new WeakReference<>(adapter);
    }

    @Override
    public void handleMessage(Message msg) {
      AudioListAdapter adPlayImgter = adapterRef.get();
      if (adPlayImgter != null) {
        switch (msg.what) {
          case MSG_UPDATE_UI:
            adPlayImgter.updateStartTime();
            break;
        }
      }
    }
  }

  /**
   * Writes favorite_status for the row whose song_id matches. On success it posts
   * RefreshPageDataEvent so subscribers reload; a failure is only logged.
   */
  private void doLike(Song song, int status) {
    ContentValues values = new ContentValues();
    values.put("favorite_status", status);
    boolean isSuccess = DaoUtil.update(activity.getApplicationContext(), "Song", values, "song_id=?", new String[]{String.valueOf(song.mId)});
    if (isSuccess) {
      Log.d(TAG, "update favorite status success");
      EventBus.getDefault().post(new RefreshPageDataEvent());
    } else {
      Log.d(TAG, "update favorite status failure");
    }
  }

  private void showFirstClickFavoriteTips() {
    // Shown once from the favorite click; the dialog closes only through its OK view or the
    // dialog's default dismissal.
    View contentView = LayoutInflater.from(activity).inflate(R.layout.first_click_favorite_tips, null);
    TextView ok = contentView.findViewById(R.id.ok);
    final AlertDialog dialog = new AlertDialog.Builder(activity).setView(contentView).create();
    dialog.show();

    ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    });
  }

  /**
   * Lets the hosting screen own checkbox selection, receiving the clicked position.
   */
  interface RecordItemListener{
    void onSelectClick(int position);
  }

  private ViewHolder getViewHolder() {
    return mViewHolder;
  }

  /**
   * Syncs the active row with the player: a position of 83500 ms sets progress 83 and a label
   * formatted from 83500.
   */
  public void updateStartTime() {
    long position = mPlayerController.getCurrentPosition();
    int currentPosition = (int) (position / 1000);
    if (mViewHolder != null) {
      mViewHolder.seekBar.setProgress(currentPosition);
      mViewHolder.currentTime.setText(AppUtil.formatDuration((int) position ));
    }
    if ((mPlayerController.isPlaying()) && (mHandler != null)) {
      mHandler.sendEmptyMessageDelayed(MSG_UPDATE_UI, 1000L);
    }
  }

  /**
   * These codes must match the cases in handlePlayerEvent() and the removals in
   * unRegisterPlayEvent().
   */
  private void registerPlayEvent() {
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

  /**
   * Must be called when the adapter is discarded, since the Dispatcher keeps it registered
   * otherwise.
   */
  public void unRegister() {
    unRegisterPlayEvent();
  }

  /**
   * Tapping the song that is already loaded pauses it if playing, resumes it if paused, and
   * reopens it otherwise. A different song stops the current one before opening the new one. In
   * every case except pause, the target row's player widgets are reset.
   */
  private void play(ViewHolder holder, Song song) {
    if (mPlayerController == null) {
      return;
    }
    // Set before any branch runs, so even a pause moves progress updates to this row.
    mViewHolder = holder;
    Song currentSong = mPlayerController.getCurrSong();
    if (currentSong == null) {
      mPlayerController.open(song);
      updatePlayer(song);
    } else {
      boolean isSameAudio = isSameAudio(song, currentSong);
      if (isSameAudio) {
        if (mPlayerController.isPlaying()) {
          mPlayerController.pause();
        } else if (mPlayerController.isPause()) {
          mPlayerController.start();
          updatePlayer(song);
        } else {
          mPlayerController.open(song);
          updatePlayer(song);
        }
      } else {
        mPlayerController.stop();
        mPlayerController.open(song);
        updatePlayer(song);
      }
    }
  }

  /**
   * Relies on play() having set mViewHolder. A 125000 ms recording gives a seek bar max of 125 and
   * a total label formatted from 125000.
   */
  private void updatePlayer(Song song) {
    mViewHolder.seekBar.setMax(song.RecordingDuration / 1000);
    mViewHolder.totalTime.setText(AppUtil.formatDuration(song.RecordingDuration));
    mViewHolder.currentTime.setText(AppUtil.formatDuration(0));
    mViewHolder.seekBar.setProgress(0);
  }

  private boolean isSameAudio(Song newAudio, Song currentSong) {
    // Songs are compared only by database id, not by path.
    if (newAudio.mId == currentSong.mId) {
      return true;
    }
    return false;
  }

  /**
   * On Android N and later, the file is shared through a FileProvider content URI with read
   * permission granted, because plain file URIs are refused there. The authority string must match
   * the provider declared for the app. Any exception, such as a path the provider does not cover,
   * is only printed.
   */
  private void shareAudioFile(Song song, Context context) {
    try {
      String urlStr = song.mUrl;
      File audioFile = new File(urlStr);
      Intent shareIntent = new Intent();
      shareIntent.setAction(Intent.ACTION_SEND);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileProvider.getUriForFile(context, "call.recorder.phone.recording.fileProvider", audioFile);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
      } else {
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(audioFile));
      }
      shareIntent.setType("audio/*");
      String title = context.getResources().getString(R.string.share_audio_file);
      Intent chooseIntent = Intent.createChooser(shareIntent, title);
      context.startActivity(chooseIntent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Deleting only sets is_recycle to 1 in the database and leaves the file on disk. On success it
   * stops the shared player, whichever song it holds, and posts a refresh event.
   */
  private void deleteAudioFile(Song song, Context context) {
    boolean isShowDialog = SharedPreferencesUtil.getBoolean("is_show_delete_dialog", true);
    if (isShowDialog) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.delete_confirm_dialog, null);
        TextView ok = contentView.findViewById(R.id.ok);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(contentView).create();
        dialog.show();

        ok.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            song.mIsRecycle = 1;
            ContentValues values = new ContentValues();
            values.put("is_recycle", song.mIsRecycle);
            boolean isSuccess = DaoUtil.update(context, "Song", values, "song_id=?", new String[]{String.valueOf(song.mId)});
            if (isSuccess) {
              if (null != context) {
                PlayerController playerImg = PlayerController.getInstance(context);
                playerImg.stop(); // ! Stop the player when record deleted.
              }
              EventBus.getDefault().post(new RefreshPageDataEvent());
              EventLogger.logEvent(activity, "record_deleted");
            }
            dialog.dismiss();

          }
        });
        // The flag is cleared as soon as the dialog appears, so later deletions skip confirmation
        // even if this one was dismissed without pressing OK.
        SharedPreferencesUtil.putBoolean("is_show_delete_dialog", false);
      } else {
        // Same update as the confirm path, run straight away once the dialog has been shown
        // before.
        song.mIsRecycle = 1;
        ContentValues values = new ContentValues();
        values.put("is_recycle", song.mIsRecycle);
        boolean isSuccess = DaoUtil.update(context, "Song", values, "song_id=?", new String[]{String.valueOf(song.mId)});
        if (isSuccess) {
          if (null != context) {
            PlayerController playerImg = PlayerController.getInstance(context);
            playerImg.stop(); // ! Stop the player when record deleted.
          }
          EventBus.getDefault().post(new RefreshPageDataEvent());
          EventLogger.logEvent(activity, "record_deleted");
        }
      }
  }
}
