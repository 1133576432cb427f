/*
 * Lets the user browse folders, starting at the current recording save folder, and pick one as the
 * new save location. initData refills the shared mList with only the sub-directories of
 * currentDirectory. The ShowFileAdapter built in init shows that same list, so every navigation
 * step rewrites mList, updates the path label and then notifies the adapter. Tapping a row goes
 * into that folder, the up control climbs to the parent, and the new-folder dialog creates a
 * folder and enters it. Confirming stores the path in preferences and points the call recorder's
 * storage and log locations at it before closing.
 */
package call.recorder.phone.recording.acr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.acr.recorder.RecorderManager;
import call.recorder.phone.recording.entity.FileInfo;
import call.recorder.phone.recording.utility.FileUtil;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileManagerSDActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static String TAG = FileManagerSDActivity.class.getSimpleName();
    /**
     * Absolute path at which upOneLevel stops climbing, in addition to stopping when a directory
     * has no parent.
     */
    private static String mRootPath = "/";
    private ListView listView;
    /**
     * Backing list shared with mAdapter; it is cleared and refilled in place so the adapter keeps
     * pointing at the same object.
     */
    private List<FileInfo> mList = new ArrayList<>();
    /**
     * Directory currently shown; the confirm button saves it and new folders are created inside
     * it.
     */
    private File currentDirectory;
    private TextView mTextView;
    private ShowFileAdapter mAdapter;
    private Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_manager_layout);
        mContext = this.getApplicationContext();
        String rootPath = FileUtil.getSaveFilePath(mContext);
        Log.d(TAG, "onCreate() : " + rootPath);
        currentDirectory = new File(rootPath);
        // initData must run before init so the adapter created in init wraps an already filled
        // list; init also reads currentDirectory for the path label.
        initData(currentDirectory);// initialization list
        init();// initialization UI

    }

    /**
     * initialization UI
     */
    private void init() {
        findViewById(R.id.back_up).setOnClickListener(this);
        findViewById(R.id.back_title).setOnClickListener(this);
        findViewById(R.id.confirm_file).setOnClickListener(this);
        findViewById(R.id.newfile).setOnClickListener(this);
        mTextView = (TextView) this.findViewById(R.id.audio_file_path);
        mTextView.setText(currentDirectory.getAbsolutePath());
        Log.d(TAG, "root : " + currentDirectory.getAbsolutePath());
        listView = (ListView) this.findViewById(R.id.show_file_list);
        mAdapter = new ShowFileAdapter(mContext, mList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Fills the list with the sub-directories of the given directory.
     */
    private void initData(File file) {
        mList.clear();
        // listFiles returns null when the path is not a readable directory, which leaves the list
        // empty instead of failing.
        File[] files = file.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // Everything that is not a regular file is kept, so plain files never appear and
                // only folders can be chosen.
                if (!files[i].isFile()) {
                    FileInfo info = new FileInfo();
                    info.setFileName(files[i].getName());
                    info.setFilePath(files[i].getAbsolutePath());
                    mList.add(info);
                }
            }
        }
    }

    /**
     * implements view return to upper level
     */
    private void upOneLevel() {
        // Climbs only when a parent exists and the current path is not mRootPath; for example
        // /storage/emulated/0 moves to /storage/emulated, while at / nothing changes. The list is
        // loaded from the parent before currentDirectory is reassigned.
        if (currentDirectory.getParent() != null
                && !currentDirectory.getAbsolutePath().equals(mRootPath)) {
            mList.clear();
            initData(currentDirectory.getParentFile());
            currentDirectory = currentDirectory.getParentFile();
            mTextView.setText(currentDirectory.getAbsolutePath());
        }
        // Runs even when nothing changed, in which case it just redraws the same rows.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true when the folder was created, or when something of that name already exists
     * (then it is not entered). Returns false when the directory is not writable, mkdirs fails or
     * an exception is thrown. On success it enters the folder and reloads mList, but the caller
     * must notify the adapter.
     */
    public boolean newFolder(String folderName) {
        if (!currentDirectory.canWrite()) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_save_path_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        // The name is appended as typed, so a name with a slash, such as a/b, makes mkdirs create
        // nested folders and enter the innermost one.
        File file = new File(currentDirectory.getAbsolutePath() + "/" + folderName);
        try {
            if (!file.exists() && !file.isDirectory()) {
                if (file.mkdirs()) {
                    currentDirectory = file;
                    mTextView.setText(currentDirectory.getAbsolutePath());
                    initData(currentDirectory);
                    return true;
                }
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e);
        }
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_title:
                finish();
                break;
            case R.id.back_up:
                upOneLevel();
                break;
            case R.id.confirm_file:
                Log.d(TAG, "exists() = " + currentDirectory.exists() + "  canWrite = " + currentDirectory.canWrite());
                // The directory is saved only if it is writable; otherwise an error toast is shown
                // and the screen stays open.
                if (!currentDirectory.canWrite()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_save_path_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                String path = currentDirectory.getAbsolutePath();
                // A trailing slash is dropped before saving, for example /sdcard/ is stored as
                // /sdcard.
                SharedPreferencesUtil.putString("save_audio_file_path", (!TextUtils.isEmpty(path) && path.endsWith("/")) ? path.substring(0, path.length() - 1) : path);
                // The directory handed to the recorder is read back through
                // FileUtil.getSaveFilePath rather than taken from currentDirectory, and it is
                // created if missing.
                File storage = new File(FileUtil.getSaveFilePath(this.getApplicationContext()));
                if (!storage.exists()) {
                    storage.mkdirs();
                }

                // Both the storage directory and the log location of the shared recorder are
                // reset, so later recordings and logs follow the new setting.
                RecorderManager.getInstance(this.getApplicationContext()).getCallRecorder().setStorageDirectory(storage);
                RecorderManager.getInstance(this.getApplicationContext()).getCallRecorder().setLoggingLocation(new File(FileUtil.getLogPath(this.getApplicationContext())));
                finish();
                break;
            case R.id.newfile:
                createFolderDialog();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows come straight from mList through the adapter, so the position selects the matching
        // FileInfo.
        final FileInfo file = (FileInfo) mAdapter.getItem(position);
        final File f = new File(file.getFilePath());
        // Taps on an entry that is a regular file are ignored.
        if (f.isFile()) {
            return;
        }
        Log.d(TAG, "file = " + file.getFilePath());
        currentDirectory = f;
        // A folder that is not writable is not entered: an error toast is shown and the view jumps
        // back to the save path from FileUtil instead.
        if (!currentDirectory.canWrite()) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_save_path_error), Toast.LENGTH_SHORT).show();
            String rootPath = FileUtil.getSaveFilePath(mContext);
            currentDirectory = new File(rootPath);
        }
        mTextView.setText(currentDirectory.getAbsolutePath());
        initData(currentDirectory);
        mAdapter.notifyDataSetChanged();
    }

    private void createFolderDialog() {
        // The save button ignores input that is blank after trimming, showing a tip and leaving
        // the dialog open; otherwise it creates the folder and closes.
        View createView = LayoutInflater.from(this).inflate(R.layout.create_new_file_dialog, null);
        TextView saveBtn = (TextView) createView.findViewById(R.id.save);
        final EditText editText = (EditText) createView.findViewById(R.id.edit_number);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(createView).create();
        dialog.show();
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(mContext, getResources().getString(R.string.empty_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                newFolder(text);
                // newFolder changes mList but does not notify the adapter, so this call is what
                // redraws the rows.
                mAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
    }

    /**
     * get external storage path from the output of the "mount" command
     */
    @SuppressLint("SdCardPath")
    public String getPath2() {
        // The default external storage path, minus any trailing slash, is the one mount point left
        // out of the result.
        String sd_default = Environment.getExternalStorageDirectory().getAbsolutePath();
        Log.d(TAG, "sd_default : " + sd_default);
        if (sd_default.endsWith("/")) {
            sd_default = sd_default.substring(0, sd_default.length() - 1);
        }
        String sdcard_path = null;
        String mount = "mount";
        // open system command **mount**
        Runtime runtime = Runtime.getRuntime();
        Process p = null;
        BufferedReader br = null;
        try {
            p = runtime.exec(mount);
            InputStream is = p.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String line = null;
            // Each mount line is split on single spaces and its second column is taken as the
            // mount point. Lines containing secure or asec are skipped, and among lines with fat
            // or fuse plus /mnt/, the last one whose mount point differs from the default wins.
            // For example, a line "dev /mnt/ext vfat rw" sets the result to /mnt/ext.
            while ((line = br.readLine()) != null) {
                if (line.contains("secure"))
                    continue;
                if (line.contains("asec"))
                    continue;
                if (line.contains("fat") && line.contains("/mnt/")) {
                    String columns[] = line.split(" ");
                    if (columns != null && columns.length > 1) {
                        if (!sd_default.trim().equals(columns[1].trim())) {
                            sdcard_path = columns[1];
                        }
                    }
                } else if (line.contains("fuse") && line.contains("/mnt/")) {
                    String columns[] = line.split(" ");
                    if (columns != null && columns.length > 1) {
                        if (!sd_default.trim().equals(columns[1].trim())) {
                            sdcard_path = columns[1];
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // A failure to run or read the command is only printed, leaving whatever path was
            // found so far, or null.
            ex.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        Log.d(TAG, "sdcard_path : " + sdcard_path);
        return sdcard_path;
    }

}
