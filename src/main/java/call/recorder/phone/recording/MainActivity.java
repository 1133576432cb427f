/*
 * Hosts the app's four-tab main screen and runs its start-up work. onCreate builds the toolbar,
 * the fragment list and the pager with its tabs, and registers for EventBus events. It then runs
 * data migration and version prompts, opens the subscription screen when needed, starts the
 * recording service and sends any pending call hang-up. Most bus events are forwarded to the
 * recordings list on page 1, and a purchase event sends the stored order to the server for
 * checking, with retries. Permission requests and their results are logged under the source named
 * in the launching intent's "from" extra.
 */
package call.recorder.phone.recording;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.os.ConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import call.recorder.phone.recording.billing.SubscriptionActivity;
import call.recorder.phone.recording.db.meger.MigrationDataUtil;
import call.recorder.phone.recording.entity.FetchRemoteConfigSuccessEvent;
import call.recorder.phone.recording.entity.ShowPlayingUIEvent;
import call.recorder.phone.recording.entity.SubscriptionInfo;
import call.recorder.phone.recording.entity.SubscriptionInfos;
import call.recorder.phone.recording.external.service.CallManagerService;
import call.recorder.phone.recording.external.ui.BaseActivity;
import call.recorder.phone.recording.external.ui.FragmentDial;
import call.recorder.phone.recording.external.util.QuickLoginTool;
import call.recorder.phone.recording.floatwindow.FloatWindowManager;
import call.recorder.phone.recording.guide.SyncTipsActivity;
import call.recorder.phone.recording.guide.UseInstructionFragment;
import call.recorder.phone.recording.mine.MineFragment;
import call.recorder.phone.recording.recordlist.MergeListFragment;
import call.recorder.phone.recording.recordlist.ReInstallAppInitializationUtil;
import call.recorder.phone.recording.service.CallRecordService;
import call.recorder.phone.recording.utility.AppUtil;
import call.recorder.phone.recording.utility.CommonAuthAsyncHttpClient;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.Logger;
import call.recorder.phone.recording.utility.LongClickUtils;
import call.recorder.phone.recording.utility.RequestPermissionHelper;
import call.recorder.phone.recording.utility.Setting;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.Utils;
import call.recorder.phone.recording.utility.VersionChecker;
import call.recorder.phone.recording.utility.eventbus.AudioPlayEvent;
import call.recorder.phone.recording.utility.eventbus.DownLoadTaskEndEvent;
import call.recorder.phone.recording.utility.eventbus.FinishMainActivityEvent;
import call.recorder.phone.recording.utility.eventbus.FinishNotSubsEvent;
import call.recorder.phone.recording.utility.eventbus.LoginEvent;
import call.recorder.phone.recording.utility.eventbus.MediaPlayerEvent;
import call.recorder.phone.recording.utility.eventbus.ProgressChangedEvent;
import call.recorder.phone.recording.utility.eventbus.PurchaseUpdateSucceedEvent;
import call.recorder.phone.recording.utility.eventbus.RefreshPageDataEvent;
import call.recorder.phone.recording.utility.eventbus.RequestOnLineDataEvent;
import call.recorder.phone.recording.utility.eventbus.RetrievalDataEvent;
import call.recorder.phone.recording.utility.firebase.config.LocalRemoteConfig;
import call.recorder.phone.recording.utility.firebase.messaging.PushMsgManager;
import call.recorder.phone.recording.view.NoSrcollViewPage;

import com.cysabex.subjust.Subjust;
import com.cysabex.subjust.internal.TrackUnit;
import com.cipher.CipherUtils;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.drakeet.support.toast.ToastCompat;

import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own pager listener, so onPageSelected drives toolbar titles, and its own
 * permission callback target, so RequestPermissionHelper reports grants and denials back here.
 */
public class MainActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, RequestPermissionHelper.PermissionCallbacks {

	/**
	 * Set to true once the phone group is permanently denied; requestThePermission then opens the
	 * app settings screen instead of asking again.
	 */
	private static final String PREF_BOOLEAN_CALL_DENIED = "boolean_call_denied";
	/**
	 * Same role as the call flag but for the storage group; public, so code outside this class can
	 * read the same preference key.
	 */
	public static final String PREF_BOOLEAN_STORAGE_DENIED = "boolean_storage_denied";
	/**
	 * Of these three codes, only REQUEST_CODE_STORAGE_CALL is passed to requestPermissions in this
	 * class, and onPermissionsGranted reacts only to that code.
	 */
	private static final int REQUEST_CODE_STORAGE = 101;
	private static final int REQUEST_CODE_CALL = 102;
	private static final int REQUEST_CODE_STORAGE_CALL = 103;

	/**
	 * Request codes for startActivityForResult; 1002 is checked in onActivityResult and switches
	 * the pager to page 2.
	 */
	private static final int RESULT_CODE_OPEN_APP_SUBS = 1001;
	private static final int RESULT_CODE_SHOW_SUBS_PAGE = 1002;

	private int[] mImageResIds;
	/**
	 * The order of this list fixes the page indices used everywhere: 0 dial, 1 recordings list, 2
	 * mine, 3 usage guide.
	 */
	private LinkedList<Fragment> mFragments = new LinkedList<>();
	private String[] mTabTitles;
	private FragmentDial mFragmentDial;
	private MergeListFragment mMergeListFragment;
	private MineFragment mMineFragment;
	private NoSrcollViewPage mViewPager;
	private MainPagerAdapter mPagerAdapter;
	private TabLayout mTabLayout;
	public Toolbar mToolbar;
	/**
	 * Value "subs" forces the subscription screen to open during onCreate.
	 */
	private String mToPage;
	private UseInstructionFragment mNewGuideUseFragment;
	private boolean mHasNewVersion = false;
	/**
	 * One-shot flag read from the launching intent; onResume consumes it and resets it to false.
	 */
	private boolean mSelectedAudioPage = false;
	/**
	 * Entry source; "notification", "floatBtn" and "localrecord" trigger a permission request and
	 * choose the analytics event prefix (noti_, win_, lrecord_). When it is empty, permission
	 * logging is skipped.
	 */
	private String mFrom;

