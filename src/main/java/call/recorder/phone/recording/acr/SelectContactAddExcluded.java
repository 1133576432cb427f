/*
 * Shows the device contacts as a sorted, checkable list with pinned letter headers, and adds the
 * checked ones to the exclude or special contact table. When contact permission is held, loadData
 * reads and sorts the contacts on a worker thread, fills mContactsList and posts a message. The
 * handler then builds ContactsAdapter on the main thread. Row taps keep mSelectList and the
 * adapter's isCheckedMap in step. The toolbar menu item saves each selected number not already
 * stored, returns the rest as result 1001 and finishes. Without permission, a guide layout asks
 * for it, and every grant path ends in loadData.
 */
package call.recorder.phone.recording.acr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.db.DBControllerContacts;
import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.entity.ExcludedContact;
import call.recorder.phone.recording.entity.SpecialContact;
import call.recorder.phone.recording.utility.AsyncTask.AsyncTaskEx;
import call.recorder.phone.recording.utility.AsyncTask.AsyncTaskThreadPool;
import call.recorder.phone.recording.utility.PermissionHelper;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.view.CircularContactView;
import call.recorder.phone.recording.view.ContactImageUtil;
import call.recorder.phone.recording.view.CustomToastView;
import call.recorder.phone.recording.view.ImageCache;
import call.recorder.phone.recording.view.PinnedHeaderListView;
import call.recorder.phone.recording.view.SearchablePinnedHeaderListViewAdapter;
import call.recorder.phone.recording.view.StringArrayAlphabetIndexer;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SelectContactAddExcluded extends AppCompatActivity implements AdapterView.OnItemClickListener,
        PermissionHelper.PermissionCallbacks {

    private static final String TAG = "SelectContact";
    private static final String SELECTED_LIST = "selected_list";

    /**
     * Filled by the loader thread and then handed to the adapter, which keeps this same list
     * instance rather than a copy.
     */
    private ArrayList<ExcludedContact> mContactsList = new ArrayList<>();
    private LayoutInflater mInflater;
    private ProgressBar mLoadingImg;
    private PinnedHeaderListView mListView;
    private ContactsAdapter mAdapter;
    /**
     * Contacts the user has checked, in tap order. It is created in init, so menu and row clicks
     * depend on init having run in onCreate.
     */
    private ArrayList<ExcludedContact> mSelectList;

    /**
     * Decides which table the menu action writes to. It is replaced by the intent extra whenever
     * an intent exists. If that extra is absent the field becomes null, and then neither save
     * branch in the menu handler matches.
     */
    private String type_number = "excluded_list";//设置初始值

    private LinearLayout mPermissionLl;//申请权限的引导layout
    private TextView mRequestTv;//申请权限的View

    /**
     * Never assigned, so it holds the default int 0, which is also the what value the loader sets.
     */
    private static int MESSAGE_UPDATE_UI;
    /**
     * Created while the activity is constructed on the main thread, so the callback runs on the
     * main looper and can touch views that the loader thread must not.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == MESSAGE_UPDATE_UI) {
                try {
                    mLoadingImg.setVisibility(View.GONE);
                    // The adapter is built only here, after loading, so mAdapter stays null until
                    // the first load finishes. onDestroy checks for this.
                    mAdapter = new ContactsAdapter(mContactsList);
                    int headerBackgroundColor = getResources().getColor(R.color.color_white);
                    mAdapter.setPinnedHeaderBackgroundColor(headerBackgroundColor);
                    mAdapter.setPinnedHeaderTextColor(getResources().getColor(R.color.text_color_main));
                    mListView.setPinnedHeaderView(mInflater.inflate(R.layout.pinned_header_listview_side_header,
                            mListView, false));
                    mListView.setAdapter(mAdapter);
                    mListView.setOnScrollListener(mAdapter);
                    mListView.setEnableHeaderTransparencyChanges(false);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_contact_activity);

        Intent intent = getIntent();
        if(intent != null) {
            // The caller picks the target list with "excluded_list" or "special_list". These are
            // the only two values the save logic handles.
            type_number = intent.getStringExtra("type_number");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.select_contact_form_contacts);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        init();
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
        super.onDestroy();

        // Drops a pending update message, so the handler doesn't build an adapter for a destroyed
        // activity if the loader finishes late.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        // Guards the call because destory throws when no adapter was ever built.
        if (mAdapter != null) {
            try {
                destory();
            } catch (CustomException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if(mRequestTv != null) {
            mRequestTv.setOnClickListener(null);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request 1001 triggers a fresh permission check. If the permission is now
        // held, the guide is hidden and the load starts, just as after a runtime grant.
        if (requestCode == 1001) {
            if (PermissionHelper.hasContactPermissions(getApplicationContext())) {
                if (mPermissionLl != null) {
                    mPermissionLl.setVisibility(View.GONE);
                }
                if(mLoadingImg != null){
                    mLoadingImg.setVisibility(View.VISIBLE);
                }
                loadData();
            }
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

        // Checks all contact permissions again instead of trusting perms, so a partial grant
        // leaves the guide showing.
        if (PermissionHelper.hasContactPermissions(getApplicationContext())) {
            if (mPermissionLl != null) {
                mPermissionLl.setVisibility(View.GONE);
            }
            if(mLoadingImg != null){
                mLoadingImg.setVisibility(View.VISIBLE);
            }
            loadData();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // 101 is the request code used by the guide's request button in init.
        if (requestCode == 101) {
            if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
                // Records the permanent denial so later guide taps open the settings dialog
                // instead of a request that would be refused without asking.
                SharedPreferencesUtil.putBoolean("pref_contact_key", true);
                PermissionHelper.createPermissionSettingDialog(this
                        , getString(R.string.request_permission_contacts_identify_dialog_denied));
            }

            CustomToastView.getInstance(this).showToast(getString(R.string.request_permission_contacts_identify_dialog_refuse));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_menu, menu);

        MenuItem item = menu.findItem(R.id.selected);
        // If the menu layout has no selected item, the menu is shown without a save action.
        if (item == null) {
            return true;
        }
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);

        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Collects selected entries whose number is already stored, so they can be removed
                // from the result list after the loop.
                ArrayList<ExcludedContact> filters = new ArrayList<>();
                for (int i = 0; i < mSelectList.size(); i++) {
                    ExcludedContact temp = mSelectList.get(i);
                    String contact_number = temp.contactPhone;

                    // Entries with no number are neither saved nor filtered out, so they still
                    // appear in the returned list.
                    if (TextUtils.isEmpty(contact_number)) {
                        continue;
                    }

                    // Strips every '*', '-' and '+' from the number. For example "+1-555*12"
                    // becomes "155512". A contact with no name takes this cleaned number as its
                    // name.
                    String number = contact_number.replaceAll("\\*", "").replaceAll("\\-", "").replace("+", "");
                    if (TextUtils.isEmpty(temp.contactName)) {
                        temp.contactName = number;
                    }

                    // The selected entry is changed in place, so the returned list carries the
                    // cleaned number and the name fallback.
                    temp.contactPhone = number;

                    SpecialContact tempSpecial = new SpecialContact();
                    tempSpecial.contactName = temp.contactName;
                    tempSpecial.contactPhone = temp.contactPhone;

                    // 已存在于任一名单中的号码不再保存，并提示用户
                    String[] args = {temp.contactPhone};
                    // Checks both tables whatever type_number is, so a number can't be added to
                    // one list while it is stored in the other. Each duplicate gets its own toast.
                    if (DaoUtil.hasSaved(getApplicationContext(), "Exclude_contacts", null, "contact_phont=?", args, null)
                            || DaoUtil.hasSaved(getApplicationContext(), "Special_contacts", null, "contact_phone=?", args, null)) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_number_already_exit_tip), Toast.LENGTH_SHORT).show();
                        filters.add(temp);
                    } else {
                        if (TextUtils.equals(type_number, "excluded_list")) {
                            DaoUtil.save(getApplicationContext(), temp);
                        } else if (TextUtils.equals(type_number, "special_list")) {
                            DaoUtil.save(getApplicationContext(), tempSpecial);
                        }
                    }

                }

                // Only newly saved entries, plus the numberless ones skipped above, go back to the
                // caller.
                mSelectList.removeAll(filters);

                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selected_list", mSelectList);
                // Uses 1001 as the result code instead of RESULT_OK, so the caller must check for
                // that value.
                SelectContactAddExcluded.this.setResult(1001, intent);
                finish();
                return true;
            }
        });

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the checkbox state of the tapped view, not the map, to decide the toggle.
        // Unchecking removes the position key, because getView treats any present key as checked.
        ExcludedContact temp = mAdapter.getItem(position);
        CheckBox c = view.findViewById(R.id.seclect_checkbox);
        if (c.isChecked()) {
            if (mSelectList.contains(temp)) {
                mSelectList.remove(temp);
            }

            c.setChecked(false);
            mAdapter.isCheckedMap.remove(position);
        } else {
            if (!mSelectList.contains(temp)) {
                mSelectList.add(temp);
            }
            c.setChecked(true);
            mAdapter.isCheckedMap.put(position, true);
        }
    }

    /**
     * Keeps each row's photo task so that a recycled row can cancel the load it started for an
     * earlier contact.
     */
    private static class ViewHolder {
        TextView contactNameView;
        TextView contactPhoneView;
        public CircularContactView friendProfileCircularContactView;
        TextView headerView;
        CheckBox checkBox;
        public AsyncTaskEx<Void, Void, Bitmap> updateTask;
    }

    private class ContactsAdapter extends SearchablePinnedHeaderListViewAdapter<ExcludedContact> {

        private final AsyncTaskThreadPool mAsyncTaskThreadPool = new AsyncTaskThreadPool(1, 2, 10);
        private ArrayList<ExcludedContact> mContacts;

        /**
         * Keyed by adapter position and read only for presence, since only true is ever stored.
         * destory clears it and sets it to null.
         */
        public Map<Integer, Boolean> isCheckedMap = new HashMap<>();

        /**
         * Pixel size read from resources. It is used both to load the photo and as the side of the
         * square thumbnail crop.
         */
        private final int CONTACT_PHOTO_IMAGE_SIZE;

        public ContactsAdapter(ArrayList<ExcludedContact> data) {
            // The section indexer is built from the names in list order. The list passed in is the
            // one loadData already sorted by first letter.
            setData(data);
            CONTACT_PHOTO_IMAGE_SIZE = getResources().getDimensionPixelSize(R.dimen.contact_head_view_width);
        }

        @Override
        public CharSequence getSectionTitle(int sectionIndex) {
            CharSequence sectionTitle;
            try {
                // A null section at the index is turned into an empty title instead of an
                // exception reaching the list.
                sectionTitle = getTitle(getSections(), sectionIndex);
            } catch (CustomException e) {
                ThrowableExtension.printStackTrace(e);
                sectionTitle = "";
            }
            return sectionTitle;
        }

        public void setData(ArrayList<ExcludedContact> data) {
            mContacts = data;
            String[] contactNames = generateContactNames(data);
            StringArrayAlphabetIndexer indexer = new StringArrayAlphabetIndexer(contactNames, true);
            setSectionIndexer(indexer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View itemView;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                itemView = mInflater.inflate(R.layout.listview_item,
                        parent, false);
                viewHolder.friendProfileCircularContactView = (CircularContactView) itemView.findViewById(R.id.listview_item_friendPhotoImageView);
                viewHolder.friendProfileCircularContactView.getTextView().setTextColor(Color.WHITE);
                viewHolder.contactNameView = (TextView) itemView.findViewById(R.id.listview_item_contact_name);
                viewHolder.contactPhoneView = (TextView) itemView.findViewById(R.id.listview_item_contact_phone);
                viewHolder.headerView = (TextView) itemView.findViewById(R.id.header_text);
                viewHolder.checkBox = itemView.findViewById(R.id.seclect_checkbox);

                itemView.setTag(viewHolder);
            } else {
                itemView = convertView;
                viewHolder = (ViewHolder) itemView.getTag();
            }

            final ExcludedContact contact = getItem(position);
            final String contactName = contact.contactName;

            final String contactPhone = contact.contactPhone;

            viewHolder.contactNameView.setText(contactName);
            viewHolder.contactPhoneView.setText(contactPhone);
            viewHolder.headerView.setTextColor(getResources().getColor(R.color.text_color_main));

            // Resets the checkbox on every bind, because a recycled row would otherwise show the
            // previous contact's state.
            viewHolder.checkBox.setChecked(isCheckedMap.get(position) != null);

            boolean hasContactPhoto = !TextUtils.isEmpty(contact.photoId);

            // Cancels the task this recycled holder started earlier, so its late result can't
            // overwrite the photo of the contact now bound here.
            if (viewHolder.updateTask != null && !viewHolder.updateTask.isCancelled()) {
                viewHolder.updateTask.cancel(true);
            }

            Bitmap cache = null;
            // Photos are cached by photoId, so contacts sharing a photoId share one bitmap. Only a
            // cache miss starts a background load.
            if (hasContactPhoto) {
                cache = ImageCache.INSTANCE.getBitmapFromMemCache(contact.photoId);
            }
            if (cache != null) {
                viewHolder.friendProfileCircularContactView.setImageBitmap(cache);
            } else if (hasContactPhoto) {
                final ViewHolder holder = viewHolder;
                viewHolder.updateTask = new AsyncTaskEx<Void, Void, Bitmap>() {
                    @Override
                    public Bitmap doInBackground(final Void... args) {

                        if (isCancelled()) {
                            return null;
                        } else {
                            Bitmap photo = ContactImageUtil.loadContactPhotoThumbnail(getApplicationContext(), contact.photoId,
                                    CONTACT_PHOTO_IMAGE_SIZE);
                            // The loaded photo is cropped and scaled to a square of
                            // CONTACT_PHOTO_IMAGE_SIZE on each side.
                            if (photo != null) {
                                return ThumbnailUtils.extractThumbnail(photo, CONTACT_PHOTO_IMAGE_SIZE,
                                        CONTACT_PHOTO_IMAGE_SIZE);
                            }
                            return null;
                        }
                    }

                    @Override
                    public void onPostExecute(final Bitmap photo) {
                        super.onPostExecute(photo);

                        // A failed or cancelled load leaves whatever image the row already shows,
                        // and nothing is cached.
                        if (photo == null) {
                            return;
                        }

                        // Caches the photo before showing it, so rebinding this contact later
                        // takes the synchronous cache path.
                        ImageCache.INSTANCE.addBitmapToCache(contact.photoId, photo);
                        holder.friendProfileCircularContactView.setImageBitmap(photo);
                    }
                };

                mAsyncTaskThreadPool.executeAsyncTask((AsyncTaskEx<Void, Void, Bitmap>) viewHolder.updateTask);
            } else {
                // No photo: show the default head image
                Bitmap photo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_head_big);
                viewHolder.friendProfileCircularContactView.setImageBitmap(photo);
            }

            // If there is a section header for the current position, get the text and set it.
            final TextView headerView = viewHolder.headerView;
            // A header shows only on the first row of its section. With sorted rows Alice, Amy,
            // Bob, only Alice and Bob show their section titles and Amy's header is hidden.
            final int section = getSectionForPosition(position);

            if (getPositionForSection(section) == position) {

                CharSequence headerText = getSectionTitle(section);
                headerView.setText(headerText);
                headerView.setVisibility(View.VISIBLE);
            } else {
                headerView.setVisibility(View.GONE);
            }

            // Hide the section header when section headers are disabled.
            if (this.mShowSectionHeaders == false) {
                headerView.setVisibility(View.GONE);
            }

            return itemView;
        }

        @Override
        public boolean doFilter(ExcludedContact t, CharSequence constraint) {
            // An empty query keeps every contact. Otherwise the match is a case-insensitive
            // substring of the name, so "ali" matches "Alice". Contacts with no name never match a
            // non-empty query.
            if (TextUtils.isEmpty(constraint)) {
                return true;
            }
            String contactName = t.contactName;
            if (!TextUtils.isEmpty(contactName)) {
                if (contactName.toLowerCase(Locale.getDefault()).contains(constraint
                        .toString().toLowerCase(Locale.getDefault()))) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public ArrayList<ExcludedContact> getOriginalList() {
            return mContacts;
        }
    }

    /**
     * Keeps list order and may hold null names. A null list gives an empty array.
     */
    private String[] generateContactNames(final List<ExcludedContact> data) {
        ArrayList<String> names = new ArrayList<String>();
        if (data != null) {
            for (ExcludedContact dataItem : data) {
                names.add(dataItem.contactName);
            }
        }
        return names.toArray(new String[names.size()]);
    }

    class CustomException extends Exception {
        public CustomException() {
            super();
        }

        public CustomException(String msg) {
            super(msg);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Cancels all pending photo loads so none of them sets bitmaps after the activity is gone,
     * then drops the checked state. It throws when no adapter exists, which onDestroy avoids by
     * checking first.
     */
    private void destory() throws CustomException{
        if(mAdapter == null){
            throw new CustomException();
        }
        mAdapter.mAsyncTaskThreadPool.cancelAllTasks(true);

        if(mAdapter.isCheckedMap != null) {
            mAdapter.isCheckedMap.clear();
            mAdapter.isCheckedMap = null;
        }
    }

    private CharSequence getTitle(Object sections[], int index) throws CustomException{
        // Throws CustomException when the section object at index is null. getSectionTitle turns
        // that into an empty title.
        if ((StringArrayAlphabetIndexer.AlphaBetSection) sections[(index)] == null) {
            throw new CustomException();
        }
        return ((StringArrayAlphabetIndexer.AlphaBetSection) sections[(index)]).getName();
    }

    private void init() {
        mInflater = LayoutInflater.from(getApplicationContext());
        mLoadingImg = (ProgressBar) findViewById(R.id.loading_img);
        mListView = (PinnedHeaderListView) findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);
        mSelectList = new ArrayList<>();

        mPermissionLl = (LinearLayout) findViewById(R.id.ll_permission);
        mRequestTv = (TextView) findViewById(R.id.tv_permission);
        mRequestTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set once a denial is permanent. From then on the button opens the
                // settings dialog instead of requesting again.
                boolean isforever = SharedPreferencesUtil.getBoolean("pref_contact_key", false);
                if (isforever) {
                    PermissionHelper.createPermissionSettingDialog(SelectContactAddExcluded.this, getString(R.string.request_permission_contacts_identify_dialog_denied));
                } else {
                    PermissionHelper.requestPermissions(SelectContactAddExcluded.this, 101, PermissionHelper.contact_permissions);
                }
            }
        });

        // Without permission the spinner is hidden and the guide shown. Loading then waits for a
        // grant or for the request 1001 result.
        if (!PermissionHelper.hasContactPermissions(getApplicationContext())) {
            mLoadingImg.setVisibility(View.GONE);
            mPermissionLl.setVisibility(View.VISIBLE);
            return;
        }

        mPermissionLl.setVisibility(View.GONE);
        loadData();
    }

    private void loadData(){
        // Reading contacts runs off the main thread. Only the message, handled on the main looper,
        // touches views.
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ExcludedContact> data = DBControllerContacts.getAllContacts(getApplicationContext());

                Collections.sort(data,new Comparator<ExcludedContact>() {
                    @Override
                    public int compare(ExcludedContact lhs, ExcludedContact rhs){
                        // Contacts with an empty or null name sort by a space, which orders them
                        // before names that start with a letter.
                        char lhsLabel = ' ';
                        if(!TextUtils.isEmpty(lhs.contactName)){
                            lhsLabel = lhs.contactName.charAt(0);
                        }

                        char rhsLabel = ' ';
                        if(!TextUtils.isEmpty(rhs.contactName)){
                            rhsLabel = rhs.contactName.charAt(0);
                        }

                        // Compares upper-cased first characters, so "bob" follows "Alice" because
                        // 'B' minus 'A' is 1.
                        int result = Character.toUpperCase(lhsLabel) - Character.toUpperCase(rhsLabel);
                        // Names with the same first letter fall back to case-sensitive compareTo.
                        // "alice" versus "Amy" compares 'a' (97) with 'A' (65), so "alice" sorts
                        // after "Amy". If either name is null, the tie stays at 0.
                        if(result == 0){
                            if(lhs.contactName != null && rhs.contactName != null){
                                return lhs.contactName.compareTo(rhs.contactName);
                            }
                        }

                        return result;
                    }
                });

                // The shared list is replaced in place rather than reassigned, so the handler
                // reads the object it already refers to.
                mContactsList.clear();
                mContactsList.addAll(data);

                // Hands off to the main-thread handler, which hides the spinner and builds the
                // adapter from mContactsList.
                Message msg = Message.obtain();
                msg.what = MESSAGE_UPDATE_UI;
                mHandler.sendMessage(msg);
            }
        });
        task.setName("SelectContactFragment->initView");
        task.start();
    }
}
