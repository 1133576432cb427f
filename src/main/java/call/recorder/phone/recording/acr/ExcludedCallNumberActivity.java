/*
 * Lets the user view, add and remove phone numbers in the excluded-call list held in the database.
 * In onCreate the list is loaded through DaoUtil into mList and copied into an
 * ExcludedCallAdapter; every later change to mList is followed by setList and notifyDataSetChanged
 * so the copy stays in step. A toolbar menu item toggles a popup that offers either a contact
 * picker activity, whose picks come back in onActivityResult, or a dialog for typing a number,
 * which is checked against both the special and excluded tables before saving. Long-press
 * multi-select builds mListDelete through the modal choice callbacks. The delete dialog then
 * removes those entries from mList and the database before ending the action mode.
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

import java.util.ArrayList;
import java.util.List;

/**
 * @describe
 * 1.show a popup window,add selected contacts from contacts.
 * 2.add a number that beyond contact,was numbered by keyboard.
 *   save the added number to the db,refresh the list view.
 * 3.select items by multi select,delete them,then refresh list view.
 */

public class ExcludedCallNumberActivity extends AppCompatActivity implements AbsListView.MultiChoiceModeListener {
    private static final String TAG = "ExcludedCallNumber";
    private ListView mListView;
    private Context mContext;
    private PopupWindow mPopWindow;
    /**
     * mList is loaded from the database in onCreate. mListDelete gathers the rows checked during
     * the action mode and is emptied whenever that mode ends.
     */
    private List<ExcludedContact> mList,mListDelete=new ArrayList<>();
    private Toolbar toolbar;
    /**
     * Request code for the contact picker; onActivityResult only acts on results that carry it.
     */
    public static final int REQUEST_CODE = 1001;
    /**
     * Extra key under which the picker returns its ArrayList of ExcludedContact parcelables.
     */
    public static final String SELECTED_LIST = "selected_list";
    private ExcludedCallAdapter mAdapter;
    /**
     * Set while the multi-select action mode is active and cleared in onDestroyActionMode, so
     * closeActionMode does nothing outside that mode.
     */
    private ActionMode mActionMode;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excluded_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.excludedcall_toolbar_title);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before leaving, since the add-number dialog may have opened
                // it.
                AppUtil.hideInputMethod(v);
                finish();
            }
        });
        mContext = getApplicationContext();
        mList = DaoUtil.getExcludedCallList(mContext);
        mPopWindow = createPopWindow(mContext);
        mListView = (ListView) findViewById(R.id.excluded_listview);
        // Modal multiple choice: a long press starts an action mode, and item checks are reported
        // to this activity's MultiChoiceModeListener callbacks.
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListView.setMultiChoiceModeListener(this);
        mAdapter = new ExcludedCallAdapter(mContext);
        mListView.setAdapter(mAdapter);
        // The adapter copies mList here, so every later edit to mList needs another setList call.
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

    @Override
    protected void onDestroy() {
        // Clears both lists and dismisses the popup so it is not left showing over a finishing
        // window.
        if(mListDelete!=null) mListDelete.clear();
        if(mList!=null) mList.clear();
        if(mPopWindow!=null) mPopWindow.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked: any returned data with a non-empty list is used. The
        // entries are only appended to the list on screen; nothing is written to the database
        // here, and entries already in mList are not filtered out.
        if(REQUEST_CODE == requestCode && data != null){
            ArrayList<ExcludedContact> selectedList = data.getParcelableArrayListExtra(SELECTED_LIST);
            if(selectedList != null && selectedList.size()>0){
                mList.addAll(selectedList);
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.excluded_add_contacts_menu, menu);
        MenuItem menuItem =  menu.findItem(R.id.excluded_menu);
        MenuItemCompat.setShowAsAction(menuItem,MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(mPopWindow!=null){
                    if(mPopWindow.isShowing()){
                        mPopWindow.dismiss();
                    }else{
                        // Horizontal offset is the screen width in pixels minus the character
                        // count of the select-contacts label. For example, a 1080-pixel width
                        // and a 15-character label give 1065.
                        int len = getString(R.string.excludedcall_menu_select_contacts).length();
                        int offset = getMetrics()-len;
                        // Raises the popup by 25 dp so it overlaps the toolbar's lower edge; at
                        // density 2 this comes to -50 pixels.
                        int offsetY = dp2Px(mContext,25)*(-1);
                        mPopWindow.showAsDropDown(toolbar,offset,offsetY);
                    }

                }
                return true;
            }
        });
        return true;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // The adapter's item is the same object held in mList, so setting isChecked here also
        // marks it in the activity's list.
        ExcludedContact contacts = (ExcludedContact)mAdapter.getItem(position);
        contacts.isChecked = checked;
        mAdapter.notifyDataSetChanged();
        if(checked){
            // The contains checks keep each contact in mListDelete at most once.
            if(!mListDelete.contains(contacts)){
               mListDelete.add(contacts);
            }
        }else {
            if(mListDelete.contains(contacts)){
               mListDelete.remove(contacts);
            }
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mActionMode = mode;
        mode.getMenuInflater().inflate(R.menu.action_mode_delete, menu);
        // Turning on isShowCheckBox for every shared contact makes the adapter show checkboxes on
        // all rows while the mode lasts.
        for(ExcludedContact contacts: mList){
            contacts.isShowCheckBox = true;
        }
        mAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId){
            case R.id.action_select_all:
                // Toggles the selection: if every row is already checked, all are unchecked;
                // otherwise all are checked. With an empty list the checked count 0 equals size 0,
                // so this unchecks.
                selectAllItems(!isAllItemSelected());
                return true;
            case R.id.action_delete:
                deleteSelectItems();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs however the mode ends, including after a delete, so pending selections and row
        // checkboxes are reset here.
        if(!mListDelete.isEmpty())
        mListDelete.clear();
        for(ExcludedContact contacts: mList){
            contacts.isShowCheckBox = false;
            contacts.isChecked = false;
        }
        mAdapter.notifyDataSetChanged();
        mActionMode = null;
    }

    public void closeActionMode(){
        if(mActionMode!=null){
            mActionMode.finish();
        }
    }

    /**
     * Built once in onCreate and kept in mPopWindow; the menu item shows or hides it.
     */
    private PopupWindow createPopWindow(Context context){
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.exclude_popup,null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        PopupWindow popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, together with focusable and outside-touchable, lets a touch
        // outside the popup close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        popupWindow.setFocusable(true);//set focus
        popupWindow.setOutsideTouchable(true);//set touch outside,close
        TextView selectContactView = (TextView)contentView.findViewById(R.id.excluded_select_contacts);
        selectContactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, SelectContactAddExcluded.class);
                // Opens the contact picker tagged with type "excluded_list"; its picks come back
                // to onActivityResult under REQUEST_CODE.
                intent.putExtra("type_number", "excluded_list");
                startActivityForResult(intent, REQUEST_CODE);
                mPopWindow.dismiss();
            }
        });

        TextView addContactsView = (TextView)contentView.findViewById(R.id.excluded_add);
        addContactsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAddNumberDialog();
                mPopWindow.dismiss();
            }
        });

        return popupWindow;
    }

    private void createAddNumberDialog(){
        View view = LayoutInflater.from(this).inflate(R.layout.excluded_add_number_dialog,null);
        TextView saveView = (TextView)view.findViewById(R.id.save);
        final EditText numberEdit = (EditText)view.findViewById(R.id.edit_number);
        numberEdit.setFocusable(true);
        numberEdit.setFocusableInTouchMode(true);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        dialog.show();
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input shows a toast and leaves the dialog open for another try.
                if(numberEdit.getText()==null) {
                    Toast.makeText(mContext,getResources().getString(R.string.empty_tip),Toast.LENGTH_SHORT).show();
                    return;
                }
                String numberStr = numberEdit.getText().toString();
                if(TextUtils.isEmpty(numberStr)){
                    Toast.makeText(mContext,getResources().getString(R.string.empty_tip),Toast.LENGTH_SHORT).show();
                }else{
                    SpecialContact specialContacts = new SpecialContact();
                    specialContacts.contactPhone = numberStr;
                    String[] wheres = new String[]{String.valueOf(numberStr)};
                    // A number already in the special contacts table is refused, so one number
                    // cannot be in both lists; a toast is shown and the dialog closes.
                    if(DaoUtil.hasSaved(getApplicationContext(), "Special_contacts",null,"contact_phone=?", wheres,null)){
                        Toast.makeText(mContext,getResources().getString(R.string.special_list_exit_special_tip),Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        return;
                    }
                    ExcludedContact excludedContacts = new ExcludedContact();
                    excludedContacts.contactPhone = numberStr;
                    String[] whereArgs = new String[]{String.valueOf(numberStr)};
                    // A number already in the excluded table is refused as a duplicate, and the
                    // dialog closes.
                    if(DaoUtil.hasSaved(getApplicationContext(), "Exclude_contacts",null,"contact_phont=?", whereArgs,null)){
                        Toast.makeText(mContext,getResources().getString(R.string.excludedcall_add_tips),Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        return;
                    }
                    // The in-memory list and adapter are updated before the database save, and the
                    // outcome of the save is not checked.
                    mList.add(excludedContacts);
                    mAdapter.setList(mList);
                    mAdapter.notifyDataSetChanged();
                    DaoUtil.save(getApplicationContext(),excludedContacts);
                    dialog.dismiss();
                }
            }
        });
        // The keyboard request waits 200 ms so the newly shown dialog and its field can take focus
        // first.
        numberEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtil.showInputMethod(numberEdit);
            }
        },200);
    }

    private void deleteSelectItems(){
        View view = LayoutInflater.from(this).inflate(R.layout.delete_excluded_dialog,null);
        TextView cancel = (TextView)view.findViewById(R.id.cancel);
        TextView delete = (TextView)view.findViewById(R.id.ok);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        // Touches outside the dialog do not close it; only its two buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, tapping delete does nothing and the dialog stays open.
                if(!mListDelete.isEmpty()){
                    // removeAll drops every element of mList that equals an entry of mListDelete
                    // under ExcludedContact's equals.
                    mList.removeAll(mListDelete);
                    mAdapter.setList(mList);
                    mAdapter.notifyDataSetChanged();
                    // removeFromDB must run before closeActionMode, because ending the mode clears
                    // mListDelete through onDestroyActionMode.
                    removeFromDB();
                    closeActionMode();
                    dialog.dismiss();
                }
            }
        });
    }

    private void removeFromDB(){
        if(!mListDelete.isEmpty()){
            for(ExcludedContact contacts : mListDelete){
                String[] wheres = {String.valueOf(contacts.contactPhone)};
                // Deletes by phone number, so every stored row with that number is removed. A
                // failure is only logged, and the row is already gone from the screen.
                boolean deleteSucessful = DaoUtil.delete(getApplicationContext(), "Exclude_contacts","contact_phont=?",wheres);
                if(deleteSucessful){
                    Log.d(TAG,"ExcludedCallNumberActivity-->delete success");
                }else{
                    Log.d(TAG,"ExcludedCallNumberActivity-->--delete failure");
                }
            }
        }
    }

    private void selectAllItems(boolean isSelectAll){
        for(int i=0;i<mList.size();i++){
            // In the modal choice mode, each setItemChecked call is reported to
            // onItemCheckedStateChanged, which keeps mListDelete and the checkboxes in step.
            mListView.setItemChecked(i,isSelectAll);
        }
    }

    private boolean isAllItemSelected(){
        return mListView.getCheckedItemCount() == mList.size();
    }
    private int getMetrics(){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width of the default display in physical pixels.
        return metrics.widthPixels;
    }

    /**
     * Converts dp to pixels and rounds to the nearest whole number: 25 dp at density 1.5 gives
     * 37.5 + 0.5 = 38.
     */
    public  int dp2Px(Context context, float fpValue){
        float density = context.getResources().getDisplayMetrics().density;
        return (int)(fpValue*density + 0.5f);
    }
}