	private CommonAuthAsyncHttpClient mHttpClient;
	/**
	 * Counts server re-checks of the subscription; it is never reset in this instance, so at most
	 * three retries happen in the activity's lifetime.
	 */
	private int mRetryTimes = 0;

	/**
	 * Non-null only while the connectivity receiver is registered, which lets unregister run
	 * safely when registration never happened.
	 */
	private ConnectivityBroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		Intent intentFrom = getIntent();

		// Order matters: init needs the arrays and list built by addFragments, and the bus is
		// registered only after mMergeListFragment exists so forwarded events have a target.
		initToolBar();
		addFragments();
		init();
		registerEventBus();

		mToPage = intentFrom.getStringExtra("ToPage");

		// Arms a one-time upload: onPurchaseUpdateSucceedEvent clears this flag, so only the first
		// purchase event after each onCreate contacts the server.
		SharedPreferencesUtil.putBoolean("pref_is_need_upload_subs", true);

		MigrationDataUtil.migrationData(getApplicationContext());

		// The flag is cleared before the summary is shown, so the what's-new summary appears only
		// once.
		if (VersionChecker.isShowWhatsNew(this)) {
			SharedPreferencesUtil.putBoolean("VersionChecker_show_whats_new", false);
			Utils.showUpdatedVersionSummary(this);
		}

		mHasNewVersion = VersionChecker.hasNewVersionInStore(getApplicationContext());
		if (mHasNewVersion) {
			VersionChecker.showUpdatedVersionDialog(this);
		}
		// Stored so that other screens can read whether a store update exists.
		SharedPreferencesUtil.putBoolean("has_new_version_code", mHasNewVersion);

		boolean fromLoginTips = intentFrom.getBooleanExtra("fromLoginTips", false);
		if (fromLoginTips) {
			showPlayingPage();
			EventBus.getDefault().post(new LoginEvent());
		}
        // Records the first launch time exactly once; the flag flips to false on that first run.
        if (SharedPreferencesUtil.getBoolean("pref_is_first_open", true)) {
            SharedPreferencesUtil.putBoolean("pref_is_first_open", false);
            SharedPreferencesUtil.putLong("pref_first_open_time", System.currentTimeMillis());
        }
		// The subscription screen opens when it is explicitly requested or when no subscription
		// content has been stored yet.
		if ("subs".equals(mToPage) || TextUtils.isEmpty(SharedPreferencesUtil.getString("pref_subs_content", ""))) {
			Intent intent = new Intent(this, SubscriptionActivity.class);
			startActivity(intent);
		}
		// The running check matches on this literal class name, so it must be kept in step with
		// CallRecordService's package and name.
		boolean isStartCallRecorderService = AppUtil.isRunningCallRecorderService(getApplicationContext(), "call.recorder.phone.recording.service.CallRecordService");
		if(!isStartCallRecorderService) {
			CallRecordService.startCallRecorderService(this);
		}

		if (Utils.isLoginAndSub()) {
			CallManagerService.start(this);
		}

		// One shared client; checkUncompletedCall later sets its timeout to 5000 ms on this same
		// instance.
		mHttpClient = CommonAuthAsyncHttpClient.getCommonHttpsClient();
		mHttpClient.setTimeout(7000);
		// Must run after mHttpClient is assigned, since it posts through that client.
		checkUncompletedCall();

		mFrom = intentFrom.getStringExtra("from");
		// requestThePermission returns at once when the source is empty, so a plain launch asks
		// for nothing.
		requestThePermission(mFrom);
		handleFirebasePushMessage();

		putFetchDeviceAreaTracker(this);

		// The receiver is only needed until quick login has stored a device id; onResume also
		// retries quick login on its own.
		if (TextUtils.isEmpty(SharedPreferencesUtil.getString("PREF_QUICK_LOGIN_DEVICEID", ""))) {
			registerConnectivityReceiver();
		}
		// Read here and consumed in onResume, which runs after onCreate, so a notification tap
		// lands on the recordings page.
		mSelectedAudioPage = intentFrom.getBooleanExtra("selected_audio_page", false);
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Quick login is attempted on every resume until a device id has been stored.
        if (TextUtils.isEmpty(SharedPreferencesUtil.getString("PREF_QUICK_LOGIN_DEVICEID", ""))) {
            QuickLoginTool.quickLogin(this);
        }

        // Switches to page 1, the recordings list, once per launch request; the flag is reset
        // below so later resumes stay on the current page.
        if (mViewPager != null && mSelectedAudioPage) {
            EventLogger.logEvent(this, "new_rec_notfi_clicktoplay");
            mViewPager.setCurrentItem(1,true);
        }
        mSelectedAudioPage = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tear-down mirrors onCreate: the adapter is detached from the pager, and the bus and the
		// receiver are released because both were registered on this instance.
		if (mFragments != null) mFragments.clear();
		if (mViewPager != null) {
			mViewPager.setAdapter(null);
		}
		unregisterEventBus();

