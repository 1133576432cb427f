/*
 * Hosts three AudioPageFragment pages (inbox, favorites, edited) in a ViewPager with tabs, and
 * layers several views over them: a permission prompt, an empty-list tip, a subscription tip and a
 * background-start permission banner. onCreate builds the page fragments before onCreateView hands
 * the same list to the pager adapter, so their order fixes the tab positions 0, 1 and 2 that
 * onPageSelected and the adapter's titles rely on. mCurrentPage follows the selected tab and
 * decides which page doSearch and refreshPage forward to, and whether the empty and permission
 * views may appear. Those views are recomputed on each resume and page switch from permission
 * checks, stored preferences and the record database.
 */
package call.recorder.phone.recording.acr;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.PermissionHelper;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.Utils;
import call.recorder.phone.recording.view.CustomToastView;
import call.recorder.phone.recording.view.NoSrcollViewPage;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment implements ViewPager.OnPageChangeListener,
        PermissionHelper.PermissionCallbacks {
    private static final String TAG = "MainFragment";
    private TabLayout mTabLayout;
    private NoSrcollViewPage mViewPager;
    private MainFragmentPagerAdapter mPagerAdapter;
    /**
     * Filled once in onCreate and handed by reference to the pager adapter; clearing it in
     * onDestroy also makes the adapter report zero pages.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private AudioPageFragment mInboxFragment;
    private AudioPageFragment mFavoritesFragment;
    private AudioPageFragment mEditedFragment;
    private LinearLayout mEmptyLl;
    /**
     * Must be set before doSearch or refreshPage run, since a switch on a null enum throws
     * NullPointerException; onCreate sets it to the inbox, matching the pager's initial position
     * 0.
     */
    private CurrentPage mCurrentPage = null;
    private LinearLayout mPermissionLl;
    private TextView mRequestPermissionBtn;
    private RelativeLayout mSubsTipLayout;
    private ImageView mSubsTipCloseBtn;
    private FrameLayout tipBannerLayout;

    /**
     * Request code for the settings screens opened by launchPermissionPage; public so code outside
     * this class can match the result against it.
     */
    public static final int REQUEST_DRAW_CODE = 1001;
    /**
     * Whether the permission prompt may be shown; false until visibilityPermissionRequestView sets
     * it, so by default the prompt stays hidden even when record permissions are missing.
     */
    private boolean isVisibility;

    /**
     * Enables the debug log lines in doSearch and refreshPage.
     */
    private static final boolean DBG = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Pages are created here rather than in onCreateView, so they are built once per fragment
        // instance and exist before init passes the list to the adapter.
        addFragments();
        mCurrentPage = CurrentPage.INBOX_PAGE;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_cr, container, false);
        init(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume, so a permission granted or a recording added while away
        // shows without a page switch.
        refreshEmptyTipUI();
        if (mSubsTipLayout != null) {
            // The subscription tip shows only while it has not been dismissed with its close
            // button and the stored subscription content is empty; otherwise it is hidden.
            if (!SharedPreferencesUtil.getBoolean("pref_is_show_acr_subs_tips", false)
                    && TextUtils.isEmpty(SharedPreferencesUtil.getString("pref_acr_subs_content", ""))) {
                mSubsTipLayout.setVisibility(View.VISIBLE);
            } else {
                mSubsTipLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this fragment as page listener and empties the shared page list.
        if(mViewPager != null) {
            mViewPager.setOnPageChangeListener(null);
        }
        if(mFragments != null) {
            mFragments.clear();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this fragment as the callback target, so the granted and denied methods below
        // receive the outcome.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // 100 is the request code used by the permission button set up in init.
        if (requestCode == 100) {
            if(PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
                // Storing pref_record_key after a permanent denial makes later button taps open
                // the settings dialog instead of requesting again.
                SharedPreferencesUtil.putBoolean("pref_record_key", true);
                PermissionHelper.createPermissionSettingDialog(getActivity(), getString(R.string.request_permission_record_denied));
            }
            // The refusal toast shows on any denial for this code, permanent or not.
            CustomToastView.getInstance(getActivity()).showToast(getString(R.string.request_permission_record_refuse));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffset2) {

    }

    @Override
    public void onPageSelected(int position) {
        try {
            // Positions follow the order in addFragments: 0 inbox, 1 favorites, 2 edited; each
            // selection reloads that page's data. Any other position leaves mCurrentPage
            // unchanged.
            switch (position) {
                case 0:{
                    mCurrentPage = CurrentPage.INBOX_PAGE;
                    mInboxFragment.loadingData();
                    refreshFloatingActionButtonUI(View.VISIBLE);
                    break;
                }
                case 1:{
                    mCurrentPage = CurrentPage.FAVORITE_PAGE;
                    mFavoritesFragment.loadingData();
                    refreshFloatingActionButtonUI(View.VISIBLE);
                    break;
                }
                case 2: {
                    mCurrentPage = CurrentPage.EDITED_PAGE;
                    mEditedFragment.loadingData();
                    refreshFloatingActionButtonUI(View.VISIBLE);
                    break;
                }
            }
            // Runs after mCurrentPage is updated because the empty and permission views depend on
            // it; then action modes on all three pages are closed so none stays open across a tab
            // switch.
            refreshEmptyTipUI();
            closeFragmentActionMode();
        } catch (Exception e) {
            // failures while switching pages are ignored
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void init(View rootView) {
        mViewPager = (NoSrcollViewPage) rootView.findViewById(R.id.viewpager);
        mViewPager.setScanScroll(false);
        // A limit of 3 is at least the page count minus one, so all three page fragments stay
        // alive while switching.
        mViewPager.setOffscreenPageLimit(3);
        mPagerAdapter = new MainFragmentPagerAdapter(getActivity(),
                getChildFragmentManager(), mFragments);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(this);

        mTabLayout = rootView.findViewById(R.id.tab_layout);
        // Tabs take their titles from the adapter, then are bound to the pager so tab taps and
        // page changes stay in step.
        mTabLayout.setTabsFromPagerAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager, true);

        mEmptyLl = rootView.findViewById(R.id.ll_empty);
        mPermissionLl = rootView.findViewById(R.id.ll_permission);
        mRequestPermissionBtn = rootView.findViewById(R.id.tv_permission);
        // The prompt and its click handler are set up only when record permissions are missing at
        // view creation, and the prompt shows here only if isVisibility was already true.
        if(!PermissionHelper.hasRecordNecessaryPermissions(getActivity())) {
            mPermissionLl.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
            mRequestPermissionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // After a permanent denial a system request would be refused at once without a
                    // dialog, so the settings dialog is offered instead.
                    if(SharedPreferencesUtil.getBoolean("pref_record_key", false)) {
                        PermissionHelper.createPermissionSettingDialog(getActivity(), getString(R.string.request_permission_record_denied));
                        return;
                    }
                    // Request code 100 routes the result to the branch in onPermissionsDenied.
                    PermissionHelper.requestPermissions(MainFragment.this, 100, PermissionHelper.record_permissions);
                }
            });
        }

        mSubsTipLayout = rootView.findViewById(R.id.subs_tips_layout);
        mSubsTipCloseBtn = rootView.findViewById(R.id.btn_close);
        mSubsTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger.logEvent(getActivity(), "acr_vip_banner_click");
                startActivity(new Intent(getActivity(), SubscriptionACRActivity.class));
            }
        });

        mSubsTipCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSubsTipLayout.setVisibility(View.GONE);
                // Persisting the dismissal keeps the tip hidden in later checks in init and
                // onResume.
                SharedPreferencesUtil.putBoolean("pref_is_show_acr_subs_tips", true);
            }
        });

        if (!SharedPreferencesUtil.getBoolean("pref_is_show_acr_subs_tips", false)
                && TextUtils.isEmpty(SharedPreferencesUtil.getString("pref_acr_subs_content", ""))) {
            mSubsTipLayout.setVisibility(View.VISIBLE);
        } else {
            mSubsTipLayout.setVisibility(View.GONE);
        }

        tipBannerLayout = rootView.findViewById(R.id.lists_banner_layout);
        // Runs after tipBannerLayout is looked up, since it returns early when that view is null.
        guideBackgroundStartPermission();
    }

    private void addFragments() {
        // The order of adding fixes the tab positions used by onPageSelected and the adapter's
        // getPageTitle.
        mInboxFragment = AudioPageFragment.newInstance(CurrentPage.INBOX_PAGE);
        mFavoritesFragment = AudioPageFragment.newInstance(CurrentPage.FAVORITE_PAGE);
        mEditedFragment = AudioPageFragment.newInstance(CurrentPage.EDITED_PAGE);
        mFragments.add(mInboxFragment);
        mFragments.add(mFavoritesFragment);
        mFragments.add(mEditedFragment);
    }

    /**
     * Called on every page switch; the null checks allow calls even if a page was never built.
     */
    private void closeFragmentActionMode() {
        if (mInboxFragment != null) {
            mInboxFragment.closeActionMode();
        }

        if (mFavoritesFragment != null) {
            mFavoritesFragment.closeActionMode();
        }

        if (mEditedFragment != null) {
            mEditedFragment.closeActionMode();
        }
    }

    /**
     * Forwards the query only to the page named by mCurrentPage; the other pages keep their
     * current results.
     */
    public void doSearch(String query) {
        switch (mCurrentPage) {
            case INBOX_PAGE: {
                if (DBG) {
                    Log.d("MainFragment", "doSearch INBOX_PAGE");
                }
                if (mInboxFragment != null) {
                    mInboxFragment.doSearch(query);
                }
                break;
            }
            case FAVORITE_PAGE: {
                if (DBG) {
                    Log.d("MainFragment", "doSearch FAVORITE_PAGE");
                }
                if (mFavoritesFragment != null) {
                    mFavoritesFragment.doSearch(query);
                }
                break;
            }
            case EDITED_PAGE: {
                if (DBG) {
                    Log.d("MainFragment", "doSearch EDITED_PAGE");
                }
                if (mEditedFragment != null) {
                    mEditedFragment.doSearch(query);
                }
                break;
            }
        }
    }

    /**
     * Reloads only the current page's data; unlike onPageSelected it does not touch the empty tip,
     * the permission prompt or action modes.
     */
    public void refreshPage() {
        switch (mCurrentPage) {
            case INBOX_PAGE: {
                if (DBG) {
                    Log.d("MainFragment", "refreshPage INBOX_PAGE");
                }
                if (mInboxFragment != null) {
                    mInboxFragment.loadingData();
                }
                break;
            }
            case FAVORITE_PAGE: {
                if (DBG) {
                    Log.d("MainFragment", "refreshPage FAVORITE_PAGE");
                }
                if (mFavoritesFragment != null) {
                    mFavoritesFragment.loadingData();
                }
                break;
            }
            case EDITED_PAGE: {
                if (DBG) {
                    Log.d("MainFragment", "refreshPage EDITED_PAGE");
                }
                if (mEditedFragment != null) {
                    mEditedFragment.loadingData();
                }
                break;
            }
        }
    }

    /**
     * Only hiding takes effect at once; passing true just allows init or the next
     * refreshEmptyTipUI, on resume or page switch, to show the prompt.
     */
    public void visibilityPermissionRequestView(boolean isVisibility) {
        this.isVisibility = isVisibility;
        if(!this.isVisibility) {
            if(mPermissionLl != null) {
                mPermissionLl.setVisibility(View.GONE);
            }
        }
    }

    private void refreshFloatingActionButtonUI(int visibility) {
        // Does nothing when detached (getActivity is null) or when hosted by any activity other
        // than CRMainActivity.
        if (getActivity() != null && getActivity() instanceof CRMainActivity) {
            ((CRMainActivity) getActivity()).refreshFloatingActionButton(visibility);
        }
    }

    /**
     * Without record permissions the empty tip is hidden, and the prompt is shown on the inbox
     * page and hidden elsewhere, but only when isVisibility is true; if it is false the prompt is
     * left as it is. With permissions the prompt is hidden and the empty tip shows only on the
     * inbox page when DaoUtil reports no audio data. Example: permissions granted, favorites
     * selected, no recordings: both views hidden.
     */
    private void refreshEmptyTipUI() {
        if(!PermissionHelper.hasRecordNecessaryPermissions(getActivity())) {
            setVisibility(View.GONE);
            if(!isVisibility) {
                return;
            }
            if (mCurrentPage != null && mCurrentPage == MainFragment.CurrentPage.INBOX_PAGE) {
                mPermissionLl.setVisibility(View.VISIBLE);
            } else {
                mPermissionLl.setVisibility(View.GONE);
            }
            return;
        }

        mPermissionLl.setVisibility(View.GONE);
        if (mCurrentPage != null && mCurrentPage == MainFragment.CurrentPage.INBOX_PAGE
                && DaoUtil.isEmptyAudioData(getActivity())) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Despite its name, this changes only the empty-list tip.
     */
    private void setVisibility(int visibility) {
        mEmptyLl.setVisibility(visibility);
    }

    public void refreshNativeAd() {
        // Passes the native-ad notification to the inbox page only.
        mInboxFragment.onNativeRetrieved();
    }

    /**
     * Constant order matches the tab positions 0 to 2.
     */
    public enum CurrentPage {
        INBOX_PAGE, FAVORITE_PAGE, EDITED_PAGE
    }

    /**
     * Shows a banner that leads the user to the permission page needed for starting in the background.
     */
    private void guideBackgroundStartPermission() {
        if(tipBannerLayout == null) return;
        final int type = Utils.getBackgroundStartType(getActivity());
        // Any type other than -1 shows the banner; the value is captured for the click handler and
        // passed on to launchPermissionPage.
        if(type == -1) {
            tipBannerLayout.setVisibility(View.GONE);
            return;
        }
        tipBannerLayout.setVisibility(View.VISIBLE);
        tipBannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger.logEvent(getActivity(), "overlay_banner_click");
                launchPermissionPage(type);
            }
        });
        // The show event is logged each time init finds a type other than -1.
        EventLogger.logEvent(getActivity(), "overlay_banner_show");
    }

    /**
     * Type 0 tries a vendor permission-editor action with the package name as an extra; type 1
     * opens the overlay permission screen for this package. If starting the first intent throws,
     * for example when no activity handles it, each falls back to the app details settings screen.
     * Any other type does nothing.
     */
    public void launchPermissionPage(int type) {
        if (type == 0) {
            try {
                Intent intent = new Intent();
                intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("extra_pkgname", getActivity().getPackageName());
                // Launched from the activity, not this fragment, so the result with code
                // REQUEST_DRAW_CODE goes to the activity's onActivityResult.
                getActivity().startActivityForResult(intent, REQUEST_DRAW_CODE);
            } catch (Exception e) {
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    getActivity().startActivityForResult(intent, REQUEST_DRAW_CODE);
                } catch (Exception ee) {
                    e.printStackTrace();
                }
            }
        } else if (type == 1) {
            try {
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        Uri.parse("package:" + getActivity().getPackageName()));
                getActivity().startActivityForResult(intent, REQUEST_DRAW_CODE);
            } catch (Exception e) {
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    getActivity().startActivityForResult(intent, REQUEST_DRAW_CODE);
                } catch (Exception ee) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Can only hide the banner and drop its click handler once the type becomes -1; showing it
     * again happens only through guideBackgroundStartPermission in init.
     */
    public void refreshGuidePermissionView() {
        int type = Utils.getBackgroundStartType(getActivity());
        if (type == -1) {
            if (tipBannerLayout != null) {
                tipBannerLayout.setVisibility(View.GONE);
                tipBannerLayout.setOnClickListener(null);
            }
        } else {
            return;
        }
    }
}
