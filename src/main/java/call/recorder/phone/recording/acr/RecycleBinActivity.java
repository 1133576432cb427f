/*
 * Shows the songs that DaoUtil lists as being in the recycle bin and lets the user restore or
 * permanently delete several of them at once. The list view runs in modal multi-choice mode with
 * this activity as its listener. Every check change sets the Song's mDelete flag and adds it to or
 * removes it from mListDelete. The action mode menu then either restores the selection, by setting
 * is_recycle back to 0 and posting RefreshPageDataEvent, or deletes it after one or two dialogs by
 * removing each file and its Song row. mList, the adapter's list and mListDelete are shared by all
 * of these paths. Ending the action mode always clears the selection and resets every flag.
 */
package call.recorder.phone.recording.acr;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.eventbus.RefreshPageDataEvent;
import call.recorder.phone.recording.view.stickylistheaders.StickyListHeadersListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RecycleBinActivity extends AppCompatActivity
        implements AbsListView.MultiChoiceModeListener {

    private static final String TAG = "RecycleBinActivity";
    private StickyListHeadersListView mListView;
    private RecycleBinAdapter mAdapter;
    /**
     * The same list object is handed to the adapter. refreshData refills it in place instead of
     * replacing it.
     */
    private List<Song> mList;
    private Toolbar toolbar;
    /**
     * Songs currently selected. Anything that consumes this list must do so before
     * closeActionMode, because onDestroyActionMode clears it.
     */
    private List<Song> mListDelete = new ArrayList<>();
    /**
     * Kept from onCreateActionMode so the dialogs and restore can end the mode. It is set back to
     * null in onDestroyActionMode.
     */
    private ActionMode mActionMode;
    private Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyclebin_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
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
        // The bin contents are read once here. Later reloads come only through the adapter's
        // refreshData callback.
        mList = DaoUtil.getRecycleBinList(getApplicationContext());
        mListView = (StickyListHeadersListView) findViewById(R.id.recyclebin_listview);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListView.setMultiChoiceModeListener(this);
        mAdapter = new RecycleBinAdapter(this);
        mListView.setAdapter(mAdapter);
        mAdapter.setList(mList);
        mAdapter.notifyDataSetChanged();

        mAdapter.setRecycleBinAdapterListener(new RecycleBinAdapter.RecycleBinAdapterListener() {
            @Override
            public void refreshData() {
                // Drops any selection and refills mList in place, so the activity and the adapter
                // keep pointing at the same list.
                mListDelete.clear();
                if (mList != null) {
                    mList.clear();
                    mList.addAll(DaoUtil.getRecycleBinList(getApplicationContext()));
                    mAdapter.setList(mList);
                    mAdapter.notifyDataSetChanged();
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
        mListDelete.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties both lists and detaches the listeners so the list view and adapter stop calling
        // back into this activity.
        if(mList != null){
            mList.clear();
        }
        if(mListDelete != null){
            mListDelete.clear();
        }
        if(mListView != null){
            mListView.setOnItemClickListener(null);
            mListView.setMultiChoiceModeListener(null);
        }
        if(mAdapter != null){
            mAdapter.setRecycleBinAdapterListener(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The toolbar menu uses the same resource as the action mode but hides delete and restore.
        // Only select-all stays visible, and it is always shown as an action.
        getMenuInflater().inflate(R.menu.recyclebin_action_mode_delete, menu);

        MenuItem selectAllItem = menu.findItem(R.id.action_select_all);
        MenuItem returnItem = menu.findItem(R.id.action_return);
        MenuItem deleteItem = menu.findItem(R.id.action_delete);
        deleteItem.setVisible(false);
        returnItem.setVisible(false);
        MenuItemCompat.setShowAsAction(selectAllItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

        selectAllItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Acts as a toggle: if every row is checked it unchecks all of them, otherwise it
                // checks all of them.
                boolean allSelected = isAllItemSelected();
                selectAllItems(!allSelected);
                return true;
            }
        });

        return true;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // The selection is recorded on the Song itself. onDestroyActionMode and the cancel paths
        // reset it.
        Song tag = (Song) mAdapter.getItem(position);
        tag.mDelete = checked;

        mAdapter.notifyDataSetChanged();
        if (checked) {
            // The contains check stops the same song from being added twice when its row is
            // reported as checked again.
            if (!mListDelete.contains(tag))
                mListDelete.add(tag);
        } else {
            if (mListDelete.contains(tag)) {
                mListDelete.remove(tag);
            }
        }

        // The title shows selected over total, where the total is the size of mList. For example,
        // 2 selected out of 5 rows gives "2/5".
        int checkedItemCount = mList.size();
        mode.setTitle(mListDelete.size() + "/" + checkedItemCount);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mActionMode = mode;
        mode.getMenuInflater().inflate(R.menu.recyclebin_action_mode_delete, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Marks every song as not enabled while the action mode is open; onDestroyActionMode sets
        // them back to enabled. Returning false means the menu was not changed.
        refreshSongs(false);
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                // The tips dialog appears while this preference is true, which is also its value
                // when nothing is stored. The dialog's OK sets it to false, so later deletes go
                // straight to the confirmation dialog.
                boolean isToggleBool = SharedPreferencesUtil.getBoolean("bool_is_show_tips_recycle_bin", true);
                if (isToggleBool) {
                    deleteTipsDialog();
                }else {
                    deleteSelectItems();
                }
                break;
            case R.id.action_return:
                recoverySelectItems();
                break;
            case R.id.action_select_all:
                selectAllItems(!isAllItemSelected());
                break;
            default:
                break;
        }
        // Returns false for every item.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs however the action mode ends, including through closeActionMode, so it resets the
        // selection, the mDelete flags and the mIsEnable flags.
        if (!mListDelete.isEmpty()) {
            mListDelete.clear();
        }
        for (Song song : mList) {
            song.mDelete = false;
            song.mIsEnable = true;
        }
        mAdapter.setList(mList);
        mAdapter.notifyDataSetChanged();

        mActionMode = null;
    }

    /**
     * Order matters here. removeFromRecycleBin reads mListDelete, which closeActionMode would
     * clear through onDestroyActionMode, so the rows are restored first. The event is then posted
     * for other screens to reload.
     */
    private void recoverySelectItems() {
        if (!mListDelete.isEmpty()) {
            mList.removeAll(mListDelete);
            mAdapter.setList(mList);
            mAdapter.notifyDataSetChanged();
            removeFromRecycleBin();
            closeActionMode();
            EventBus.getDefault().post(new RefreshPageDataEvent());
            return;
        }

        // If nothing is selected, restore behaves like the select-all toggle.
        boolean allSelected = isAllItemSelected();
        selectAllItems(!allSelected);
    }

    /**
     * Sets mIsEnable on every song and hands the list back to the adapter, but does not call
     * notifyDataSetChanged. It does nothing when the list is null or empty.
     */
    private void refreshSongs(boolean isEnable) {
        if (mList != null && mList.size() > 0) {
            for (Song song : mList) {
                song.mIsEnable = isEnable;
            }
            mAdapter.setList(mList);
        }
    }

    /**
     * Only an OK button is wired. Tapping it records that the tip was seen, flags every selected
     * song for deletion, shows only the selected songs in the adapter, and then opens the
     * confirmation dialog.
     */
    private void deleteTipsDialog() {
        View dialogView = LayoutInflater.from(RecycleBinActivity.this).inflate(R.layout.delete_tip_recycle_bin_dialog, null);
        final TextView okView = (TextView) dialogView.findViewById(R.id.ok);
        final AlertDialog dialog = new AlertDialog.Builder(RecycleBinActivity.this)
                .setView(dialogView)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtil.putBoolean("bool_is_show_tips_recycle_bin", false);
                for (Song song : mListDelete) {
                    song.mDelete = true;
                }
                mAdapter.setList(mListDelete);
                mAdapter.notifyDataSetChanged();
                deleteSelectItems();
                dialog.dismiss();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    // Back clears the selection. Returning false leaves the normal back handling
                    // in place.
                    case KeyEvent.KEYCODE_BACK:
                        mListDelete.clear();
                        closeActionMode();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Confirmation dialog for permanent deletion. Touches outside it are ignored, so it closes
     * only through cancel, OK or back.
     */
    private void deleteSelectItems() {
        View dialogView = LayoutInflater.from(RecycleBinActivity.this).inflate(R.layout.delete_recyclebin_file_dialog, null);
        final TextView cancelView = (TextView) dialogView.findViewById(R.id.cancel);
        final TextView okView = (TextView) dialogView.findViewById(R.id.ok);
        final AlertDialog dialog = new AlertDialog.Builder(RecycleBinActivity.this)
                .setView(dialogView)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the selection and every mDelete flag. It also puts mList back into
                // the adapter, because the tips dialog may have swapped in mListDelete.
                mListDelete.clear();
                for (Song song : mList) {
                    song.mDelete = false;
                }
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();

                closeActionMode();
                dialog.dismiss();
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, OK does nothing and the dialog stays open.
                if (!mListDelete.isEmpty()) {
                    mList.removeAll(mListDelete);
                    mAdapter.setList(mList);
                    mAdapter.notifyDataSetChanged();

                    // removeFromDB runs before closeActionMode for the same reason as in restore:
                    // ending the mode would empty mListDelete.
                    removeFromDB();
                    closeActionMode();
                    dialog.dismiss();
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        mListDelete.clear();
                        for (Song song : mList) {
                            song.mDelete = false;
                        }
                        mAdapter.setList(mList);
                        mAdapter.notifyDataSetChanged();

                        closeActionMode();
                        dialog.dismiss();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * For each selected song, this deletes the file at mUrl without checking the result, then
     * deletes the Song row whose song_id matches. A failed row delete is only logged, and the loop
     * continues. The selection is cleared at the end.
     */
    private void removeFromDB() {
        if (!mListDelete.isEmpty()) {

            for (Song song : mListDelete) {
                File file = new File(song.mUrl);
                file.delete();
                boolean isSuc = DaoUtil.delete(getApplicationContext(), "Song", "song_id=?", new String[]{String.valueOf(song.mId)});
                if (isSuc) {
                    Log.d(TAG, "--delete success");
                } else {
                    Log.d(TAG, "--delete failure");
                }
            }
            mListDelete.clear();
        }
    }

    /**
     * Restores each selected song by setting is_recycle to 0 on its row, leaving both the file and
     * the row in place. The update result is not checked.
     */
    private void removeFromRecycleBin() {
        if (!mListDelete.isEmpty()) {

            for (Song song : mListDelete) {
                ContentValues values = new ContentValues();
                values.put("is_recycle", Integer.valueOf(0));
                DaoUtil.update(getApplicationContext(), "Song", values, "song_id=?", new String[]{String.valueOf(song.mId)});
            }
            mListDelete.clear();
        }
    }

    private void closeActionMode(){
        if(mActionMode != null){
            mActionMode.finish();
        }
    }

    private void selectAllItems(boolean checked) {
        for (int i = 0; i < mList.size(); i++) {
            mListView.setItemChecked(i, checked);
        }
    }

    /**
     * An empty list counts as all selected, since 0 equals 0. The select-all toggle then tries to
     * uncheck rows, and there are none to uncheck.
     */
    private boolean isAllItemSelected() {
        int checkedItemCount = mListView.getCheckedItemCount();
        return (checkedItemCount == mList.size()) ? true : false;
    }
}
