/*
 * Shows the recordings whose rows are marked as recycled in a sticky-header list, and lets the
 * user either restore them or delete them for good. A long press starts a modal multi-choice
 * action mode. The list view's check callbacks keep mListDelete, the selected songs, in step with
 * the checked rows. Restore writes is_recycle = 0 to each selected row and posts
 * RefreshPageDataEvent. Delete removes each audio file and its database rows after a confirmation
 * dialog. mList holds the same Song objects the adapter shows, so flags set here change how rows
 * are drawn, and ending the action mode always clears the selection and the flags.
 */
package call.recorder.phone.recording.recordlist;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.entity.Song;
import call.recorder.phone.recording.utility.FileUtil;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.eventbus.RefreshPageDataEvent;
import call.recorder.phone.recording.view.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RecycleBinActivity extends AppCompatActivity implements AbsListView.MultiChoiceModeListener {


    private static final String TAG = "RecycleBinActivity";
    private StickyListHeadersListView mListView;
    private RecycleBinAdapter mAdapter;
    /**
     * Rows currently in the bin. setList copies these references into the adapter in the same
     * order, so index i here is list position i for setItemChecked and getItem.
     */
    private List<Song> mList;
    /**
     * Songs checked in the current action mode, with no duplicates because of the contains checks.
     * Restore and delete both act on this list, so each must read it before the action mode is
     * closed, since closing clears it.
     */
    private List<Song> mListDelete = new ArrayList<>();
    private Toolbar toolbar;
    private Context mContext;
    /**
     * Set in onCreateActionMode and reset to null in onDestroyActionMode, so closeActionMode does
     * nothing when no mode is active.
     */
    private ActionMode mActionMode;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyclebin_layout);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.recycle_tool_bar_title);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mContext = getApplicationContext();
        // One database read at start. The adapter gets a copy of the list, but the Song objects
        // inside are shared.
        mList = DaoUtil.getRecycleBinList(getApplicationContext());
        mListView = findViewById(R.id.recyclebin_listview);
        // In modal mode, a long press or a programmatic check starts the action mode, and every
        // later check change goes to onItemCheckedStateChanged.
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListView.setMultiChoiceModeListener(this);
        mAdapter = new RecycleBinAdapter(this);
        mListView.setAdapter(mAdapter);
        mAdapter.setList(mList);

        // Called by the adapter after a single-row restore or delete. It refills mList in place
        // from the database, so the field keeps the same list object, and it drops any stale
        // selection so positions line up again.
        mAdapter.setRecycleBinAdapterListener(new RecycleBinAdapter.RecycleBinAdapterListener() {
            @Override
            public void refreshData() {
                mListDelete.clear();
                if (mList != null) {
                    mList.clear();
                    mList.addAll(DaoUtil.getRecycleBinList(getApplicationContext()));
                    mAdapter.setList(mList);
                }
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Drops any pending selection once the back press has been handled.
        mListDelete.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties both lists and detaches the listeners, so the list view and adapter keep no
        // callbacks into this finished activity.
        if (mList != null) {
            mList.clear();
        }
        if (mListDelete != null) {
            mListDelete.clear();
        }
        if (mListView != null) {
            mListView.setOnItemClickListener(null);
            mListView.setMultiChoiceModeListener(null);
        }
        if (mAdapter != null) {
            mAdapter.setRecycleBinAdapterListener(null);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the action-mode menu for the toolbar but hides restore and delete, leaving
        // select-all always visible. Outside the action mode it can only toggle the selection.
        getMenuInflater().inflate(R.menu.recyclebin_action_mode_delete, menu);
        MenuItem selectAll = menu.findItem(R.id.action_select_all);
        MenuItem recovery = menu.findItem(R.id.action_return);
        MenuItem delete = menu.findItem(R.id.action_delete);
        delete.setVisible(false);
        recovery.setVisible(false);
        MenuItemCompat.setShowAsAction(selectAll, MenuItem.SHOW_AS_ACTION_ALWAYS);
        selectAll.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Toggles the selection: if every row is checked, all are unchecked, otherwise all
                // are checked. For example, with 3 of 5 rows checked, selectAllItems(true) checks
                // all 5 and starts the action mode.
                boolean isAllItemSelected = isAllItemSelected();
                selectAllItems(!isAllItemSelected);
                return true;
            }
        });
        return true;
    }


    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // The Song object is shared with mList, so setting mDelete here makes the adapter draw
        // this row with the selected head icon.
        Song song = (Song) mAdapter.getItem(position);
        song.mDelete = checked;
        mAdapter.notifyDataSetChanged();
        if (checked) {
            if (!mListDelete.contains(song)) {
                mListDelete.add(song);
            }
        } else {
            if (mListDelete.contains(song)) {
                mListDelete.remove(song);
            }
        }
        int count = mList.size();
        // The title shows selected over total, for example "2/7" when two of seven rows are
        // checked.
        mode.setTitle(mListDelete.size() + "/" + count);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu item) {
        mActionMode = mode;
        // Inflates the full menu, with restore, delete and select-all, into the mode. Returning
        // true lets the mode start.
        mActionMode.getMenuInflater().inflate(R.menu.recyclebin_action_mode_delete, item);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Disables every row's own restore and delete buttons while the multi-select mode is up,
        // and onDestroyActionMode turns them back on. Returning false tells the framework the menu
        // was not changed.
        refreshSongs(false);
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                // The tips dialog appears until its OK button stores false under this key (the
                // default is true). After that, delete goes straight to the confirmation dialog.
                if (SharedPreferencesUtil.getBoolean("bool_is_show_tips_recycle_bin", true)) {
                    deleteTipsDialog();
                } else {
                    deleteSelectItems();
                }
                break;
            case R.id.action_return:
                recoverySelectItems();
                break;
            case R.id.action_select_all:
                boolean isAllItemSelected = isAllItemSelected();
                selectAllItems(!isAllItemSelected);
                break;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs however the mode ends: back, restore, delete, cancel, or unchecking everything. It
        // resets selection, mDelete and mIsEnable on every song and pushes mList back so all rows
        // redraw.
        if (!mListDelete.isEmpty()) {
            mListDelete.clear();
        }
        for (Song song : mList) {
            song.mDelete = false;
            song.mIsEnable = true;
        }
        mAdapter.setList(mList);
        mActionMode = null;
    }

    private void recoverySelectItems() {
        // Hides the rows first, then updates the database. removeFromRecycleBin must run before
        // closeActionMode, because ending the mode clears mListDelete. With nothing selected, the
        // button acts as select-all instead.
        if (!mListDelete.isEmpty()) {
            mList.removeAll(mListDelete);
            mAdapter.setList(mList);
            removeFromRecycleBin();
            closeActionMode();
            EventBus.getDefault().post(new RefreshPageDataEvent());
            return;
        }
        boolean isAllItemSelected = isAllItemSelected();
        selectAllItems(!isAllItemSelected);
    }

    /**
     * Sets mIsEnable on every song, which the adapter uses to enable or disable the per-row
     * buttons. A null or empty list is left alone.
     */
    private void refreshSongs(boolean enable) {
        if (mList != null && mList.size() > 0) {
            for (Song song : mList) {
                song.mIsEnable = enable;
            }
            mAdapter.setList(mList);
        }
    }

    /**
     * One-time notice shown before the first bulk delete. Back clears the selection, and returning
     * false still lets the dialog close as usual.
     */
    private void deleteTipsDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.delete_tip_recycle_bin_dialog, null);
        TextView ok = (TextView) dialogView.findViewById(R.id.ok);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtil.putBoolean("bool_is_show_tips_recycle_bin", false);

                for (Song song : mListDelete) {
                    song.mDelete = true;
                }
                // While the confirmation below is open, the adapter shows only the selected songs,
                // drawn with the selected icon.
                mAdapter.setList(mListDelete);
                deleteSelectItems();
                dialog.dismiss();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mListDelete.clear();
                    closeActionMode();
                }
                return false;
            }
        });
    }

    /**
     * Confirmation for the bulk delete. Cancel and back both undo the selection, restore the full
     * list and end the mode. OK acts only when something is selected; otherwise the dialog stays
     * open.
     */
    private void deleteSelectItems() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.delete_recyclebin_file_dialog, null);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        TextView delete = (TextView) dialogView.findViewById(R.id.ok);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListDelete.clear();
                for (Song song : mList) {
                    song.mDelete = false;
                }
                mAdapter.setList(mList);
                closeActionMode();
                dialog.dismiss();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mListDelete.isEmpty()) {
                    // Rows leave the view before removeFromDB reads mListDelete, and that read
                    // comes before closeActionMode would clear it.
                    mList.removeAll(mListDelete);
                    mAdapter.setList(mList);

                    removeFromDB();
                    closeActionMode();
                    dialog.dismiss();
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mListDelete.clear();
                    for (Song song : mList) {
                        song.mDelete = false;
                    }
                    mAdapter.setList(mList);
                    closeActionMode();
                    dialog.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * For each selected song, deletes the audio file at mUrl, then its rows. Merge recordings,
     * which have both RecordingUrl and CallUUID, are also removed from OnLineAudioListManager and
     * matched by uuid or url, so one song can remove several rows. Other songs match on file_url
     * only.
     */
    private void removeFromDB() {
        if (!mListDelete.isEmpty()) {
            for (Song s : mListDelete) {
                FileUtil.deleteFile(s.mUrl);
                String where;
                String[] whereArgs;
                if (isMergeFile(s)) {
                    OnLineAudioListManager.getInstance(getApplicationContext()).deleteOnlineAudio(s.CallUUID);
                    where = "rec_uuid=? or rec_url=?";
                    whereArgs = new String[]{s.CallUUID, s.RecordingUrl};
                } else {
                    where = "file_url=? ";
                    whereArgs = new String[]{s.mUrl};
                }
                DaoUtil.delete(getApplicationContext(), "Song", where, whereArgs);
            }
            mListDelete.clear();
        }
    }

    /**
     * Uses the same row matching as removeFromDB, but sets is_recycle to 0 instead of deleting, so
     * the files stay on disk.
     */
    private void removeFromRecycleBin() {
        if (!mListDelete.isEmpty()) {
            for (Song s : mListDelete) {
                ContentValues values = new ContentValues();
                values.put("is_recycle", 0);
                String where;
                String[] whereArgs;
                if (isMergeFile(s)) {
                    where = "rec_uuid=? or rec_url=?";
                    whereArgs = new String[]{s.CallUUID, s.RecordingUrl};
                } else {
                    where = "file_url=? ";
                    whereArgs = new String[]{s.mUrl};
                }
                DaoUtil.update(getApplicationContext(), "Song", values, where, whereArgs);
            }
            mListDelete.clear();
        }
    }

    private void closeActionMode() {
        if (mActionMode != null) {
            // Finishing the mode triggers onDestroyActionMode, which does the shared cleanup.
            mActionMode.finish();
        }
    }


    /**
     * Each setItemChecked call is reported to onItemCheckedStateChanged, so mListDelete and the
     * title update row by row.
     */
    private void selectAllItems(boolean select) {
        for (int i = 0; i < mList.size(); i++) {
            mListView.setItemChecked(i, select);
        }
    }

    private boolean isAllItemSelected() {
        // With an empty list this is 0 == 0, true, so select-all tries to uncheck and nothing
        // changes.
        return mListView.getCheckedItemCount() == mList.size();
    }

    private boolean isMergeFile(Song s) {
        // A song counts as a merge recording only when both RecordingUrl and CallUUID are
        // non-empty; any other song is matched by its file path.
        return !TextUtils.isEmpty(s.RecordingUrl) && !TextUtils.isEmpty(s.CallUUID);
    }
}