		unregisterConnectivityReceiver();
	}

	@Override
	public void onBackPressed() {
		// While the list fragment reports its search menu as expanded, the back press is swallowed
		// and the activity stays open.
		if (mMergeListFragment != null && mMergeListFragment.searchMenuViewExpanded()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent == null) return;

		// A reused instance repeats the login-tips and permission handling from onCreate; mToPage
		// and the audio-page flag are not read again here.
		boolean fromLoginTips = intent.getBooleanExtra("fromLoginTips", false);
		if (fromLoginTips) {
			showPlayingPage();
			EventBus.getDefault().post(new LoginEvent());
		}

		// Overwrites the previous source, so later permission callbacks log under the newest
		// source.
		mFrom = intent.getStringExtra("from");
		requestThePermission(mFrom);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On return from the app settings screen (request 16061), logs which permission groups
		// are now held under the current source. The three checks are independent, so one result
		// can log storage, phone and record events together.
		if (requestCode == RequestPermissionHelper.SETTINGS_REQUEST_CODE) {
			if (TextUtils.isEmpty(mFrom)) {
				return;
			}
			if (RequestPermissionHelper.hasPermissions(this, Setting.PERM_STORAGE)) {
				if ("notification".equals(mFrom)) {
					EventLogger.logEvent(MainActivity.this, "noti_permission_storage_got");
				}
				if ("floatBtn".equals(mFrom)) {
					EventLogger.logEvent(MainActivity.this, "win_permission_storage_got");
				}
				if ("localrecord".equals(mFrom)) {
					EventLogger.logEvent(MainActivity.this, "lrecord_permission_storage_got");
				}
			}
			if (RequestPermissionHelper.hasPermissions(this, Setting.PERM_CALL)) {
				if ("notification".equals(mFrom)) {
					EventLogger.logEvent(MainActivity.this, "noti_permission_phone_got");
				}
				if ("floatBtn".equals(mFrom)) {
					EventLogger.logEvent(MainActivity.this, "win_permission_phone_got");
				}
				if ("localrecord".equals(mFrom)) {
					EventLogger.logEvent(MainActivity.this, "lrecord_permission_phone_got");
				}
			}
			if (RequestPermissionHelper.hasPermissions(this, Setting.PERM_STORAGE_CALL)) {
				if ("notification".equals(mFrom)) {
					EventLogger.logEvent(MainActivity.this, "noti_permission_record_got");
				}
				if ("floatBtn".equals(mFrom)) {
					EventLogger.logEvent(MainActivity.this, "win_permission_record_got");
				}
				if ("localrecord".equals(mFrom)) {
					EventLogger.logEvent(MainActivity.this, "lrecord_permission_record_got");
				}
			}
		}

		// Returning from the subscription screen opened with 1002 selects page 2.
		if (requestCode == RESULT_CODE_SHOW_SUBS_PAGE) {
			if (mViewPager != null) {
				mViewPager.setCurrentItem(2);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Page 0 uses text_tab1_title rather than the tab label text_tab1; page 3 also hides its
		// red dot once it is viewed.
		if (position == 0) {
			refreshToolBarTitle(getResources().getString(R.string.text_tab1_title));
		}
		if (position == 1) {
			refreshToolBarTitle(getResources().getString(R.string.text_tab2));
		}
		if (position == 2) {
			refreshToolBarTitle(getResources().getString(R.string.text_tab3));
		}
		if (position == 3) {
			refreshToolBarTitle(getResources().getString(R.string.text_tab4));
			controlRedPointShow(3, false);
		}

		// On every page change, the list fragment's action mode is closed and its player stopped,
		// so playback does not continue on another page.
		if (mMergeListFragment != null) {
			mMergeListFragment.closeFragmentActionMode();
			mMergeListFragment.searchMenuViewExpanded();
			mMergeListFragment.stopMediaPlayer();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so this activity adds no menu items itself.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowPlayingUIEvent(ShowPlayingUIEvent event) {
        // Events can arrive after destruction, so the page switch is skipped then.
        if (isActivityDestroyed()) return;
        showPlayingPage();
    }

	@Subscribe(threadMode = ThreadMode.MAIN)
    public void FinishMainActivityEvent(FinishMainActivityEvent event) {
	    if (event == null) return;
        // The isFinishing check avoids a second finish when several events arrive.
        if (!isFinishing()) finish();
    }

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void FinishNotSubsEvent(FinishNotSubsEvent event) {
		if (event == null) return;
		// Only a plain launch, with no "from" source, pushes the subscription screen, and only
		// while no subscription content is stored.
		if (!TextUtils.isEmpty(mFrom)) return;
		if (TextUtils.isEmpty(SharedPreferencesUtil.getString("pref_subs_content", ""))) {
			Intent intent = new Intent(this, SubscriptionActivity.class);
			intent.putExtra("fromWhere", "initiative");
			startActivityForResult(intent, RESULT_CODE_OPEN_APP_SUBS);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPurchaseUpdateSucceedEvent(PurchaseUpdateSucceedEvent event) {
		if (event == null) return;
		// The flag is cleared before the request, so a later event does not upload again; failures
		// are handled by the retry path instead.
		if (SharedPreferencesUtil.getBoolean("pref_is_need_upload_subs", false)) {
			SharedPreferencesUtil.putBoolean("pref_is_need_upload_subs", false);
			String orderId = SharedPreferencesUtil.getString("pref_subs_order_id", "");
			String productId = SharedPreferencesUtil.getString("pref_subs_product_id", "");
			String purchaseToken = SharedPreferencesUtil.getString("pref_subs_purchase_token", "");
			long purchaseTime = SharedPreferencesUtil.getLong("pref_subs_purchase_time", 0L);

			// The server check needs all three ids; the Subjust order report below is sent
			// whenever the flag was set, whether or not the check ran.
			if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(purchaseToken)) {
				getSubsStatusFromNet(orderId, productId, purchaseToken, purchaseTime);
			}
			TrackUnit trackUnit = new TrackUnit.Builder()
					.setPurchaseToken(purchaseToken)
					.setPurchaseTime(String.valueOf(purchaseTime))
					.setProductId(productId)
					.setOrderId(orderId)
					.setOrderType("Sub").build();
			Subjust.getInstance().trackOrder(this, trackUnit);
		}
	}

	private void registerEventBus() {
		// Checking isRegistered makes both register and unregister safe to call more than once.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	private void unregisterEventBus() {
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
	}

	private void initToolBar() {
		mToolbar = findViewById(R.id.toolbar);
		refreshToolBarTitle(getResources().getString(R.string.text_tab1_title));
		setSupportActionBar(mToolbar);

		// The navigation icon closes the activity directly rather than going through
		// onBackPressed.
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.this.finish();
			}
		});
	}

	/**
	 * Public and null-safe, so callers may use it before initToolBar has run.
	 */
	public void refreshToolBarTitle(String title) {
		if (mToolbar != null)
			mToolbar.setTitle(title);
	}

	/**
	 * The title and icon arrays are parallel to mFragments and must keep the same four-item order;
	 * clearing first avoids duplicate pages if this runs again.
	 */
	private void addFragments() {
		mTabTitles = new String[]{
				getResources().getString(R.string.text_tab1)
				, getResources().getString(R.string.text_tab2)
				, getResources().getString(R.string.text_tab3)
				, getResources().getString(R.string.text_tab4)};
		mImageResIds = new int[]{
				R.drawable.ic_tab1_selector
				, R.drawable.ic_tab2_selector
				, R.drawable.ic_tab3_selector
				, R.drawable.ic_tab4_selector
		};
		mFragmentDial = FragmentDial.newInstance();
		mMergeListFragment = MergeListFragment.newInstance();
		mMineFragment = MineFragment.newInstance();
		mNewGuideUseFragment = UseInstructionFragment.newInstance();
		mFragments.clear();
		mFragments.add(mFragmentDial);
		mFragments.add(mMergeListFragment);
		mFragments.add(mMineFragment);
		mFragments.add(mNewGuideUseFragment);

	}

	private void init() {
		mViewPager = findViewById(R.id.viewpager);
		mTabLayout = findViewById(R.id.indicator_tab);
		mPagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager(), mFragments, mTabTitles, mImageResIds);
		// setScanScroll(true) is set before the adapter is attached.
		mViewPager.setScanScroll(true);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(0);
		// A limit of count − 1 (here 3) keeps all four pages alive, so mMergeListFragment's view
		// stays available for forwarded events.
		mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount() - 1);
		mTabLayout.setupWithViewPager(mViewPager);
		mTabLayout.setTabMode(TabLayout.MODE_FIXED);
		// Each tab gets a custom view; its parent is tagged with the tab index so the shared click
		// and long-press handlers can find their position.
		for (int i = 0; i < mTabLayout.getTabCount(); i++) {
			TabLayout.Tab tab = mTabLayout.getTabAt(i);
			if (tab != null) {
				tab.setCustomView(mPagerAdapter.getTabView(i));
				if (tab.getCustomView() != null) {
					View tabParent = (View) tab.getCustomView().getParent();
					tabParent.setTag(i);
					tabParent.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tag was stored as a boxed int index, and this cast unboxes it.
							int pos = (int) v.getTag();
							TabLayout.Tab tab = mTabLayout.getTabAt(pos);
							if (tab != null) {
								tab.select();
								// Tapping the usage-guide tab logs the click and hides its red
								// dot.
								if (pos == 3) {
									EventLogger.logEvent(MainActivity.this, "main_howtouse_click");
									controlRedPointShow(pos, false);
								}
							}
						}
					});
					// A 5 second long press on the first tab shows a hidden message
					LongClickUtils.setLongClick(new Handler(),tabParent, 5000L, new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							int pos = (int) v.getTag();
							if (pos == 0) {
								String surpriseMsg = getResources().getString(R.string.surprise_msg);
								try {
									// The resource string is Base64-decoded with NO_WRAP and the
									// bytes are read as UTF-8 before the toast is shown.
									byte[] bytes = Base64.decode(surpriseMsg, Base64.NO_WRAP);
									surpriseMsg = new String(bytes, "utf-8");
									ToastCompat.makeText(MainActivity.this,surpriseMsg,Toast.LENGTH_SHORT).show();
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
							// Returning true consumes the long click on every tab, not only tab 0.
							return true;
						}
					});
				}
			}
		}
		// The dot on tab 3 shows while the preference is true, which is its default. Showing it
		// writes false, so on first run the key is missing, reads true, the dot shows and false is
		// saved; later runs skip it.
		if (SharedPreferencesUtil.getBoolean("pref_main_tab_red_3",true)) {
			controlRedPointShow(3,true);
		}
	}

	/**
	 * Selects page 2, the MineFragment page.
	 */
	public void showMinePage() {
		mViewPager.setCurrentItem(2);
	}

	public void showPlayingPage() {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(1);
		}
	}

	public void showHowToUsePage() {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(3);
		}
	}

	public int getCurrentPage() {
		return mViewPager.getCurrentItem();
	}

	/**
	 * Rebuilds a RemoteMessage from the launching intent's extras: only String values whose keys
	 * PushMsgManager accepts are copied, and the rest are skipped.
	 */
	private void handleFirebasePushMessage() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) return;

		RemoteMessage.Builder builder = new RemoteMessage.Builder("RemoteMessage");
		for (String key : getIntent().getExtras().keySet()) {
			Object obj = getIntent().getExtras().get(key);
			if (!(obj instanceof String)) continue;
			if (PushMsgManager.isPushKey(key)) {
				builder.addData(key, (String) obj);
			}
		}

		PushMsgManager.handlePushMsg(this, builder.build(), true);
	}

	private void checkUncompletedCall() {
		// Runs only for a logged-in, subscribed user who has a stored call sid.
		if (!Utils.isLoginAndSub() || isFinishing()) return;
		String sid = SharedPreferencesUtil.getString("pref_key_calling_sid", "");
		if (TextUtils.isEmpty(sid)) return;

		//置为空，不管成功与否，都不再去检查是否有uncompletedcall
		SharedPreferencesUtil.putString("pref_key_calling_sid", "");
		String area = Utils.getDeviceAreaCode(this);
		String num = Utils.getDeviceId(this);

		RequestParams params = new RequestParams();
		params.put("area", area);
		params.put("num", num);
		params.put("sid", sid);
		String type = "device";
		params.put("type", type);
		//要上传到服务器的md5
		params.put("md5", CommonAuthAsyncHttpClient.getMD5((area + num + Utils.getCertificateSHA1Fingerprint(this) +
		                                                    sid + type + CipherUtils.getCipherKeyFromJNI()).getBytes()));
		// The auth token uses area+num as the identity, plus the current timestamp.
		mHttpClient.addAuthToken(area + num, Utils.getTimestampStr());
		mHttpClient.setTimeout(5000);
		// Both callbacks are empty; the sid is already cleared above, so the outcome changes
		// nothing locally.
		mHttpClient.post(Setting.NET_HANGUP_API, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forward results to RequestPermissionHelper
		RequestPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
		// Only the combined request is handled. If the full set is held, the audio files are
		// initialised, online data is requested and a "record" event is logged. Otherwise each
		// group is handled on its own.
		if (requestCode == REQUEST_CODE_STORAGE_CALL) {
			if (RequestPermissionHelper.hasPermissions(MainActivity.this, Setting.PERM_STORAGE_CALL)) {
				ReInstallAppInitializationUtil.InitializationAudioFile(this);
				EventBus.getDefault().post(new RequestOnLineDataEvent());
				// Setup has already run before this return, so an empty source skips only the
				// analytics.
				if (TextUtils.isEmpty(mFrom)) return;
				if ("notification".equals(mFrom)) {
					EventLogger.logEvent(MainActivity.this, "noti_permission_record_got");
				}
				if ("floatBtn".equals(mFrom)) {
					EventLogger.logEvent(MainActivity.this, "win_permission_record_got");
				}
				if ("localrecord".equals(mFrom)) {
					EventLogger.logEvent(MainActivity.this, "lrecord_permission_record_got");
				}
				return;
			}
			// The first permission of each group marks whether that group was part of this grant.
			if (perms.contains(Setting.PERM_STORAGE[0])) {
				if (RequestPermissionHelper.hasPermissions(MainActivity.this, Setting.PERM_STORAGE)) {
					ReInstallAppInitializationUtil.InitializationAudioFile(this);
					EventBus.getDefault().post(new RequestOnLineDataEvent());
					if (TextUtils.isEmpty(mFrom)) return;
					if ("notification".equals(mFrom)) {
						EventLogger.logEvent(MainActivity.this, "noti_permission_storage_got");
					}
					if ("floatBtn".equals(mFrom)) {
						EventLogger.logEvent(MainActivity.this, "win_permission_storage_got");
					}
					if ("localrecord".equals(mFrom)) {
						EventLogger.logEvent(MainActivity.this, "lrecord_permission_storage_got");
					}
				}
			}
			if (perms.contains(Setting.PERM_CALL[0])) {
				if (RequestPermissionHelper.hasPermissions(MainActivity.this, Setting.PERM_CALL)) {
					if (TextUtils.isEmpty(mFrom)) return;
					if ("notification".equals(mFrom)) {
						EventLogger.logEvent(MainActivity.this, "noti_permission_phone_got");
					}
					if ("floatBtn".equals(mFrom)) {
						EventLogger.logEvent(MainActivity.this, "win_permission_phone_got");
					}
					if ("localrecord".equals(mFrom)) {
						EventLogger.logEvent(MainActivity.this, "lrecord_permission_phone_got");
					}
				}
			}

		}

	}

	@Override
	public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
		// This early return also skips saving the permanent-denial flags, so those are recorded
		// only when a source is set.
		if (TextUtils.isEmpty(mFrom)) return;
		// Only one of the cascade's events is logged: "record" when both groups are missing, else
		// storage if it was asked for and is still missing, else phone.
		if (!RequestPermissionHelper.hasPermissions(MainActivity.this, Setting.PERM_STORAGE)
				&& !RequestPermissionHelper.hasPermissions(MainActivity.this, Setting.PERM_CALL)) {
			if ("notification".equals(mFrom)) {
				EventLogger.logEvent(MainActivity.this, "noti_permission_record_failed");
			}
			if ("floatBtn".equals(mFrom)) {
				EventLogger.logEvent(MainActivity.this, "win_permission_record_failed");
			}
			if ("localrecord".equals(mFrom)) {
				EventLogger.logEvent(MainActivity.this, "lrecord_permission_record_failed");
			}
		} else if (perms.contains(Setting.PERM_STORAGE[0])
				&& !RequestPermissionHelper.hasPermissions(MainActivity.this, Setting.PERM_STORAGE)) {
			if ("notification".equals(mFrom)) {
				EventLogger.logEvent(MainActivity.this, "noti_permission_storage_failed");
			}
			if ("floatBtn".equals(mFrom)) {
				EventLogger.logEvent(MainActivity.this, "win_permission_storage_failed");
			}
			if ("localrecord".equals(mFrom)) {
				EventLogger.logEvent(MainActivity.this, "lrecord_permission_storage_failed");
			}
		} else if (perms.contains(Setting.PERM_CALL[0]) && !RequestPermissionHelper.hasPermissions(MainActivity.this, Setting.PERM_CALL)) {
			if ("notification".equals(mFrom)) {
				EventLogger.logEvent(MainActivity.this, "noti_permission_phone_failed");
			}
			if ("floatBtn".equals(mFrom)) {
				EventLogger.logEvent(MainActivity.this, "win_permission_phone_failed");
			}
			if ("localrecord".equals(mFrom)) {
				EventLogger.logEvent(MainActivity.this, "lrecord_permission_phone_failed");
			}
		}

		// On permanent denial, each missing group's flag is saved so the next request goes to
		// settings; a "failed" event is logged again here, so one denial can log twice.
		if (RequestPermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
			if (!RequestPermissionHelper.hasPermissions(this, Setting.PERM_STORAGE)) {
				SharedPreferencesUtil.putBoolean(PREF_BOOLEAN_STORAGE_DENIED, true);
				if ("notification".equals(mFrom)) {
					EventLogger.logEvent(MainActivity.this, "noti_permission_storage_failed");
				}
				if ("floatBtn".equals(mFrom)) {
					EventLogger.logEvent(MainActivity.this, "win_permission_storage_failed");
				}
				if ("localrecord".equals(mFrom)) {
					EventLogger.logEvent(MainActivity.this, "lrecord_permission_storage_failed");
				}
			}
			if (!RequestPermissionHelper.hasPermissions(this, Setting.PERM_CALL)) {
				SharedPreferencesUtil.putBoolean(PREF_BOOLEAN_CALL_DENIED, true);
				if ("notification".equals(mFrom)) {
					EventLogger.logEvent(MainActivity.this, "noti_permission_phone_failed");
				}
				if ("floatBtn".equals(mFrom)) {
					EventLogger.logEvent(MainActivity.this, "win_permission_phone_failed");
				}
				if ("localrecord".equals(mFrom)) {
					EventLogger.logEvent(MainActivity.this, "lrecord_permission_phone_failed");
				}
			}
		}
	}

	public void requestThePermission(String from) {
		if (TextUtils.isEmpty(from)) return;
		if ("notification".equals(from) || "floatBtn".equals(from)
				|| "localrecord".equals(from)) {
			// Nothing is requested when the full storage and call set is already held.
			if (!RequestPermissionHelper.hasPermissions(MainActivity.this, Setting.PERM_STORAGE_CALL)) {
				boolean booleanStorageDenied = SharedPreferencesUtil.getBoolean(PREF_BOOLEAN_STORAGE_DENIED, false);
				boolean booleanCallDenied = SharedPreferencesUtil.getBoolean(PREF_BOOLEAN_CALL_DENIED, false);
				// A stored permanent denial means the system dialog will not appear, so the user
				// is sent to the app settings instead.
				if (booleanStorageDenied || booleanCallDenied) {
					// 去本应用的settings界面
					RequestPermissionHelper.openAppSettings(MainActivity.this);
					return;
				}
				RequestPermissionHelper.requestPermissions(MainActivity.this,
						REQUEST_CODE_STORAGE_CALL,
						Setting.PERM_STORAGE_CALL);

				// The grant result arrives later through onRequestPermissionsResult, so these
				// checks see the state from before the dialog. Storage missing with phone held
				// logs "storage", phone missing with storage held logs "phone", and anything else
				// logs "record".
				if (!RequestPermissionHelper.hasPermissions(MainActivity.this, Setting.PERM_STORAGE)
						&& RequestPermissionHelper.hasPermissions(MainActivity.this, Setting.PERM_CALL)) {
					if ("notification".equals(from)) {
						EventLogger.logEvent(MainActivity.this, "noti_permission_storage_show");
					}
					if ("floatBtn".equals(from)) {
						EventLogger.logEvent(MainActivity.this, "win_permission_storage_show");
					}
					if ("localrecord".equals(from)) {
						EventLogger.logEvent(MainActivity.this, "lrecord_permission_storage_show");
					}
				} else if (!RequestPermissionHelper.hasPermissions(MainActivity.this, Setting.PERM_CALL)
						&& RequestPermissionHelper.hasPermissions(MainActivity.this, Setting.PERM_STORAGE)) {
					if (from.equals("notification")) {
						EventLogger.logEvent(MainActivity.this, "noti_permission_phone_show");
					}
					if (from.equals("floatBtn")) {
						EventLogger.logEvent(MainActivity.this, "win_permission_phone_show");
					}
					if ("localrecord".equals(from)) {
						EventLogger.logEvent(MainActivity.this, "lrecord_permission_phone_show");
					}
				} else {
					if (from.equals("notification")) {
						EventLogger.logEvent(MainActivity.this, "noti_permission_record_show");
					}
					if (from.equals("floatBtn")) {
						EventLogger.logEvent(MainActivity.this, "win_permission_record_show");
					}
					if ("localrecord".equals(from)) {
						EventLogger.logEvent(MainActivity.this, "lrecord_permission_record_show");
					}
				}
			}
		}
	}

	/**
	 * Posts the stored purchase to the subscription API and reacts to the server's verdict. The
	 * work runs on the io scheduler and the result is handled on the main thread; errors and
	 * non-success replies go to retryGetSubsStatusFromNet.
	 */
	private void getSubsStatusFromNet(final String orderId, final String productId, final String purchaseToken, final long purchaseTime) {
		Logger.e("| NET_GET_SUBSCRIBE_API start ");
		EventLogger.logEvent(this, "start_subs_api");
		final String area = Utils.getDeviceAreaCode(this);
		final String num = Utils.getDeviceId(this);

		Observable<Response> observable = Observable.create(new ObservableOnSubscribe<Response>() {
			@Override
			public void subscribe(@NonNull ObservableEmitter<Response> emitter) throws Exception {

				String timestamp = Utils.getCurrentDate();
				// Randkey is the MD5 of area, num, timestamp and the native key; the same
				// timestamp is sent in the Timestamp header.
				String randKey = Utils.translateMd5(area + num + timestamp + CipherUtils.getCipherKeyFromJNI());
				// The body digest covers area, num, orderId, package name, productId,
				// purchaseTime, purchaseToken, "device" and the key, in that order, matching the
				// form fields below.
				String md5 = Utils.translateMd5(area + num + orderId + MainActivity.this.getPackageName() + productId + String.valueOf(purchaseTime) + purchaseToken + "device" + CipherUtils.getCipherKeyFromJNI());


				FormBody.Builder formBuilder = new FormBody.Builder();
				formBuilder.add("area", area);
				formBuilder.add("num", num);
				formBuilder.add("packageName", MainActivity.this.getPackageName());
				formBuilder.add("orderId", orderId);
				formBuilder.add("productId", productId);
				formBuilder.add("purchaseToken", purchaseToken);
				// The field is sent under the key "puchaseTime" exactly as written here.
				formBuilder.add("puchaseTime", String.valueOf(purchaseTime));
				formBuilder.add("type", "device");

				formBuilder.add("md5", md5);

				FormBody body = formBuilder.build();
				Request.Builder builder = new Request.Builder().url(Setting.NET_GET_SUBSCRIBE_API)
						.post(body)
						.addHeader("Uid", area + num)
						.addHeader("Timestamp", timestamp)
						.addHeader("Randkey", randKey);

				Request request = builder.build();
				// Each call builds its own pool and client: up to 20 idle connections kept for 20
				// minutes, 30 s connect and read timeouts, and retry on connection failure.
				ConnectionPool connectionPool = new ConnectionPool(20, 20L, TimeUnit.MINUTES);

				OkHttpClient okHttpClient = new OkHttpClient()
						.newBuilder()
						.connectionPool(connectionPool)
						.connectTimeout(30000, TimeUnit.MILLISECONDS)
						.readTimeout(30000, TimeUnit.MILLISECONDS)
						.retryOnConnectionFailure(true).build();
				// execute blocks; an IOException here reaches the error consumer and triggers a
				// retry.
				emitter.onNext(okHttpClient.newCall(request).execute());
			}
		});

		observable.map(new Function<Response, SubscriptionInfos>() {
			@Override
			public SubscriptionInfos apply(@NonNull Response response) throws Exception {

				// Returning null from an RxJava 2 map raises a NullPointerException, so a non-2xx
				// reply or a missing body also ends in the error consumer and a retry.
				if (response.isSuccessful()) {
					ResponseBody body = response.body();
					if (body != null) {
						String out = body.string();
						Gson gson = new Gson();
						return gson.fromJson(out, SubscriptionInfos.class);
					}
				}

				return null;
			}
		}).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<SubscriptionInfos>() {
			@Override
			public void accept(@NonNull SubscriptionInfos subscriptionInfos) throws Exception {

			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<SubscriptionInfos>() {
							   @Override
							   public void accept(@NonNull SubscriptionInfos subscriptionInfos) throws Exception {
								   if (subscriptionInfos == null) return;
								   try {
									   String ret = subscriptionInfos.getRet();
									   // A top-level ret other than "200" counts as a failure and
									   // retries.
									   if (!"200".equals(ret)) {
										   retryGetSubsStatusFromNet();
										   return;
									   }

									   JsonObject jsonObject = subscriptionInfos.getResult();
									   Gson gson = new Gson();
									   SubscriptionInfo subscriptionInfo = gson.fromJson(jsonObject, SubscriptionInfo.class);
									   // The server's validity flag is stored before the code
									   // checks, whatever the code is.
									   SharedPreferencesUtil.putBoolean("pref_server_sub_valid", subscriptionInfo.valid);
									   // Code 40201 retries; 200 and 10209 both count as success,
									   // and 10209 also shows the different-device dialog if the
									   // activity is still alive.
									   if (subscriptionInfo.code == 40201) retryGetSubsStatusFromNet();
									   if (subscriptionInfo.code == 200) {
										   Logger.e("| NET_GET_SUBSCRIBE_API succeed ");
										   EventLogger.logEvent(MainActivity.this, "subs_api_succeed");
									   }
									   if (subscriptionInfo.code == 10209) {
										   Logger.e("| NET_GET_SUBSCRIBE_API succeed ");
										   EventLogger.logEvent(MainActivity.this, "subs_api_succeed");
										   if (!isActivityDestroyed()) {
											   showDifferentDevicesTips();
										   }
									   }


								   } catch (Exception e) {

								   }

							   }
						   }

						, new Consumer<Throwable>() {
							@Override
							public void accept(@NonNull Throwable throwable) throws Exception {
								// Network errors, parse errors and the null-map case all land
								// here.
								retryGetSubsStatusFromNet();
							}
						});


	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void FetchRemoteConfigSuccessEvent(FetchRemoteConfigSuccessEvent event) {
		try {
			// Logs the remote-config quick-login area, then compares it with the device calling
			// code unless that code is "98". Any exception is swallowed so a bad config cannot
			// crash the main thread.
			String areaCode = getDeviceAreaCodeForTracker(this);
			String stringQuickLoginArea
					= LocalRemoteConfig.getInstance().getRemoteConfigRef().getString("string_quick_login_area");

			Bundle bundle = new Bundle();
			bundle.putString("firebase_got", stringQuickLoginArea);
			EventLogger.logEvent(this, "fb_area", bundle);

			if (!TextUtils.equals(areaCode, "98")) {
				Bundle compareArea = new Bundle();
				compareArea.putString("firebase_got", stringQuickLoginArea);
				compareArea.putString("we_got", areaCode);
				compareArea.putBoolean("same_area", TextUtils.equals(stringQuickLoginArea, areaCode));
				EventLogger.logEvent(this, "compare_area", compareArea);
			}
		} catch (Exception e) {

		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void RetrievalDataEvent(RetrievalDataEvent event) {
		if (event == null) return;
		// The events below forward bus messages to the recordings list on the main thread; each is
		// dropped if that fragment is missing.
		if (mMergeListFragment != null) {
			mMergeListFragment.refreshAfterRetrievalComplete();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void RefreshPageDataEvent(RefreshPageDataEvent event) {
		if (event == null) return;
		if (mMergeListFragment != null) {
			mMergeListFragment.refreshEmptyTipUI();
			mMergeListFragment.refreshPage();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void AudioPlayEvent(AudioPlayEvent event) {
		if (event == null) return;
		if (mMergeListFragment != null) {
			mMergeListFragment.audioPlayEvent(event);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void ProgressChangedEvent(ProgressChangedEvent event) {
		if (event == null) return;
		if (mMergeListFragment != null) {
			mMergeListFragment.progressChanged(event.progress);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void MediaPlayerEvent(MediaPlayerEvent event) {
		if (event == null) return;
		if (mMergeListFragment != null) {
			mMergeListFragment.pauseMediaPlayer();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void DownLoadTaskEndEvent(DownLoadTaskEndEvent event) {
		if (event == null) return;
		if (mMergeListFragment != null) {
			mMergeListFragment.downLoadTaskEnd(event.song);
		}
	}

	public static String getDeviceAreaCodeForTracker(Context mContext) {
		Locale locale = null;
		try {
			// Uses the first system locale and falls back to the default locale if the lookup
			// throws.
			locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
		} catch (Exception e) {
			locale = Locale.getDefault();
		}
		//region is equivalent to country, ex.cn, us, etc
		String country = locale.getCountry();
		// The failure strings are returned in place of a code so trackers can tell the causes
		// apart.
		if (TextUtils.isEmpty(country)) return "country_null";
		try {
			//获取国家电话区号
			int countryCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(country);
			// libphonenumber returns 0 for a region it does not know. For example, region "US"
			// gives 1, which is returned as "1".
			if (countryCode == 0) {
				return "getCountryCodeForRegion_0";
			}
			return String.valueOf(countryCode);
		} catch (Exception e) {
			return "getCountryCodeForRegion_ex";
		}
	}

	/**
	 * Runs the same locale-to-calling-code lookup as above but only logs: the attempt, then
	 * success or "fetch_device_area_failed" with its reason.
	 */
	public static void putFetchDeviceAreaTracker(Context context) {
		EventLogger.logEvent(context, "fetch_device_area");
		Locale locale = null;
		try {
			locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
		} catch (Exception e) {
			locale = Locale.getDefault();
		}
		Bundle bundle = new Bundle();
		//region is equivalent to country, ex.cn, us, etc
		String country = locale.getCountry();
		if (TextUtils.isEmpty(country)) {
			bundle.putString("failed_reason", "country_null");
		} else {
			try {
				//获取国家电话区号
				int countryCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(country);
				if (countryCode == 0) {
					bundle.putString("failed_reason", "getCountryCodeForRegion_0");
				} else {
					EventLogger.logEvent(context, "fetch_device_area_success");
				}
			} catch (Exception e) {
				bundle.putString("failed_reason", "getCountryCodeForRegion_ex");
			}
		}
		// The bundle is filled only on a failure path, so a non-empty bundle means the lookup
		// failed.
		if (!bundle.isEmpty()) {
			EventLogger.logEvent(context, "fetch_device_area_failed", bundle);
		}
	}

	private void showDifferentDevicesTips() {
		// The whole dialog setup is wrapped so a failure while showing it cannot crash the
		// subscription callback.
		try {
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
			final AlertDialog mDialog = mBuilder.create();

			View viewDialog = LayoutInflater.from(this).inflate(R.layout.alert_cancel_view, null);


			TextView tv_title = (TextView) viewDialog.findViewById(R.id.tv_alert_title);
			TextView tv_msg = (TextView) viewDialog.findViewById(R.id.tv_alert_msg);
			tv_title.setText(getResources().getString(R.string.tips));
			tv_msg.setText(getResources().getString(R.string.different_device_tips));

			// The custom view holds the title and message; the builder supplies the OK button.
			mBuilder.setView(viewDialog);
			mBuilder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mDialog.dismiss();
				}
			});

			mBuilder.show();
		} catch (Exception e) {

		}
	}

	private void controlRedPointShow(int pos, boolean isShow) {
		if (mTabLayout != null) {
			TabLayout.Tab tab = mTabLayout.getTabAt(pos);
			if (tab != null && tab.getCustomView() != null) {
				// The red dot lives in the tab's parent view, the same view that init tags and
				// makes clickable.
				View tabParent = (View) tab.getCustomView().getParent();
				View iv_red_pot = tabParent.findViewById(R.id.iv_indicator_red_pot);
				iv_red_pot.setVisibility(isShow ? View.VISIBLE : View.GONE);
				if (isShow) {
					// Showing the dot clears its flag; for pos 3 the key is "pref_main_tab_red_3",
					// the same key init reads, so the dot appears only once.
					SharedPreferencesUtil.putBoolean("pref_main_tab_red_" + pos, false);
				}
			}
		}
	}

	private void registerConnectivityReceiver() {
		mReceiver = new ConnectivityBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered dynamically and tied to this activity; onDestroy unregisters it.
		registerReceiver(mReceiver, filter);
	}

	private void unregisterConnectivityReceiver() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	private class ConnectivityBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts can still arrive during tear-down, so a destroyed activity ignores them.
			if (isActivityDestroyed() || action == null) return;
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// Quick login is retried each time connectivity returns, until a device id has
				// been stored.
				if (isNetworkConnected(MainActivity.this)
						&& TextUtils.isEmpty(SharedPreferencesUtil.getString("PREF_QUICK_LOGIN_DEVICEID", ""))) {
					QuickLoginTool.quickLogin(MainActivity.this);
				}
			}
		}
	}

	private boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);

		if (cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			// Reports connected only when an active network exists and is connected; no service
			// counts as offline.
			return networkInfo != null && networkInfo.isConnected();
		}

		return false;
	}

    public void showFloatBtn() {
        // The floating window is shown only while the overlay permission is held; otherwise
        // nothing happens.
        if (FloatWindowManager.isHoldAlertWindowPermission(this)) {
            EventLogger.logEvent(this, "floating_window_show");
            FloatWindowManager.getInstance(this).showFloatWindow(this);
        }
    }

	private void retryGetSubsStatusFromNet() {
		Logger.e("| NET_GET_SUBSCRIBE_API retryGetSubsStatusFromNet ");
		// Every call logs a failure first. Calls one to three re-send the stored purchase, raising
		// mRetryTimes to 1, 2 and 3.
		EventLogger.logEvent(this, "subs_api_fail");
		if (mRetryTimes < 3) {
			mRetryTimes++;
			String orderId = SharedPreferencesUtil.getString("pref_subs_order_id", "");
			String productId = SharedPreferencesUtil.getString("pref_subs_product_id", "");
			String purchaseToken = SharedPreferencesUtil.getString("pref_subs_purchase_token", "");
			long purchaseTime = SharedPreferencesUtil.getLong("pref_subs_purchase_time", 0L);

			// With incomplete stored ids, a retry is used up without sending any request.
			if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(purchaseToken)) {
				getSubsStatusFromNet(orderId, productId, purchaseToken, purchaseTime);
			}
			return;
		}
		// Once three retries are spent, the sync tips screen opens. NEW_TASK lets it start from an
		// async callback.
		Intent intent = new Intent(MainActivity.this, SyncTipsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
