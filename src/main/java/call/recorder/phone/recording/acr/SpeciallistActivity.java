/*
 * Shows and edits the special-contacts list. Numbers are loaded from the database into mList and
 * copied into a SpeciallistAdapter for the ListView. New numbers come either from a contact
 * picker, handled in onActivityResult, or from a dialog that checks both the excluded and the
 * special tables before saving. A toolbar menu item toggles a popup offering those two ways to
 * add. Long-pressing a row starts a modal multi-choice action mode: checked rows are collected in
 * mListDelete and can be deleted from the list and the database after confirmation, or all toggled
 * at once. mList is the source of truth, and every change to it is followed by setList and
 * notifyDataSetChanged so the adapter's copy stays in step.
 */
package call.recorder.phone.recording.acr;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.entity.ExcludedContact;
import call.recorder.phone.recording.entity.SpecialContact;
import call.recorder.phone.recording.utility.AppUtil;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class SpeciallistActivity extends AppCompatActivity implements AbsListView.MultiChoiceModeListener {
    /**
     * Request code for the contact picker started from the popup; onActivityResult only handles
     * results carrying this code.
     */
    public static final int REQUEST_CODE = 1001;
    /**
     * Extra key under which the picker returns its chosen contacts as a parcelable list of
     * ExcludedContact.
     */
    public static final String SELECTED_LIST = "selected_list";

    private Context mContext;
    private PopupWindow mPopWindow;
    private List<SpecialContact> mList;
    /**
     * Filled by onItemCheckedStateChanged, read when deleting, and emptied by onDestroyActionMode,
     * so its contents only mean anything while the action mode is open.
     */
    private List<SpecialContact> mListDelete = new ArrayList<>();  // 待删除的列表

    private Toolbar toolbar;
    private ListView mListView;
    /**
     * Set while the multi-choice action mode is open so closeActionMode can end it; null
     * otherwise.
     */
    private ActionMode mActionMode;
    private SpeciallistAdapter mAdapter;
    private static final String TAG = "ExcludedCallNumber";

    /**
     * The popup is built once here and reused by the menu item. The adapter gets a copy of mList
     * that holds the same SpecialContact objects, so flags set on items fetched through the
     * adapter are also seen in mList.
     */
    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excluded_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.special_list_title);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.hideInputMethod(v);
                finish();
            }
        });

        mContext = getApplicationContext();
        // Loaded once; later additions and deletions update this in-memory list and the database
        // separately rather than reloading it.
        mList = DaoUtil.getSpecialContactList(mContext);
        mPopWindow = createPopWindow(mContext);

        mListView = (ListView)findViewById(R.id.excluded_listview);
        // 设置多选模式
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListView.setMultiChoiceModeListener(this);
        mAdapter = new SpeciallistAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mAdapter.setList(mList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Empties both lists, detaches this activity as the multi-choice listener and dismisses the
     * popup before the superclass teardown, so the popup does not outlive the activity's window.
     */
    @Override
    protected void onDestroy() {
        if (mListDelete != null) {
            mListDelete.clear();
        }

        if (mList != null) {
            mList.clear();
        }

        if (mListView != null) {
            mListView.setMultiChoiceModeListener(null);
            mListView = null;
        }

        if (mPopWindow != null) {
            mPopWindow.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理选择联系人返回的数据
        if (REQUEST_CODE == requestCode && null != data) {
            ArrayList<ExcludedContact> list = data.getParcelableArrayListExtra(SELECTED_LIST);
            if (null != list && list.size() > 0) {
                List<SpecialContact> contactList = new ArrayList<>();
                // Only name and phone are carried over from each picked ExcludedContact into a new
                // SpecialContact.
                for (ExcludedContact contact : list) {
                    SpecialContact specialContact = new SpecialContact();
                    specialContact.contactName = contact.contactName;
                    specialContact.contactPhone = contact.contactPhone;
                    contactList.add(specialContact);
                }

                // The converted entries are appended to mList and the adapter copy is refreshed;
                // an empty or missing list leaves everything unchanged.
                mList.addAll(contactList);
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.excluded_add_contacts_menu, menu);
        MenuItem item = menu.findItem(R.id.excluded_menu);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        // The click toggles the popup, so a second click while it is showing dismisses it.
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (null != mPopWindow) {
                    if (mPopWindow.isShowing()) {
                        mPopWindow.dismiss();
                    } else {
                        // The horizontal offset is dp2Px applied to the screen width in pixels
                        // minus the character count of the select-contacts label. The vertical
                        // offset of minus 25 dp moves the popup up over the toolbar's bottom edge.
                        int sWidth = getString(R.string.excludedcall_menu_select_contacts).length();
                        mPopWindow.showAsDropDown(toolbar,
                                dp2Px(mContext, getMetrics() - sWidth), -1 * dp2Px(mContext, 25));
                    }
                }
                return true;
            }
        });
        return true;
    }

    /**
     * Called by the ListView for each row whose check state changes, including rows changed
     * through selectAllItems. The flag is written to the shared SpecialContact so the adapter
     * draws the tick, and mListDelete mirrors the checked set; the contains checks keep each
     * contact in it at most once.
     */
    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        SpecialContact contact = (SpecialContact)mAdapter.getItem(position);
        contact.isChecked = checked;
        mAdapter.notifyDataSetChanged();

        if (checked) {
            if (!mListDelete.contains(contact)) {
                mListDelete.add(contact);
            }
        } else {
            if (mListDelete.contains(contact)) {
                mListDelete.remove(contact);
            }
        }
    }

    /**
     * Entering the mode shows a checkbox on every row by setting the flag on each item of mList
     * and redrawing; returning true lets the mode start.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mActionMode = mode;
        mode.getMenuInflater().inflate(R.menu.action_mode_delete, menu);
        for (SpecialContact contact : mList) {
            contact.isShowCheckBox = true;
        }
        mAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Returning false tells the framework that the action menu did not need updating.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    /**
     * Select all acts as a toggle. With 5 rows and 3 checked, isAllItemSelected is false, so all 5
     * get checked; pressing it again with 5 of 5 checked unchecks them all. Unhandled ids return
     * false so the framework can handle them.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                deleteSelectItems();
                break;
            case R.id.action_select_all:
                selectAllItems(!isAllItemSelected());
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Runs however the mode ends, including through closeActionMode. It restores the plain list:
     * the deletion set is emptied, and every row's checkbox is hidden and unchecked.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (!mListDelete.isEmpty()) {
            mListDelete.clear();
        }

        for (SpecialContact contact : mList) {
            contact.isShowCheckBox = false;
            contact.isChecked = false;
        }

        mAdapter.notifyDataSetChanged();
        mActionMode = null;
    }

    /**
     * Finishing the mode triggers onDestroyActionMode; with no mode open this does nothing.
     */
    public void closeActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();;
        }
    }

    // 创建popwindow菜单
    private PopupWindow createPopWindow(final Context context) {
        // The popup offers two entries. Picking contacts opens SelectContactAddExcluded for a
        // result under REQUEST_CODE, and typing a number opens the add-number dialog; both dismiss
        // the popup afterwards. A background drawable is set because PopupWindow needs one on
        // older platforms for outside touches to dismiss it.
        PopupWindow window;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.exclude_popup, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        //PopWindow的Touche默认为false不能获取用户事件
        window.setFocusable(true);
        //点击外部隐藏
        window.setOutsideTouchable(true);

        TextView selectContact = (TextView)view.findViewById(R.id.excluded_select_contacts);
        selectContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, SelectContactAddExcluded.class);
                intent.putExtra("type_number", "special_list");
                startActivityForResult(intent, REQUEST_CODE);
                mPopWindow.dismiss();
            }
        });

        TextView addContact = (TextView)view.findViewById(R.id.excluded_add);
        addContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAddNumberDialog();
                mPopWindow.dismiss();
            }
        });
        return window;
    }

    // 创建添加号码的dialog
    private void createAddNumberDialog() {
        // A number is saved only if it is non-empty and in neither the excluded nor the special
        // table, so a number added here never lands in both lists.
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.excluded_add_number_dialog, null);
        TextView saveButton = (TextView)view.findViewById(R.id.save);
        final EditText editNumber = (EditText)view.findViewById(R.id.edit_number);
        editNumber.setFocusable(true);
        editNumber.setFocusableInTouchMode(true);

        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        dialog.show();
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field only shows a toast; the dialog stays open so the user can type
                // again.
                if (editNumber.getText() == null) {
                    Toast.makeText(mContext, getResources().getString(R.string.empty_tip), Toast.LENGTH_SHORT).show();
                } else {
                    String phone = editNumber.getText().toString();
                    if (TextUtils.isEmpty(phone)) {
                        Toast.makeText(mContext, getResources().getString(R.string.empty_tip), Toast.LENGTH_SHORT).show();
                    } else {
                        ExcludedContact contact = new ExcludedContact();
                        contact.contactPhone = phone;
                        String[] values = {String.valueOf(phone)};
                        // 检测号码是否存在于Exclude_contacts表
                        if (DaoUtil.hasSaved(getApplicationContext(), "Exclude_contacts", null, "contact_phont=?", values, null)) {
                            // A number already on the excluded list is refused, and the dialog
                            // closes without saving.
                            Toast.makeText(mContext, getResources().getString(R.string.special_list_exit_excluded_tip), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        } else {
                            SpecialContact specialContact = new SpecialContact();
                            specialContact.contactPhone = phone;
                            String[] newValues = {String.valueOf(phone)};
                            if (DaoUtil.hasSaved(getApplicationContext(), "Special_contacts", null,
                                    "contact_phone=?", newValues, null)) {
                                Toast.makeText(mContext, getResources().getString(R.string.excludedcall_add_tips), Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            } else {
                                // The in-memory list and adapter are updated before the database
                                // write. The entry has no name, so the adapter shows the number in
                                // the name slot too.
                                mList.add(specialContact);
                                mAdapter.setList(mList);
                                mAdapter.notifyDataSetChanged();
                                DaoUtil.save(getApplicationContext(), specialContact);
                                dialog.dismiss();
                            }
                        }
                    }
                }
            }
        });
        // The keyboard is requested after a 200 ms delay, so the request comes once the shown
        // dialog has laid out and focused the field.
        editNumber.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtil.showInputMethod(editNumber);
            }
        }, 200);
    }

    // 删除已勾选的选项
    private void deleteSelectItems() {
        // Asks for confirmation in a dialog that ignores outside taps; nothing is deleted until OK
        // is pressed.
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.delete_excluded_dialog, null);
        TextView cancelButton = (TextView)view.findViewById(R.id.cancel);
        TextView okButton = (TextView)view.findViewById(R.id.ok);

        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters here: removeFromDB must run before closeActionMode, because ending
                // the mode clears mListDelete through onDestroyActionMode. With nothing selected,
                // OK neither deletes nor closes the dialog.
                if (!mListDelete.isEmpty()) {
                    mList.removeAll(mListDelete);
                    mAdapter.setList(mList);
                    mAdapter.notifyDataSetChanged();
                    removeFromDB();  // 删除数据库里的数据
                    closeActionMode();  // 关闭多选模式
                    dialog.dismiss();
                }
                // 删除完之后检测Special_contacts表是否已空，如果是就移除记录号码来源的SharedPref标记
                if (DaoUtil.isEmptySpecialTable(getApplicationContext())) {
                    SharedPreferencesUtil.removeKey("callnumber_source");
                    SharedPreferencesUtil.removeKey("pref_record_category_key");
                }
            }
        });
    }

    // 根据号码从数据库里删除相应的数据
    private void removeFromDB() {
        if (!mListDelete.isEmpty()) {
            // Rows are deleted by phone number, so every Special_contacts row with a selected
            // contact's number is removed. A failure is only logged and does not stop the loop or
            // put the row back into the list.
            for (SpecialContact contact : mListDelete) {
                if (DaoUtil.delete(getApplicationContext(), "Special_contacts", "contact_phone=?", new String[]{String.valueOf(contact.contactPhone)})) {
                    Log.d(TAG, "ExcludedCallNumberActivity-->delete success");
                } else {
                    Log.d(TAG, "ExcludedCallNumberActivity-->--delete failure");
                }
            }
        }
    }

    // 全选或取消全选
    private void selectAllItems(boolean select) {
        // Each setItemChecked call fires onItemCheckedStateChanged, which keeps the isChecked
        // flags and mListDelete in step with the ListView.
        for (int i = 0; i < mList.size(); i++) {
            mListView.setItemChecked(i, select);
        }
    }

    // 判断ListView是否全被选中
    private boolean isAllItemSelected() {
        // Compares the ListView's checked count with mList's size; the two describe the same rows
        // only while the adapter was last given mList.
        return mListView.getCheckedItemCount() == mList.size();
    }

    // 获得设备屏幕宽度
    private int getMetrics() {
        // Width in pixels of the default display, read fresh on each call.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    // 把dp转化为像素（pixels），適配不同密度屏幕
    public  int dp2Px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive input to the nearest pixel: 25 dp at
        // density 2.75 gives 68.75 + 0.5 = 69.25, which becomes 69. Negative offsets are made by
        // the caller negating a positive result.
        int px = (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
        return px;
    }
}
