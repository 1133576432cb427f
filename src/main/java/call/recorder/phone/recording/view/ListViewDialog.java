/*
 * Shows a dialog that lists countries from a string array resource under sticky letter headers,
 * and saves the one the user taps. The constructor inflates the layout first. initListView then
 * splits each '#'-separated entry into a name list and a dialing-code list, and builds the letter
 * map that the adapter uses for dividers. It picks the current selection from the saved preference
 * or, when none is saved, from the device's dialing code. A tap stores the chosen name and code,
 * posts a ChooseAreaEvent on the default EventBus and dismisses the dialog.
 */
package call.recorder.phone.recording.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.external.quicksidebarview.CountryListAdapter;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.Utils;
import call.recorder.phone.recording.utility.eventbus.ChooseAreaEvent;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ListViewDialog extends Dialog {

    public final static String US = "United States";

    public static final String EXTRA_COUNTRY_NAME = "name";

    public static final String EXTRA_COUNTRY_CODE = "code";
    /**
     * Entries whose field 1 matches this, ignoring case, are treated as the "#" group in both the
     * letter map and the header ids, so they share one header.
     */
    public static final String CONSTANT_RECOMMENDED = "Recommended";
    /**
     * Number of rows left above the selected country when the list first scrolls.
     */
    public static final int ROLL_FORWARD_COUNT = 5;

    /**
     * Raw entries in resource order; an index here matches the same index in mCountryNameList and
     * mCountryCodeList.
     */
    private List<String> mCountryInfoList = new ArrayList<>();
    private ArrayList<String> mCountryNameList = new ArrayList<>();
    private ArrayList<String> mCountryCodeList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private CountryListWithHeadersAdapter mAdapter;
    private String[] mCountryArray;
    private final Context mContext;
    /**
     * Maps an uppercased group letter ("#" for recommended entries) to the index of its first
     * entry; onBindViewHolder reads it to find the row just before each new group.
     */
    private HashMap<String, Integer> mLettersMap = new HashMap<>();
    /**
     * Name of the selected country; the row whose name equals it gets the pressed check icon, and
     * it stays empty when nothing matched.
     */
    private String mCountryName = "";
    /**
     * Index of the selected entry; it stays 0 when neither the saved name nor the device code
     * matches any entry.
     */
    private int mSelection = 0;

    public ListViewDialog(Context context) {
        super(context);
        mContext = context;
        // initView must run first because initListView uses mRecyclerView.
        initView();
        initListView();
    }

    private void initView() {
        View contentView = View.inflate(mContext, R.layout.listview_dialog, null);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        setContentView(contentView);
    }

    private void initListView() {
        mAdapter = new CountryListWithHeadersAdapter();

        mCountryArray = mContext.getResources().getStringArray(R.array.country_codes_array);
        for (String countryNames : mCountryArray) {
            mCountryInfoList.add(countryNames);
        }

        mAdapter.addAll(mCountryInfoList);

        // The letter map is filled before the adapter is attached, so the first bind already sees
        // it.
        initLettersList();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(headersDecor);


        // Same key the click handler writes, so a previous choice is restored the next time the
        // dialog opens.
        String preferCountry = SharedPreferencesUtil.getString("preferences_search_country", "");

        for (int i = 0; i < mCountryArray.length; i++) {
            String countryNames = mCountryArray[i];
            // Each entry must have at least four '#'-separated fields: field 2 is the country name
            // and field 3 the dialing code with its "+".
            String[] countryArray = countryNames.split("#");
            mCountryNameList.add(countryArray[2]);
            mCountryCodeList.add(countryArray[3]);
        }

        if (TextUtils.isEmpty(preferCountry)) {
            // With no saved choice, the device code prefixed with "+" is compared to field 3, and
            // the first match wins, so when countries share a code the earliest in the array is
            // selected.
            String countryAutoChangeCode = "+" + Utils.getDeviceAreaCodeAutoChange();
            for (int i = 0; i < mCountryCodeList.size(); i++) {
                if (countryAutoChangeCode.equals(mCountryCodeList.get(i))) {
                    String countryName = mCountryNameList.get(i);
                    mSelection = i;
                    mCountryName = countryName;
                    break;
                }
            }
        } else {
            // A saved choice is matched by exact country name.
            for (int i = 0; i < mCountryNameList.size(); i++) {
                String countryName = mCountryNameList.get(i);
                if (preferCountry.equals(countryName)) {
                    mCountryName = countryName;
                    mSelection = i;
                    break;
                }
            }
        }

        // Leaves the selected row about five rows below the top, e.g. selection 20 scrolls to
        // position 15.
        mRecyclerView.scrollToPosition(mSelection - ROLL_FORWARD_COUNT);

        mAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Positions from the adapter are normally below size; the guard stops any other.
                if (mCountryInfoList.size() > 0 && position < mCountryInfoList.size()) {
                    String countryInfo = mCountryInfoList.get(position);
                    String[] countryArray = countryInfo.split("#");
                    String countryNameCode = countryArray[0];
                    String countryName = countryArray[2];
                    String areaCode = countryArray[3];

                    // If any of the three fields is empty the tap is ignored and the dialog stays
                    // open.
                    if (!TextUtils.isEmpty(countryName) && !TextUtils.isEmpty(areaCode) && !TextUtils.isEmpty(countryNameCode)) {

                        // Both preferences are written before the event is posted, so subscribers
                        // that read them get the new values.
                        SharedPreferencesUtil.putString("preferences_search_country", countryName);
                        SharedPreferencesUtil.putString("preferences_country_area", areaCode);
                        EventBus.getDefault().post(new ChooseAreaEvent());

                        dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only gaining focus resizes the window; losing focus leaves it as it is.
        if (!hasFocus) {
            return;
        }
        setHeight();
    }

    private void setHeight() {
        Window dialogWindow = getWindow();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window takes 80% of screen height and 85% of width, e.g. a 1920x1080 screen gives
        // 1536 by 918 pixels.
        lp.height = (int) (dm.heightPixels * 0.8);
        lp.width = (int) (dm.widthPixels * 0.85);
        dialogWindow.setAttributes(lp);
    }

    /**
     * Records, for each uppercased first character of field 1, the index of the first entry that
     * has it; later entries with that letter are skipped, so a group counts as starting at its
     * first row. substring(0, 1) throws on an empty field 1.
     */
    private void initLettersList() {
        for (int i = 0; i < mCountryInfoList.size(); i++) {
            String info = mCountryInfoList.get(i);
            String[] strings = info.split("#");
            // Recommended entries are grouped under "#"
            if (TextUtils.equals(strings[1].toUpperCase(), CONSTANT_RECOMMENDED.toUpperCase())) {
                strings[1] = "#";
            }
            String firstLetter = strings[1].substring(0, 1).toUpperCase();
            if (!mLettersMap.containsKey(firstLetter)) {
                mLettersMap.put(firstLetter, i);
            }
        }
    }


    /**
     * Callback that gets the clicked row view and the position it was bound at.
     */
    interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Binds country rows and supplies sticky headers; item data come from getItem in
     * CountryListAdapter.
     */
    private class CountryListWithHeadersAdapter extends CountryListAdapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
        private ItemClickListener mOnItemClickListener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_listview_dialog, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final View itemView = holder.itemView;
            View divider = itemView.findViewById(R.id.divider);
            ImageView ivSelect = (ImageView) itemView.findViewById(R.id.iv_select);
            TextView tvCountry = (TextView) itemView.findViewById(R.id.tv_country);
            TextView ivFlag = (TextView) itemView.findViewById(R.id.iv_flag);

            String unicode = getItem(position).getUnicode();
            try {
                // When parsing throws NumberFormatException, the flag text shows the raw unicode
                // string.
                unicode = CodesArrayParser.parseLabel(unicode);
            } catch (NumberFormatException e) {
                // Use raw string as fallback
            }
            ivFlag.setText(unicode);

            getItem(position).getCountryCode();
            String countryName = getItem(position).getCountryName();

            if (countryName.equals(mCountryName)) {
                ivSelect.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_selected_pressed));
            } else {
                ivSelect.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_selected_normal));
            }

            tvCountry.setText(countryName);

            // Rows bound while no listener is set get no click handler until they are bound again.
            if (mOnItemClickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the one captured at bind time.
                        mOnItemClickListener.onItemClick(itemView, position);
                    }
                });
            }

            // A row gets the full divider only when the next row starts a new group in
            // mLettersMap, e.g. if group "B" starts at 12, row 11 gets it; the next item's letter
            // is looked up without uppercasing, and all other rows get a transparent divider.
            if (position + 1 < getItemCount()) {
                String firstLetterNext = getItem(position + 1).getFirstLetter();
                if (firstLetterNext != null) {
                    if (TextUtils.equals(firstLetterNext.toUpperCase(), CONSTANT_RECOMMENDED.toUpperCase())) {
                        firstLetterNext = "#";
                    }
                }
                if (mLettersMap.containsKey(firstLetterNext)) {
                    if (position == mLettersMap.get(firstLetterNext) - 1) {
                        divider.setBackground(mContext.getResources().getDrawable(R.drawable.divider_select_country_list_item_full));
                    } else {
                        divider.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                    }
                } else {
                    divider.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                }
            } else {
                // The last row always gets the full divider.
                if (position == getItemCount() - 1) {
                    divider.setBackground(mContext.getResources().getDrawable(R.drawable.divider_select_country_list_item_full));
                } else {
                    divider.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                }
            }
        }

        @Override
        public long getHeaderId(int position) {
            String firstLetter = getItem(position).getFirstLetter();
            if (TextUtils.equals(firstLetter.toUpperCase(), CONSTANT_RECOMMENDED.toUpperCase())) {
                firstLetter = "#";
            }
            return firstLetter.charAt(0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.login_quicksidebar_view_header, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            View itemView = holder.itemView;
            TextView tvHeader = (TextView) itemView.findViewById(R.id.tv_quick_side_bar_header);
            // Shows the item's first-letter value unchanged, without the '#' mapping used for the
            // header id.
            tvHeader.setText(String.valueOf(getItem(position).getFirstLetter()));
        }

        public void setOnItemClickListener(ItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }
    }

}
