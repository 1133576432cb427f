/*
 * Lets the user pick which service number is saved under "pref_local_service_num". It shows a
 * header row for the default number and a list of candidate numbers. onCreate reads the saved
 * numbers and the area/number pair, fills the header from the locally known list, binds that list
 * to ServiceNumAdapter, and then calls getServiceNumFromNet. That method posts to the service-number API on
 * an io thread and, back on the main thread, swaps a non-empty server list into the adapter. The
 * header and the list rows open the same confirm dialog; confirming writes the chosen number and
 * finishes the activity.
 */
package call.recorder.phone.recording.mine;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.entity.ServiceNumsInfo;
import call.recorder.phone.recording.entity.ServiceNumsInfos;
import call.recorder.phone.recording.external.util.LinkPhoneNumberUtils;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.Logger;
import call.recorder.phone.recording.utility.Setting;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.Utils;

import com.cipher.CipherUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ServiceNumActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private ListView mListView;
    private Button mOkBtn;
    private ServiceNumAdapter mAdapter;

    /**
     * Filled only by the network result; it is cleared before each fill and handed to the adapter
     * only when it ends up non-empty.
     */
    private ArrayList<ServiceNumsInfo> mServerNumList = new ArrayList<ServiceNumsInfo>();
    /**
     * Entries from Utils.getLocalServiceNum; the list shows these first and the header row is
     * filled from them.
     */
    private ArrayList<ServiceNumsInfo> mLocalNumList;

    private TextView mDefaultNumTitle;
    private RelativeLayout mDefaultNumLayout;
    private TextView mDefaultNumLogo;
    private TextView mDefaultNumState;
    private TextView mDefaultNumNumber;
    private ImageView mDefaultNumSelect;

    /**
     * Saved number in "+digits" form; ServiceNumAdapter marks the row whose "+" + phone_number equals it.
     */
    private String mCurrentNum;
    /**
     * Falls back to mCurrentNum when no default is saved, so the two start out equal and the
     * header's check mark shows.
     */
    private String mDefaultNum;

    /**
     * mArea and mAreaNumber are sent to the service-number API as its identity and signing input;
     * both are "" when not saved.
     */
    private String mArea;
    private String mAreaNumber;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_num_list);
        initToolBar();

        mDefaultNumTitle = (TextView) findViewById(R.id.tv_default);
        mDefaultNumLayout = (RelativeLayout) findViewById(R.id.default_num_layout);

        mDefaultNumLogo = (TextView) findViewById(R.id.tv_logo);
        mDefaultNumState = (TextView) findViewById(R.id.tv_title);
        mDefaultNumNumber = (TextView) findViewById(R.id.tv_content);
        mDefaultNumSelect = (ImageView) findViewById(R.id.iv_status);

        mListView = (ListView) findViewById(R.id.listview);

        mCurrentNum = SharedPreferencesUtil.getString("pref_local_service_num",
                Setting.NET_LOCAL_INCOMING_SERVICE_NUM_DEFAULT);

        mDefaultNum = SharedPreferencesUtil.getString("pref_default_service_num",mCurrentNum);

        mArea = SharedPreferencesUtil.getString("pref_quick_login_area", "");
        mAreaNumber = SharedPreferencesUtil.getString("pref_bind_num", "");

        SharedPreferencesUtil.getString("pref_login_area", "");
        SharedPreferencesUtil.getString("pref_login_number", "");

        mLocalNumList = Utils.getLocalServiceNum(this);

        // An exact match with the default wins and stops the loop. An entry whose region equals
        // text_global fills the header only as a fallback: a later match overwrites it, and break
        // keeps later global entries from running after a match. For example, with default
        // "+44123" and entries [Global "1000", UK "44123"], Global fills first, then UK overwrites
        // it and breaks. If neither case occurs, the header keeps its layout text.
        for (int i = 0; i < mLocalNumList.size(); i++) {
            ServiceNumsInfo info = mLocalNumList.get(i);
            if (info != null) {
                if (mDefaultNum.equals("+" + info.phone_number)) {
                    mDefaultNumState.setText(info.region);
                    mDefaultNumNumber.setText("+"
                            + LinkPhoneNumberUtils.formatGlobalPhoneNumber(info.phone_number));
                    mDefaultNumLogo.setText(info.flag);
                    break;
                }
                if (info.region.equals(getResources().getString(R.string.text_global))) {
                    mDefaultNumState.setText(info.region);
                    mDefaultNumNumber.setText("+"
                            + LinkPhoneNumberUtils.formatGlobalPhoneNumber(info.phone_number));
                    mDefaultNumLogo.setText(info.flag);
                }
            }
        }
        // The check mark is only ever turned on here; nothing in this class hides it, so its
        // hidden state comes from the layout.
        if (mCurrentNum.equals(mDefaultNum)) {
            mDefaultNumSelect.setVisibility(View.VISIBLE);
        }
        mDefaultNumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View dialogView = LayoutInflater.from(ServiceNumActivity.this).inflate(R.layout.service_num_tips, null);
                final TextView title = (TextView) dialogView.findViewById(R.id.title);
                final TextView ok = (TextView) dialogView.findViewById(R.id.ok);
                final TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);

                // The title uses the region text the header is showing, so it reflects whatever
                // the loop above wrote there.
                title.setText(mDefaultNumState.getText().toString()+" "+ getResources().getString(R.string.text_service_num_dialog_title));
                final AlertDialog dialog = new AlertDialog.Builder(ServiceNumActivity.this)
                        .setView(dialogView)
                        .create();
                dialog.show();

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Confirming on the header saves mDefaultNum as the current number;
                        // finish() then closes the page instead of redrawing the marks.
                        SharedPreferencesUtil.putString("pref_local_service_num"
                                ,mDefaultNum);
                        EventLogger.logEvent(ServiceNumActivity.this, "service_number_changed");
                        dialog.dismiss();
                        finish();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

        mAdapter = new ServiceNumAdapter();
        mAdapter.setNumList(mLocalNumList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Ignores clicks while the adapter has no rows.
                if (mAdapter == null || mAdapter.getNumList().size() <= 0) {
                    return;
                }

                View dialogView = LayoutInflater.from(ServiceNumActivity.this).inflate(R.layout.service_num_tips, null);
                final TextView title = (TextView) dialogView.findViewById(R.id.title);
                final TextView ok = (TextView) dialogView.findViewById(R.id.ok);
                final TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);

                final ServiceNumsInfo selected = mAdapter.getNumList().get(position);
                title.setText(selected.region +" "+ getResources().getString(R.string.text_service_num_dialog_title));
                final AlertDialog dialog = new AlertDialog.Builder(ServiceNumActivity.this)
                        .setView(dialogView)
                        .create();
               dialog.show();

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row is the one that was shown when the dialog opened.
                        ServiceNumsInfo info = selected;
                        // The leading "+" gives the same form that the header loop and getView
                        // compare against.
                        mCurrentNum = "+" + info.phone_number;

                        SharedPreferencesUtil.putString("pref_local_service_num"
                                ,mCurrentNum);
                        EventLogger.logEvent(ServiceNumActivity.this, "service_number_changed");
                        dialog.dismiss();
                        finish();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
        // Started last, after the adapter is attached, so the server result can replace the local
        // rows.
        getServiceNumFromNet();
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
        // Drops the server entries when the activity is destroyed.
        if (mServerNumList != null) {
            mServerNumList.clear();
            mServerNumList = null;
        }
    }

    /**
     * Builds a POST with area, number and an md5 over them plus CipherUtils.getCipherKeyFromJNI(),
     * and runs it synchronously inside Observable.create. A 2xx body is parsed with Gson into
     * ServiceNumsInfos and handled on the main thread.
     */
    private void getServiceNumFromNet() {
        Logger.e("getServiceNumFromNet | mArea = " + mArea);
        Logger.e("getServiceNumFromNet | mAreaNumber = " + mAreaNumber);
        Observable
                .create(new ObservableOnSubscribe<Response>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<Response> emitter) throws Exception {

                        // randKey mixes in the date that is also sent as Timestamp, while the
                        // form's md5 leaves it out, so only the header value changes with the
                        // date.
                        String date = Utils.getCurrentDate();
                        String randKey = Utils.translateMd5(mArea + mAreaNumber
                                + date + CipherUtils.getCipherKeyFromJNI());
                        String key = Utils.translateMd5(mArea + mAreaNumber
                                + CipherUtils.getCipherKeyFromJNI());

                        FormBody requestBody = new FormBody.Builder()
                                .add("area", mArea)
                                .add("num", mAreaNumber)
                                .add("md5", key).build();

                        Request request = new Request.Builder()
                                .url(Setting.NET_GET_SERVICE_NUM_API)
                                .post(requestBody)
                                .addHeader("Uid", mArea + mAreaNumber)
                                .addHeader("Timestamp", date)
                                .addHeader("Randkey", randKey)
                                .build();


                        // A new client and pool is built on every call: up to 20 idle connections
                        // kept for 20 minutes, 30-second connect and read timeouts, and retry on
                        // connection failure.
                        ConnectionPool connectionPool = new ConnectionPool(20, 20L, TimeUnit.MINUTES);
                        OkHttpClient client = new OkHttpClient()
                                .newBuilder()
                                .connectionPool(connectionPool)
                                .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                                .retryOnConnectionFailure(true)
                                .build();
                        // execute() blocks, which runs off the main thread because
                        // subscribeOn(Schedulers.io()) below applies to this source. An exception
                        // thrown here is delivered to the error consumer.
                        emitter.onNext(client.newCall(request).execute());
                    }

                })
                .map(new Function<Response, ServiceNumsInfos>() {
                    @Override
                    public ServiceNumsInfos apply(@NonNull Response response) throws Exception {
                        // Only a successful response with a body is parsed; any other response
                        // makes this mapper return null.
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            if (body != null) {
                                Gson gson = new Gson();
                                ServiceNumsInfos info = gson.fromJson(body.string(), ServiceNumsInfos.class);
                                return info;
                            }
                        } else if (response.body() != null) {
                            response.body().close();
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<ServiceNumsInfos>() {
                    @Override
                    public void accept(@NonNull ServiceNumsInfos infos) throws Exception {}
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ServiceNumsInfos>() {
                    @Override
                    public void accept(@NonNull ServiceNumsInfos infos) throws Exception {
                        // updateLocalServiceNum receives the whole result's string form before the
                        // array is checked, so it runs even when the array is null.
                        JsonArray array = infos.getResult();
                        Utils.updateLocalServiceNum(infos.toString());
                        if (array != null) {
                            mServerNumList.clear();
                            // Each array element is converted separately into a ServiceNumsInfo.
                            for (int i = 0; i < array.size(); i++) {
                                JsonElement element = array.get(i);
                                ServiceNumsInfo info = new Gson().fromJson(element, ServiceNumsInfo.class);
                                mServerNumList.add(info);
                            }
                            // An empty server list leaves the adapter on the local list; otherwise
                            // the adapter switches to mServerNumList and redraws.
                            if (mAdapter != null && mServerNumList.size() > 0) {
                                mAdapter.setNumList(mServerNumList);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable e) throws Exception {
                    }
                });

    }

    /**
     * Sets the page title and back icon; tapping the back arrow finishes the activity.
     */
    private void initToolBar(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(getResources().getString(R.string.text_service_num_list_title));
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_nav_back));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Wraps whatever list reference setNumList is given, without copying it. After a swap, the
     * caller must call notifyDataSetChanged, as the network subscriber does.
     */
    class ServiceNumAdapter extends BaseAdapter {

        private ArrayList<ServiceNumsInfo> numList;

        public void setNumList(ArrayList<ServiceNumsInfo> list) {
            numList = list;
        }

        public ArrayList<ServiceNumsInfo> getNumList(){
            return numList;
        }

        @Override
        public int getCount() {
            // A list that was never set counts as zero rows.
            if (numList == null) {
                return 0;
            }
            return numList.size();
        }

        @Override
        public Object getItem(int i) {
            return numList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the id, so ids do not stay with an entry when the list is
            // swapped.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycles row views: the holder is created and tagged on the first inflate, then read
            // back from the tag when the view is reused.
            ViewHolder holder = null;
            if (null == view) {
                view = getLayoutInflater().inflate(R.layout.service_num_list_item, viewGroup, false);
                holder = new ViewHolder();

                holder.layout = (RelativeLayout) view.findViewById(R.id.num_layout);
                holder.title = (TextView) view.findViewById(R.id.tv_title);
                holder.content = (TextView) view.findViewById(R.id.tv_content);
                holder.logo = (TextView) view.findViewById(R.id.tv_logo);
                holder.status = (ImageView ) view.findViewById(R.id.iv_status);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.title.setText(numList.get(i).region);
            holder.content.setText("+"
                    + LinkPhoneNumberUtils.formatGlobalPhoneNumber(numList.get(i).phone_number));
            holder.logo.setText(numList.get(i).flag);
            String curNum = numList.get(i).phone_number;
            // Both branches are needed because a recycled view may still carry a visible mark left
            // by another row.
            if (("+" + curNum).equals(mCurrentNum)) {
                holder.status.setVisibility(View.VISIBLE);
            } else {
                holder.status.setVisibility(View.INVISIBLE);
            }
            return view;
        }

    }

    /**
     * Holds the child views of one row, stored as that row view's tag so they are looked up only
     * once.
     */
    private static class ViewHolder {
        RelativeLayout layout;
        TextView title;
        TextView content;
        TextView logo;
        ImageView status;
    }

}
