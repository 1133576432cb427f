/*
 * Fetches this device's recording list from a server, saves entries not yet known into the local
 * database, and then starts the download manager; it also asks the server to delete one recording
 * by call id. Both requests build a form POST signed with two MD5 keys made from area code, device
 * id and a key from native code. Each runs on an io thread, is parsed with Gson, and reports back
 * on the main thread through EventBus. One application-context instance is shared through
 * getInstance. checkData runs before the success event is posted, so listeners see the database
 * already updated.
 */
package call.recorder.phone.recording.recordlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.download.DownLoadManager;
import call.recorder.phone.recording.entity.OnLineAudioData;
import call.recorder.phone.recording.entity.OnLineAudioDeleteResult;
import call.recorder.phone.recording.entity.Song;
import call.recorder.phone.recording.utility.AppUtil;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.FileUtil;
import call.recorder.phone.recording.utility.Logger;
import call.recorder.phone.recording.utility.Setting;
import call.recorder.phone.recording.utility.TimeUtil;
import call.recorder.phone.recording.utility.TrustAllManager;
import call.recorder.phone.recording.utility.Utils;
import call.recorder.phone.recording.utility.eventbus.RefreshPageDataEvent;
import call.recorder.phone.recording.utility.eventbus.RequestOnLineDataFailedEvent;
import call.recorder.phone.recording.utility.eventbus.RequestOnLineDataSuccessEvent;

