/*
 * Shows a searchable country list in which a country is picked and handed back to the caller as an
 * activity result. Each entry of the array from Utils.getCountryInfoArray is a "#"-separated
 * record of flag unicode, group letter, name and dial code. The records are copied into
 * mCountryInfoList and fed to the adapter. initLettersList then derives mLettersMap, which drives
 * the quick side bar, the sticky group headers and the row dividers. Typing in the search box
 * rebuilds the list, the adapter and the letter map together, so all three always describe the
 * same rows in the same order.
 */
package call.recorder.phone.recording.external.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.external.quicksidebarview.CountryListAdapter;
import call.recorder.phone.recording.external.quicksidebarview.OnQuickSideBarTouchListener;
import call.recorder.phone.recording.external.quicksidebarview.QuickSideBarTipsView;
import call.recorder.phone.recording.external.quicksidebarview.QuickSideBarView;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.Utils;
import call.recorder.phone.recording.view.CodesArrayParser;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectCountryActivity extends BaseActivity implements View.OnLayoutChangeListener,
        OnQuickSideBarTouchListener {

    /**
     * Intent extra keys read in onCreate for the currently selected country; the result intent
     * uses different keys.
     */
    public static final String EXTRA_COUNTRY_NAME = "name";
    public static final String EXTRA_COUNTRY_CODE = "code";
    public static final String US = "United States";
    /**
     * Rows scrolled back from the selected country so it is not pinned to the top edge, e.g.
     * selection 20 scrolls to position 15.
     */
    public static final int ROLL_FORWARD_COUNT = 5;
    /**
     * Group label that is shown as "#" in the side bar and in the header ids.
     */
    public static final String CONSTANT_RECOMMENDED = "Recommended";

    private int mScreenHeight = 0;   //屏幕高度
    /**
     * Set to a third of the display height in onCreate; a bottom-edge change larger than this is
     * treated as the soft keyboard opening or closing.
     */
    private int mKeyHeight = 0;  //软键盘弹出判定阈值（屏幕高度的1/3）
    private RecyclerView mRecyclerView;
    private QuickSideBarView mQuickSideBarView;
    private QuickSideBarTipsView mQuickSideBarTipsView;
    private CountryListWithHeadersAdapter mAdapter;
    private EditText mSearchEt;
    private View mLayoutContainer;
    /**
     * Index of the row matching the name and code passed in; stays 0 when nothing matches.
     */
    private int mSelection = 0;
    private String[] mCountryArray;

    private String mSelectCounName;
    private String mSelectCounCode;
    private List<String> mCountryInfoList = new ArrayList<>();  //国家列表
    /**
     * Maps each upper-cased group letter to the index of its first row in mCountryInfoList; it is
     * only ever added to, so it must be cleared before initLettersList runs again.
     */
    private HashMap<String, Integer> mLettersMap = new HashMap<String, Integer>();  //字符列表

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_country_layout);
        // The launching intent is read first because its name and code feed the initial scroll
        // position and the highlight in onBindViewHolder.
        Intent receivedIntent = getIntent();
        if (receivedIntent != null) {
            mSelectCounName = receivedIntent.getStringExtra(EXTRA_COUNTRY_NAME);
            mSelectCounCode = receivedIntent.getStringExtra(EXTRA_COUNTRY_CODE);
        }

        mLayoutContainer = findViewById(R.id.select_country_container);
        // Uses the full display height rather than the window height, so the keyboard threshold is
        // fixed for the life of the activity.
        mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
        mKeyHeight = mScreenHeight / 3;

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mQuickSideBarView = (QuickSideBarView) findViewById(R.id.quick_side_bar_view);
        mQuickSideBarTipsView = (QuickSideBarTipsView) findViewById(R.id.quick_side_bar_tips_view);

        mQuickSideBarView.setOnQuickSideBarTouchListener(this);

        //recyclerView设置adapter
        mAdapter = new CountryListWithHeadersAdapter();
        //取数据
        mCountryArray = Utils.getCountryInfoArray(this);
        for (String str : mCountryArray)
            mCountryInfoList.add(str);

        mAdapter.addAll(mCountryInfoList);
        //recyclerView设置layoutManager
        LinearLayoutManager linear = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linear);
        //init相应的信息
        initLettersList();
        //设置adapter
        mRecyclerView.setAdapter(mAdapter);
        // The decoration asks the adapter for header ids, so rows with the same getHeaderId value
        // share one sticky header.
        final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(headersDecor);
        //设置点击回调
        mAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter position is used directly as an index into mCountryInfoList, which
                // holds only because the adapter is always filled from that same list.
                if (mCountryInfoList.size() > 0 && position < mCountryInfoList.size()) {
                    // The result is written into the launching intent itself, so any extras the
                    // caller sent come back along with the new ones.
                    Intent intent = getIntent();

                    String nameCodePair = mCountryInfoList.get(position);
                    String[] infos = nameCodePair.split("#");

                    String unicode = infos[0];
                    String name = infos[2];
                    String code = infos[3];

                    // When name, code or unicode is empty, the activity still finishes with
                    // RESULT_OK, but the intent carries no new country extras and nothing is
                    // saved.
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(unicode)) {
                        intent.putExtra("country_name", name);
                        intent.putExtra("area_code", code);
                        intent.putExtra("flag_unicode", unicode);

                        //将选中的国家及地区存到pref
                        SharedPreferencesUtil.putString("pref_select_country_name", name);
                    }

                    setResult(RESULT_OK, intent);

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    //隐藏软键盘
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    SelectCountryActivity.this.finish();
                }
            }
        });

        //search文本框
        mSearchEt = (EditText) findViewById(R.id.et_select_country_search);

        //滚动至当前选中位置的国家
        for (int i = 0; i < mCountryInfoList.size(); i++) {
            String nameCodePair = mCountryInfoList.get(i);
            String[] infos = nameCodePair.split("#");
            // Both name and dial code must match, so two entries with the same name but different
            // codes are told apart.
            if (infos[2].equals(mSelectCounName) && infos[3].equals(mSelectCounCode)) {
                mSelection = i;
                break;
            }
        }
        mRecyclerView.scrollToPosition(mSelection - ROLL_FORWARD_COUNT);

        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //先清空列表
                mCountryInfoList.clear();
                mLettersMap.clear();
                //匹配过滤
                if (!TextUtils.isEmpty(s)) {
                    for (int i = 0; i < mCountryArray.length; i++) {
                        String nameCodePair = mCountryArray[i];
                        String[] infos = nameCodePair.split("#");
                        String name = infos[2];
                        String code = infos[3];
                        // Case-insensitive prefix match on the name or on the code. The extra "+"
                        // form lets typing 44 match a code stored as "+44" as well as one stored
                        // as "44".
                        if (name.toLowerCase().startsWith(s.toString().toLowerCase()) ||
                                code.toLowerCase().startsWith("+" + s.toString().toLowerCase())
                                || code.toLowerCase().startsWith(s.toString().toLowerCase())) {
                            mCountryInfoList.add(mCountryArray[i]);
                        }
                    }
                } else {
                    // An empty query restores the full list in its original order.
                    for (int i = 0; i < mCountryArray.length; i++) {
                        mCountryInfoList.add(mCountryArray[i]);
                    }
                }

                // An empty match list clears the adapter instead of passing it an empty list.
                if (mCountryInfoList.size() > 0) {
                    mAdapter.addAll(mCountryInfoList);
                } else {
                    mAdapter.clear();
                }
                //更新letter列表
                initLettersList();

                //改变光标位置
                mSearchEt.setSelection(s.toString().length());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        setupActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout listener is attached only while the activity is resumed and removed in
        // onPause, so keyboard tracking stops when the screen is not in front.
        mLayoutContainer.addOnLayoutChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLayoutContainer.removeOnLayoutChangeListener(this);
    }


    /**
     * Compares the old and new bottom edges of the container. A shrink greater than mKeyHeight
     * means the keyboard opened, and a growth greater than it means the keyboard closed. A zero on
     * either side is ignored so that the first layout pass is not misread. For example, with a
     * 1920 screen the threshold is 640, so a bottom change from 1800 to 1000 hides the side bar.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                               int oldRight, int oldBottom) {
        //old是改变前的左上右下坐标点值，没有old的是改变后的左上右下坐标点值
        //oldBottom - bottom 大于阈值视为软键盘弹出，bottom - oldBottom 大于阈值视为收起
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > mKeyHeight)) {  //弹出
            mQuickSideBarView.setVisibility(View.INVISIBLE);
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > mKeyHeight)) {
            mQuickSideBarView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by the side bar while a letter is touched. It moves the tip bubble to that letter and
     * jumps the list to the first row of the letter's group when the current list contains it.
     */
    @Override
    public void onLetterChanged(String letter, int position, float y) {
        mQuickSideBarTipsView.setText(letter, position, y);
        if (mLettersMap.containsKey(letter)) {
            int toPosition = mLettersMap.get(letter);
            mRecyclerView.scrollToPosition(toPosition);
        }
    }

    @Override
    public void onLetterTouching(boolean touching) {
        // The tip bubble is visible only while a finger is on the side bar.
        mQuickSideBarTipsView.setVisibility(touching ? View.VISIBLE : View.INVISIBLE);
    }

    private void setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                //隐藏软键盘
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                // The keyboard is hidden before navigating back for the same reason as when a row
                // is clicked.
                onBackPressed();
            }
        });
    }

    /**
     * Walks the rows in order and records, for each new upper-cased first character of the group
     * field, the index of its first row. The letter list therefore follows list order rather than
     * alphabetical order. For example, two "Recommended" rows followed by rows in group "A" give
     * "#"→0 and "A"→2. The "Recommended" comparison ignores case.
     */
    private void initLettersList() {
        ArrayList<String> lettersList = new ArrayList<>();
        for (int i = 0; i < mCountryInfoList.size(); i++) {
            String nameCodePair = mCountryInfoList.get(i);
            String[] infos = nameCodePair.split("#");
            if (TextUtils.equals(infos[1].toUpperCase(), CONSTANT_RECOMMENDED.toUpperCase()))
                infos[1] = "#";
            String letter = infos[1].substring(0, 1).toUpperCase();
            if (!mLettersMap.containsKey(letter)) {
                mLettersMap.put(letter, i);
                lettersList.add(letter);
            }
        }
        mQuickSideBarView.setLetters(lettersList);
    }

    /**
     * Binds the country rows and provides sticky headers. Row data comes from getItem, while group
     * boundaries come from the activity's mLettersMap.
     */
    private class CountryListWithHeadersAdapter extends CountryListAdapter<RecyclerView.ViewHolder>
            implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

        private ItemClickListener mOnItemClickListener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sms_rates_country_item, parent, false);
            return new RecyclerView.ViewHolder(itemView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final View itemView = holder.itemView;

            View divider = itemView.findViewById(R.id.divider);
            TextView areaCodeTextView = (TextView) itemView.findViewById(R.id.tv_area_code);
            TextView countryNameTextView = (TextView) itemView.findViewById(R.id.tv_country_name);
            TextView flagIconTextView = (TextView) itemView.findViewById(R.id.flag_icon);
            ImageView selectedIcon = (ImageView) itemView.findViewById(R.id.img_selected_country);

            final String unicode;

            // Falls back to showing the raw unicode text when CodesArrayParser cannot parse it
            // into a flag label.
            unicode = getItem(position).getUnicode();
            String parsedLabel;
            try {
                parsedLabel = CodesArrayParser.parseLabel(unicode);
            } catch (NumberFormatException e) {
                parsedLabel = unicode;
            }
            flagIconTextView.setText(parsedLabel);

            String areaCode = getItem(position).getCountryCode();
            String countryName = getItem(position).getCountryName();

            areaCodeTextView.setText(areaCode);
            countryNameTextView.setText(countryName);

            // Highlights the row whose name and code both equal the values passed in the launch
            // intent, whatever the search currently shows.
            if (TextUtils.equals(mSelectCounName, countryName) && TextUtils.equals(mSelectCounCode, areaCode)) {
                selectedIcon.setVisibility(View.VISIBLE);
                areaCodeTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                countryNameTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                selectedIcon.setVisibility(View.GONE);
                areaCodeTextView.setTextColor(getResources().getColor(R.color.text_color_main));
                countryNameTextView.setTextColor(getResources().getColor(R.color.text_color_main));
            }

            // The click listener is attached at bind time, so a listener set after rows are bound
            // only applies to rows bound later.
            if (mOnItemClickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(itemView, position);
                    }
                });
            }

            //设置分割线
            if ((position + 1) < getItemCount()) {
                String letter = getItem(position + 1).getFirstLetter();
                if (letter != null) {
                    if (TextUtils.equals(letter.toUpperCase(), CONSTANT_RECOMMENDED.toUpperCase()))
                        letter = "#";
                }
                if (mLettersMap.containsKey(letter)) {
                    if (position == mLettersMap.get(letter) - 1) {//下一项是新分组的首项时画整条分割线
                        divider.setBackground(getResources().
                                getDrawable(R.drawable.divider_select_country_list_item_full));
                    } else {
                        divider.setBackground(getResources().
                                getDrawable(R.drawable.divider_select_country_list_item_underfill));
                    }
                } else {
                    divider.setBackground(getResources().
                            getDrawable(R.drawable.divider_select_country_list_item_underfill));
                }
            } else {
                // Reached only for the last row, which always gets the full-width divider.
                if (position == getItemCount() - 1) {
                    divider.setBackground(getResources().
                            getDrawable(R.drawable.divider_select_country_list_item_full));
                } else {
                    divider.setBackground(getResources().
                            getDrawable(R.drawable.divider_select_country_list_item_underfill));
                }
            }
        }

        @Override
        public long getHeaderId(int position) {
            String name = getItem(position).getFirstLetter();
            if (TextUtils.equals(name.toUpperCase(), CONSTANT_RECOMMENDED.toUpperCase()))
                name = "#"; //处理recommended-->#

            return name.charAt(0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.quicksidebar_view_header, parent, false);

            return new RecyclerView.ViewHolder(itemView) {
            };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            View itemView = holder.itemView;
            TextView tv_quick_side_bar_header = (TextView) itemView.findViewById(R.id.tv_quick_side_bar_header);
            // Shows the group value unchanged, so the recommended group's header reads its full
            // label while the side bar shows "#".
            tv_quick_side_bar_header.setText(String.valueOf(getItem(position).getFirstLetter()));
        }

        public void setOnItemClickListener(ItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }
    }

    interface ItemClickListener {
        void onItemClick(View view, int position);
    }


}