import com.cipher.CipherUtils;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class OnLineAudioListManager {
    /**
     * volatile, together with the double check in getInstance, makes another thread see a fully
     * built instance rather than a half-constructed one.
     */
    private static volatile OnLineAudioListManager mInstance;
    private static final int CONNECTION_POOL_MAX_IDEL = 20; // 连接池最大空闲连接数
    private static final int CONNECTION_POOL_KEEP_ALIVE = 20; // 连接池keep-alive时长，单位为分钟
    private static final int CONNECT_TIMEOUT = 30000; // 连接超时
    private static final int READ_TIMEOUT = 30000; // 读取超时
    /**
     * Holds the application context when built through getInstance, so the shared instance does
     * not keep an Activity alive.
     */
    private Context mContext;

    /**
     * Public, so a caller can still build its own instance; the context passed here is stored as
     * it is.
     */
    public OnLineAudioListManager(Context context) {
        this.mContext = context;
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both saw null from each creating one. Only the first caller's context is used, and
     * later context arguments are ignored.
     */
    public static OnLineAudioListManager getInstance(Context context) {
        if (null == mInstance) {
            synchronized (OnLineAudioListManager.class) {
                if (null == mInstance) {
                    mInstance = new OnLineAudioListManager(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * The returned Disposable is not kept, so results reach callers only as
     * RequestOnLineDataSuccessEvent or RequestOnLineDataFailedEvent.
     */
    @SuppressLint("CheckResult")
    public void requestAudioList() {
        // Both values are read on the calling thread before the chain starts, and are captured as
        // finals for the io-thread callback.
        final String areaCode = Utils.getDeviceAreaCode(mContext);
        final String deviceNumber = Utils.getDeviceId(mContext);
        Observable.create(new ObservableOnSubscribe<Response>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Response> emitter) throws Exception {
                // This one date string goes into the Timestamp header and is also hashed into
                // randKey, so both must come from the same call; randKey2 leaves the date out and
                // hashes the literal "device" instead.
                String date = Utils.getCurrentDate();// 获取日期
                // 生成密钥
                String randKey = Utils.translateMd5(areaCode + deviceNumber
                        + date + CipherUtils.getCipherKeyFromJNI());// 生成动态密钥
                Logger.d("start ------------------------------------- start\n");
                Logger.e("| Uid = " + areaCode + deviceNumber);
                Logger.e("date1 = " + date);
                Logger.e("randKey before = " + areaCode + deviceNumber + date);
                Logger.e("randKey after = " + randKey);
                Logger.d("end ------------------------------------- end\n");

                // 生成动态密钥2：MD5值
                String randKey2 = Utils.translateMd5(areaCode + deviceNumber
                        + "device" + CipherUtils.getCipherKeyFromJNI());
                // The form carries the same areaCode, deviceNumber and "device" that went into
                // randKey2, which is sent as the md5 field.
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("area", areaCode);
                builder.add("num", deviceNumber);
                builder.add("type", "device");
                builder.add("md5", randKey2);
                FormBody formBody = builder.build();
                // Uid is areaCode and deviceNumber joined with no separator, the same prefix that
                // starts the hash input for both keys.
                Request.Builder requestBuilder = new Request.Builder().url(Setting.NET_GET_RECORDLIST_API)
                        .post(formBody)
                        .addHeader("Uid", areaCode + deviceNumber)
                        .addHeader("Timestamp", date)
                        .addHeader("Randkey", randKey);
                Request request = requestBuilder.build();
                // A new pool and client are built on each call, keeping up to 20 idle connections
                // for 20 minutes, with 30 s connect and read timeouts; retryOnConnectionFailure
                // lets OkHttp retry certain connectivity failures.
                ConnectionPool pool = new ConnectionPool(CONNECTION_POOL_MAX_IDEL, CONNECTION_POOL_KEEP_ALIVE, TimeUnit.MINUTES);
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .connectionPool(pool)
                        .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                        .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(true)
                        .build();
                // execute() blocks the subscribing io thread; an IOException thrown here ends the
                // chain in the error consumer, which posts the failed event.
                emitter.onNext(client.newCall(request).execute());
            }
        }).map(new Function<Response, OnLineAudioData>() {
            @Override
            public OnLineAudioData apply(@NonNull Response response) throws Exception {
                Logger.e("response : " + response);
                OnLineAudioData mOnLineAudioData = null;
                // A non-2xx status or a missing body leaves the result null; string() reads the
                // whole body, which can be consumed only once, and close() then releases the
                // connection.
                if (null == response) {
                    return null;
                }
                if (response.isSuccessful()) {
                    ResponseBody mResponseBody = response.body();
                    Logger.e("body : " + (null == mResponseBody ? null : mResponseBody.toString()));
                    if (null != mResponseBody) {
                        String result = mResponseBody.string();
                        Logger.e("result = " + result);
                        Gson gson = new Gson();
                        // Gson maps the JSON onto OnLineAudioData; a malformed body throws and is
                        // routed to the error consumer.
                        mOnLineAudioData = gson.fromJson(result, OnLineAudioData.class);
                    }
                }
                response.close();
                return mOnLineAudioData;
            }
        }).
                observeOn(Schedulers.io()).
                doOnNext(new Consumer<OnLineAudioData>() {
                    // Runs on an io thread because of the observeOn(Schedulers.io()) before it, so
                    // the database work in checkData stays off the main thread; a null result
                    // becomes a null list, which checkData returns on at once.
                    @Override
                    public void accept(@NonNull OnLineAudioData mOnLineAudioData) throws Exception {
                        ArrayList<Song> mSongs = null == mOnLineAudioData ? null : mOnLineAudioData.getData();
                        checkData(mContext, mSongs);
                    }
                }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<OnLineAudioData>() {
                    // Runs on the main thread after checkData has saved new rows, posts the
                    // success event, and starts the download manager only while the network is
                    // available.
                    @Override
                    public void accept(@NonNull OnLineAudioData mOnLineAudioData) throws Exception {
                        Logger.e("requestAudioList success");
                        requestSuccessEvent();
                        if (AppUtil.isNetAvailable(mContext)) {
                            // 开始下载Online录音
                            DownLoadManager.getInstance(mContext).startDownLoad();
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Any exception from the request, the parsing or checkData ends here; the
                    // failed event is posted and no download starts.
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Logger.e("requestAudioList failed ： " + throwable.getMessage());
                        requestFailedEvent();
                    }
                });
    }

    /**
     * Deletes one recording on the server by call id. Success is reported only as a
     * RefreshPageDataEvent and failure only as a log line, and no local database row is changed
     * here.
     */
    @SuppressLint("CheckResult")
    public void deleteOnlineAudio(final String callUuid) {
        final String areaCode = Utils.getDeviceAreaCode(mContext);
        final String deviceId = Utils.getDeviceId(mContext);
        Observable.create(new ObservableOnSubscribe<Response>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Response> emitter) throws Exception {
                // 当前日期
                String date = Utils.getCurrentDate();
                // 生成动态密码1
                String randKey1 = Utils.translateMd5(areaCode + deviceId + date + CipherUtils.getCipherKeyFromJNI());
                // 生成动态密码2
                String randKey2 = Utils.translateMd5(callUuid + areaCode + deviceId + "device" + CipherUtils.getCipherKeyFromJNI());
                Logger.e("start ------------------------------------- start");
                Logger.e("uid = " + (areaCode + deviceId));
                Logger.e("date1 = " + date);
                Logger.e("randKey before = " + areaCode + deviceId + date);
                Logger.e("randKey after = " + randKey1);
                Logger.e("randKey2 before = " + callUuid + areaCode + deviceId + "device");
                Logger.e("randKey2 after = " + randKey2);
                Logger.e("end ------------------------------------- end");
                // Unlike the list request, randKey2 here begins with callUuid, so the md5 field is
                // tied to the record being deleted; CallUUID is also sent as its own field.
                FormBody.Builder formBodyBuilder = new FormBody.Builder();
                formBodyBuilder.add("area", areaCode);
                formBodyBuilder.add("num", deviceId);
                formBodyBuilder.add("CallUUID", callUuid);
                formBodyBuilder.add("type", "device");
                formBodyBuilder.add("md5", randKey2);
                FormBody formBody = formBodyBuilder.build();
                // Same header scheme as the list request: Uid, Timestamp and the date-bearing
                // randKey1.
                Request.Builder requestBuilder = new Request.Builder().url(Setting.NET_GET_DELETERECORD_API)
                        .post(formBody)
                        .addHeader("Uid", areaCode + deviceId)
                        .addHeader("Timestamp", date)
                        .addHeader("Randkey", randKey1);
                Request request = requestBuilder.build();
                // Same per-call pool, timeouts and retry setting as the list request.
                ConnectionPool connectionPool = new ConnectionPool(CONNECTION_POOL_MAX_IDEL, CONNECTION_POOL_KEEP_ALIVE, TimeUnit.MINUTES);
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .connectionPool(connectionPool)
                        .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                        .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(true)
                        .build();
                emitter.onNext(client.newCall(request).execute());
            }
        }).map(new Function<Response, OnLineAudioDeleteResult>() {
            @Override
            public OnLineAudioDeleteResult apply(@NonNull Response response) throws Exception {
                Logger.e("deleteOnlineAudio response : " + response);
                OnLineAudioDeleteResult mOnLineAudioDeleteResult = null;
                if (null == response) {
                    return null;
                }
                // Only a successful status with a body is parsed; any other reply gives null.
                if (response.isSuccessful()) {
                    ResponseBody mResponseBody = response.body();
                    if (null != mResponseBody) {
                        String result = mResponseBody.string();
                        Logger.e("result = " + result);
                        Gson gson = new Gson();
                        mOnLineAudioDeleteResult = gson.fromJson(result, OnLineAudioDeleteResult.class);
                    }
                }
                response.close();
                return mOnLineAudioDeleteResult;
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<OnLineAudioDeleteResult>() {
            @Override
            public void accept(@NonNull OnLineAudioDeleteResult mOnLineAudioDeleteResult) throws Exception {
                Logger.e("deleteOnlineAudio OnLineAudioDeleteResult : " + mOnLineAudioDeleteResult);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<OnLineAudioDeleteResult>() {
            // Runs for any parsed reply, whatever its fields say; the result is only logged, and
            // the refresh event tells listening pages to reload.
            @Override
            public void accept(@NonNull OnLineAudioDeleteResult mOnLineAudioDeleteResult) throws Exception {
                // 成功, 通知刷新页面
                EventLogger.logEvent(mContext, "recording_deleted");
                Logger.e("deleteOnlineAudio success : " + mOnLineAudioDeleteResult);
                EventBus.getDefault().post(new RefreshPageDataEvent());
            }
        }, new Consumer<Throwable>() {
            // Failures are only logged; no event is posted, so no page is told.
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                // 失败
                Logger.e("deleteOnlineAudio failed : " + (null == throwable ? null : throwable.toString()));
            }
        });
    }

    /**
     * Online音频筛选并存入数据库
     *
     * @param mSongs 服务器返回的录音列表
     */
    private void checkData(Context context, ArrayList<Song> mSongs) {
        // A null context, a null list or an empty list returns before any database work.
        if (null == context || null == mSongs || mSongs.size() <= 0) {
            Logger.d("checkData() no data online...");
            return;
        }
        Logger.d("checkData() list.size() = " + mSongs.size());
        for (Song song : mSongs) {
            Logger.d("checkData() song : " + song);
            // Entries without a recording URL or a call id are skipped and never stored.
            if (TextUtils.isEmpty(song.RecordingUrl) || TextUtils.isEmpty(song.CallUUID)) {
                continue;
            }
            // 数据库中是否已经存在
            Song lastSong = DaoUtil.hasOnLineData(context, song);
            // A stored row whose local file no longer exists is deleted so that this server entry
            // is inserted again below; if the delete fails, lastSong stays set and the entry is
            // skipped.
            if (null != lastSong && !TextUtils.isEmpty(lastSong.mUrl)) {
                if (!new File(lastSong.mUrl).exists()) {
                    boolean deleteRes = DaoUtil.deleteOnLineData(mContext, song);
                    if (deleteRes) {
                        lastSong = null;
                    }
                    Logger.e("刪除db中的脏数据 " + deleteRes);
                }
            }
            // Any stored row still left means this call is already known, so the entry is skipped
            // and no duplicate row is written.
            if (null != lastSong) {
                Logger.e("db中已经存在...");
                continue;
            }
            // StartTime is still a numeric string here and is copied into mDateAdded before it is
            // overwritten with a formatted date further down, so these numeric reads must come
            // first.
            song.mDateAdded = Long.valueOf(song.StartTime);
            song.mDateModified = song.mDateAdded;
            // A receive value of -1 becomes 0, and any other value passes through unchanged; 1 is
            // the incoming case tested below.
            song.mPhoneIsIncoming = song.receive == -1 ? 0 : song.receive;
            song.mRecorderChannel = 1;
            song.mIsEdited = 0;
            song.mIsCropEnable = 1;
            // The server duration is scaled by 1000, so 42 becomes 42000.
            song.RecordingDuration = song.RecordingDuration * 1000;
            // Incoming calls are named "Call_" plus the start time, multiplied by 1000 and
            // formatted as yyyy-MM-dd HH:mm; all other calls take ToNum as their name.
            if (song.mPhoneIsIncoming == 1) {// 1:呼入
                song.mDisplayName = "Call_"
                        + TimeUtil.timeStamp2Date(Long.valueOf(song.StartTime) * 1000, "yyyy-MM-dd HH:mm");
            } else {
                song.mDisplayName = song.ToNum;
            }
            // StartTime is replaced by a date string from the default pattern, then reformatted as
            // yyyy-MM-dd HH:mm:ss to build the file name.
            song.StartTime = TimeUtil.timeStamp2Date(Long.valueOf(song.StartTime) * 1000, null);
            String date = TimeUtil.formatTime(song.StartTime, "yyyy-MM-dd HH:mm:ss");
            String fileName = FileUtil.makeFileName(song.mPhoneIsIncoming, date, "",
                    song.mRecorderChannel, ".mp3");
            // The expected local path is the default path, then "DownLoadAudio", a separator and
            // the generated name, so the same call and start time always map to the same file.
            String url = FileUtil.getDefaultPath()
                    + "DownLoadAudio"
                    + File.separator
                    + fileName;
            // If a scan after reinstall already stored a row for this path, that row is updated
            // with status 0 and the url; otherwise the song is inserted with status 3 and no url
            // set.
            if (DaoUtil.isOnLineDataByReInstallScan(context, url) != null) {
                // 根据url查询数据库中扫描产生的记录, 若存在则更新该记录
                song.mLoadStatue = 0;
                song.mUrl = url;
                Logger.d("扫描后产生的online文件,更新数据库信息  " + DaoUtil.update(context, song));
            } else {
                song.mLoadStatue = 3;
                DaoUtil.save(context, song);
                Logger.d("新的online文件,插入数据库信息");
            }
        }
    }

    /**
     * Creates a SocketFactory whose certificate checks go to the given manager
     *
     * @param trustAllManager 自定义证书管理器
     * @return SocketFactory
     */
    protected static SSLSocketFactory createSslSocketFactory(TrustAllManager trustAllManager) {
        // Any exception from getInstance or init is printed and null is returned, so callers must
        // handle a null factory.
        SSLSocketFactory ssfFactory = null;
        try {
            // Passing null key managers sends no client certificate; certificate checks go to the
            // given manager, and SecureRandom supplies the handshake randomness.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{trustAllManager},
                    new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssfFactory;
    }

    /**
     * Creates a HostnameVerifier that delegates to the platform's default verifier
     *
     * @return HostnameVerifier
     */
    protected final HostnameVerifier createHostnameVerifier() {
        // The platform default verifier is captured once, and the returned verifier passes every
        // call to it unchanged.
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HostnameVerifier mHostVerifier = new HostnameVerifier() {

            @Override
            public boolean verify(String hostname, SSLSession session) {
                return defaultVerifier.verify(hostname, session);
            }
        };

        return mHostVerifier;
    }

    /**
     * Called from the main-thread success consumer, after checkData has finished.
     */
    private void requestSuccessEvent() {
        EventBus.getDefault().post(new RequestOnLineDataSuccessEvent());
    }

    /**
     * Called from the error consumer, so it is posted on the main thread.
     */
    private void requestFailedEvent() {
        EventBus.getDefault().post(new RequestOnLineDataFailedEvent());
    }
}
