/*
 * Stand-in for the app's own HTTP API (the utility.Setting NET_* URLs and Subjust's track URL), which
 * can't be had: a small working replacement on loopback, built on the JDK's com.sun.net.httpserver.
 * It keeps devices, users (bound numbers), SMS codes, service numbers, orders, Twilio tokens, Subjust
 * tracks and each user's recordings (files in a folder). State lives in memory, recordings on disk.
 *
 * The SMS is a device too: a sent code is not texted anywhere. It is printed as a log line
 * "[server] SMS to <number>: code <code>" and kept for lastCode(number).
 *
 * Start: java server.ApiServer [port]  (default 18080; -Dcallrecorder.server.key=KEY sets the signing
 * key, default "", which the com.cipher stand-in answers too; -Dcallrecorder.server.cert=SHA1 makes the server also
 * check the body md5 of the token and hang-up requests, which include the APK certificate SHA-1).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ApiServer {
    // Paths of the Setting.NET_* URLs (base URL + path).
    public static final String DEVICE_LOGIN = "/device/login";              // NET_DEVICE_LOGIN_API
    public static final String SMS_REQUEST_CODE = "/sms/request_code";      // NET_GET_TWILLIO_SMS_REQUEST_CODE_API
    public static final String SMS_VERIFY_CODE = "/sms/verify_code";        // NET_GET_TWILLIO_SMS_VERIFY_CODE_API
    public static final String SERVICE_NUM = "/service_num";                // NET_GET_SERVICE_NUM_API
    public static final String SUBSCRIBE = "/subscribe";                    // NET_GET_SUBSCRIBE_API
    public static final String HANGUP = "/hangup";                          // NET_HANGUP_API
    public static final String UPLOAD_ADJUST = "/subjust/track";            // NET_UPLOAD_ADJUST_API (Subjust track URL)
    public static final String TOKEN = "/twilio/token";                     // NET_GET_TOKEN_API
    public static final String RECORD_LIST = "/record/list";                // NET_GET_RECORDLIST_API
    public static final String RECORD_DELETE = "/record/delete";            // NET_GET_DELETERECORD_API
    // Not called by the app: the Twilio stand-in reports an ended call; recordings are served here.
    public static final String CALL_ENDED = "/twilio/call_ended";
    public static final String RECORDINGS = "/recordings/";

    static final int CODE_OK = 200;
    static final int CODE_SIGN_ERROR = 10101;
    static final int CODE_BAD_REQUEST = 10102;
    static final int CODE_NOT_VERIFIED = 10107;
    static final int CODE_OTHER_DEVICE = 10209;
    static final int CODE_NO_SUBSCRIPTION = 10301;
    static final int CODE_NOT_FOUND = 10404;

    static final int SMS_LIMIT_PER_DAY = 5;
    static final long SMS_CODE_VALID_MILLIS = 10 * 60 * 1000L;

    private final HttpServer mHttp;
    private final String mKey;
    private final String mCertSha1;
    private final File mRecordDir;
    private final SecureRandom mRandom = new SecureRandom();

    // device uid (area + device id) -> bound number ("" when none); device id -> device uid
    private final Map<String, String> mDevices = new LinkedHashMap<>();
    private final Map<String, String> mDeviceIds = new HashMap<>();
    // number (area + num) -> last code sent, its time, and the send times of the last day
    private final Map<String, String> mCodes = new HashMap<>();
    private final Map<String, Long> mCodeTimes = new HashMap<>();
    private final Map<String, List<Long>> mSmsSent = new HashMap<>();
    // numbers whose code was verified and that may now be bound to a device
    private final Map<String, Long> mVerified = new HashMap<>();
    private final List<String[]> mServiceNums = new ArrayList<>();
    // orderId -> {uid, productId, purchaseToken, purchaseTime, expiry millis}
    private final Map<String, Object[]> mOrders = new LinkedHashMap<>();
    private final List<Map<String, String>> mTracks = new ArrayList<>();
    private final List<String> mHangups = new ArrayList<>();
    // owner (bound number, else device uid) -> sid -> recording
    private final Map<String, Map<String, Recording>> mRecordings = new LinkedHashMap<>();

    static class Recording {
        String sid, from, to;
        long start;
        int duration;
    }

    public ApiServer(int port, String key) throws IOException {
        mKey = key == null ? "" : key;
        mCertSha1 = System.getProperty("callrecorder.server.cert");
        mRecordDir = Files.createTempDirectory("callrecorder-server").toFile();
        mServiceNums.add(new String[]{"\uD83C\uDF10", "Global", "1", "12025550100"});
        mServiceNums.add(new String[]{"\uD83C\uDDFA\uD83C\uDDF8", "United States", "1", "12025550101"});
        mServiceNums.add(new String[]{"\uD83C\uDDEC\uD83C\uDDE7", "United Kingdom", "44", "447700900100"});
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mHttp.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        ApiServer server = new ApiServer(port, System.getProperty("callrecorder.server.key", ""));
        server.start();
        System.out.println("[server] listening on " + server.baseUrl() + ", recordings in " + server.mRecordDir);
    }

    public void start() {
        mHttp.start();
    }

    public void stop() {
        mHttp.stop(0);
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    // ---- for tests and people running it ----

    /** The last SMS code sent to number (area + num as the app joins them), or null. */
    public synchronized String lastCode(String number) {
        return mCodes.get(number);
    }

    /** The number bound to a device uid (area + device id): null for an unknown device, "" when none. */
    public synchronized String boundNumber(String uid) {
        return mDevices.get(uid);
    }

    public synchronized void addServiceNumber(String flag, String region, String area, String number) {
        mServiceNums.add(new String[]{flag, region, area, number});
    }

    /** True when the device uid holds an order that has not expired. */
    public synchronized boolean isSubscribed(String uid) {
        for (Object[] order : mOrders.values()) {
            if (uid.equals(order[0]) && (Long) order[4] > System.currentTimeMillis()) return true;
        }
        return false;
    }

    /** Records an order for a device uid, as the subscribe API does; returns 200 or 10209. */
    public synchronized int recordOrder(String uid, String orderId, String productId, String purchaseToken, long purchaseTime) {
        Object[] order = mOrders.get(orderId);
        if (order != null && !uid.equals(order[0])) return CODE_OTHER_DEVICE;
        if (order == null) {
            Calendar expiry = Calendar.getInstance();
            expiry.setTimeInMillis(purchaseTime > 0 ? purchaseTime : System.currentTimeMillis());
            if (productId.contains("week")) expiry.add(Calendar.DAY_OF_MONTH, 7);
            else if (productId.contains("year")) expiry.add(Calendar.YEAR, 1);
            else if (productId.contains("3_month")) expiry.add(Calendar.MONTH, 3);
            else expiry.add(Calendar.MONTH, 1);
            mOrders.put(orderId, new Object[]{uid, productId, purchaseToken, purchaseTime, expiry.getTimeInMillis()});
        }
        return CODE_OK;
    }

    /**
     * Keeps a recording of a call between `from` and `to` for the app's user on either side (a bound
     * number, a device uid or id; `from` first); returns its sid.
     */
    public synchronized String addRecording(String from, String to, String sid, int durationSeconds) throws IOException {
        String owner = ownerOf(from);
        if (owner == null) owner = ownerOf(to);
        if (owner == null) return null;
        if (sid == null || !sid.matches("[A-Za-z0-9_-]+")) sid = "CA" + randomHex(16);
        Recording rec = new Recording();
        rec.sid = sid;
        rec.from = from;
        rec.to = to;
        rec.duration = Math.max(0, durationSeconds);
        rec.start = System.currentTimeMillis() / 1000 - rec.duration;
        Files.write(new File(mRecordDir, sid + ".mp3").toPath(), silentMp3(rec.duration));
        Map<String, Recording> list = mRecordings.get(owner);
        if (list == null) mRecordings.put(owner, list = new LinkedHashMap<>());
        list.put(sid, rec);
        System.out.println("[server] recording " + sid + " kept for " + owner);
        return sid;
    }

    /** The sids of the recordings a device uid sees. */
    public synchronized List<String> recordingIds(String uid) {
        List<String> ids = new ArrayList<>();
        for (Map<String, Recording> shelf : shelves(uid)) ids.addAll(shelf.keySet());
        return ids;
    }

    public synchronized List<Map<String, String>> tracks() {
        return new ArrayList<>(mTracks);
    }

    public synchronized List<String> hangups() {
        return new ArrayList<>(mHangups);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(RECORDINGS) && !"POST".equals(ex.getRequestMethod())) {
                serveFile(ex, path.substring(RECORDINGS.length()));
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "{}");
                return;
            }
            Map<String, String> form = readForm(ex);
            String uid = ex.getRequestHeaders().getFirst("Uid");
            String timestamp = ex.getRequestHeaders().getFirst("Timestamp");
            boolean signed = uid != null && timestamp != null
                    && md5(uid + timestamp + mKey).equalsIgnoreCase(ex.getRequestHeaders().getFirst("Randkey"));
            if (CALL_ENDED.equals(path)) {
                String sid = addRecording(f(form, "from"), f(form, "to"), f(form, "sid"), toInt(f(form, "duration")));
                send(ex, sid == null ? 404 : 200, reply(sid == null ? CODE_NOT_FOUND : CODE_OK, sid).toString());
                return;
            }
            if (UPLOAD_ADJUST.equals(path)) {
                // Subjust reads only the HTTP status, so a bad signature is a 403 here.
                JsonObject out = track(form, signed);
                send(ex, out.get("ret").getAsString().equals("200") ? 200 : 403, out.toString());
                return;
            }
            JsonObject out;
            switch (path) {
                case DEVICE_LOGIN: out = deviceLogin(form, signed); break;
                case SMS_REQUEST_CODE: out = requestCode(form, signed); break;
                case SMS_VERIFY_CODE: out = verifyCode(form, signed); break;
                case SERVICE_NUM: out = serviceNums(form, signed); break;
                case SUBSCRIBE: out = subscribe(form, signed); break;
                case HANGUP: out = hangup(uid, form, signed); break;
                case TOKEN: out = token(uid, form, signed); break;
                case RECORD_LIST: out = recordList(form, signed); break;
                case RECORD_DELETE: out = recordDelete(form, signed); break;
                default: send(ex, 404, "{}"); return;
            }
            // App-level errors go back as a 200 with "ret" and data.code, the form the app reads.
            send(ex, 200, out.toString());
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "{}");
        } finally {
            ex.close();
        }
    }

    private synchronized JsonObject deviceLogin(Map<String, String> form, boolean signed) {
        String area = f(form, "area"), device = f(form, "device"), num = f(form, "num");
        if (!signed || !md5(area + device + num + mKey).equalsIgnoreCase(f(form, "md5"))) return error(CODE_SIGN_ERROR);
        String uid = area + device;
        String bound = mDevices.get(uid);
        if (!num.isEmpty() && !num.equals(bound)) {
            // Binding a number needs a verified SMS code for it.
            Long verified = mVerified.remove(num);
            if (verified == null || verified + SMS_CODE_VALID_MILLIS < System.currentTimeMillis()) {
                return error(CODE_NOT_VERIFIED);
            }
            bound = num;
        }
        if (bound == null) bound = "";
        mDevices.put(uid, bound);
        mDeviceIds.put(device, uid);
        JsonObject data = new JsonObject();
        data.addProperty("result", true);
        data.addProperty("code", CODE_OK);
        data.addProperty("device", device);
        data.addProperty("area", area);
        data.addProperty("Phone_number", bound);
        return reply(CODE_OK, data);
    }

    private synchronized JsonObject requestCode(Map<String, String> form, boolean signed) {
        String area = f(form, "area"), num = f(form, "num");
        if (!signed || !md5(area + num + mKey).equalsIgnoreCase(f(form, "md5"))) return error(CODE_SIGN_ERROR);
        JsonObject data = new JsonObject();
        String number = area + num;
        if (num.isEmpty() || !number.replace("+", "").matches("[0-9]{4,17}")) {
            data.addProperty("message", "invalid number");
            data.addProperty("result", "false");
            return reply(CODE_BAD_REQUEST, data);
        }
        List<Long> sent = mSmsSent.get(number);
        if (sent == null) mSmsSent.put(number, sent = new ArrayList<>());
        long now = System.currentTimeMillis();
        while (!sent.isEmpty() && sent.get(0) < now - 24 * 3600 * 1000L) sent.remove(0);
        if (sent.size() >= SMS_LIMIT_PER_DAY) {
            data.addProperty("message", "7:up to limit");
            data.addProperty("result", "false");
            return reply(CODE_OK, data);
        }
        sent.add(now);
        String code = String.format(Locale.US, "%06d", mRandom.nextInt(1000000));
        mCodes.put(number, code);
        mCodeTimes.put(number, now);
        System.out.println("[server] SMS to " + number + ": code " + code);
        data.addProperty("message", "success");
        data.addProperty("result", "true");
        return reply(CODE_OK, data);
    }

    private synchronized JsonObject verifyCode(Map<String, String> form, boolean signed) {
        String area = f(form, "area"), num = f(form, "num"), code = f(form, "code");
        if (!signed || !md5(area + code + num + mKey).equalsIgnoreCase(f(form, "md5"))) return error(CODE_SIGN_ERROR);
        String number = area + num;
        String sent = mCodes.get(number);
        Long time = mCodeTimes.get(number);
        JsonObject data = new JsonObject();
        if (sent == null || time + SMS_CODE_VALID_MILLIS < System.currentTimeMillis()) {
            data.addProperty("message", "no code or expired");
            data.addProperty("result", "false");
        } else if (!sent.equals(code)) {
            data.addProperty("message", "wrong code");
            data.addProperty("result", "false");
        } else {
            mCodes.remove(number);
            mVerified.put(number, System.currentTimeMillis());
            data.addProperty("message", "success");
            data.addProperty("result", "true");
        }
        return reply(CODE_OK, data);
    }

    private synchronized JsonObject serviceNums(Map<String, String> form, boolean signed) {
        String area = f(form, "area"), num = f(form, "num");
        if (!signed || !md5(area + num + mKey).equalsIgnoreCase(f(form, "md5"))) return error(CODE_SIGN_ERROR);
        JsonArray list = new JsonArray();
        for (String[] s : mServiceNums) {
            JsonObject item = new JsonObject();
            item.addProperty("flag", s[0]);
            item.addProperty("region", s[1]);
            item.addProperty("area", s[2]);
            item.addProperty("phone_number", s[3]);
            list.add(item);
        }
        return reply(CODE_OK, list);
    }

    private synchronized JsonObject subscribe(Map<String, String> form, boolean signed) {
        String area = f(form, "area"), num = f(form, "num"), orderId = f(form, "orderId");
        String productId = f(form, "productId"), token = f(form, "purchaseToken"), time = f(form, "puchaseTime");
        String md5 = md5(area + num + orderId + f(form, "packageName") + productId + time + token
                + f(form, "type") + mKey);
        if (!signed || !md5.equalsIgnoreCase(f(form, "md5"))) return error(CODE_SIGN_ERROR);
        if (orderId.isEmpty() || productId.isEmpty() || token.isEmpty()) return error(CODE_BAD_REQUEST);
        String uid = area + num;
        boolean created = !mOrders.containsKey(orderId);
        int code = recordOrder(uid, orderId, productId, token, toLong(time));
        Object[] order = mOrders.get(orderId);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long expiry = (Long) order[4];
        JsonObject data = new JsonObject();
        data.addProperty("valid", code == CODE_OK && expiry > System.currentTimeMillis());
        data.addProperty("create", created);
        data.addProperty("uid", uid);
        data.addProperty("status", code == CODE_OK ? 1 : 0);
        long purchase = (Long) order[3];
        data.addProperty("date_created", fmt.format(new Date(purchase > 0 ? purchase : System.currentTimeMillis())));
        data.addProperty("date_expired", fmt.format(new Date(expiry)));
        data.addProperty("code", code);
        return reply(CODE_OK, data);
    }

    private synchronized JsonObject hangup(String uid, Map<String, String> form, boolean signed) {
        String area = f(form, "area"), num = f(form, "num"), sid = f(form, "sid"), type = f(form, "type");
        if (!signed || !bodyWithCertOk(area + num, sid + type, f(form, "md5"))) return error(CODE_SIGN_ERROR);
        if (sid.isEmpty()) return error(CODE_BAD_REQUEST);
        mHangups.add(sid);
        System.out.println("[server] hang-up reported by " + uid + " for call " + sid);
        JsonObject data = new JsonObject();
        data.addProperty("sid", sid);
        return reply(CODE_OK, data);
    }

    private synchronized JsonObject token(String uid, Map<String, String> form, boolean signed) {
        String area = f(form, "area"), num = f(form, "num"), type = f(form, "type");
        if (!signed || !bodyWithCertOk(area + num, type, f(form, "md5"))) return error(CODE_SIGN_ERROR);
        String device = mDevices.containsKey(uid) ? uid : area + num;
        if (!mDevices.containsKey(device) || !isSubscribed(device)) return error(CODE_NO_SUBSCRIPTION);
        JsonObject data = new JsonObject();
        data.addProperty("token", "tok_" + randomHex(16));
        data.addProperty("credential", "cred_" + randomHex(8));
        return reply(CODE_OK, data);
    }

    private synchronized JsonObject recordList(Map<String, String> form, boolean signed) {
        String area = f(form, "area"), num = f(form, "num");
        if (!signed || !md5(area + num + f(form, "type") + mKey).equalsIgnoreCase(f(form, "md5"))) return error(CODE_SIGN_ERROR);
        JsonArray list = new JsonArray();
        for (Map<String, Recording> shelf : shelves(area + num)) {
            for (Recording r : shelf.values()) {
                JsonObject item = new JsonObject();
                item.addProperty("CallUUID", r.sid);
                item.addProperty("FromNum", r.from);
                item.addProperty("ToNum", r.to);
                item.addProperty("RecordingUrl", baseUrl() + RECORDINGS + r.sid);
                item.addProperty("StartTime", String.valueOf(r.start));
                item.addProperty("RecordingPrice", "0");
                item.addProperty("RecordingDuration", r.duration);
                item.addProperty("receive", 0);
                list.add(item);
            }
        }
        return reply(CODE_OK, list);
    }

    private synchronized JsonObject recordDelete(Map<String, String> form, boolean signed) {
        String area = f(form, "area"), num = f(form, "num"), sid = f(form, "CallUUID");
        if (!signed || !md5(sid + area + num + f(form, "type") + mKey).equalsIgnoreCase(f(form, "md5"))) return error(CODE_SIGN_ERROR);
        boolean removed = false;
        for (Map<String, Recording> shelf : shelves(area + num)) removed |= shelf.remove(sid) != null;
        if (!removed) return error(CODE_NOT_FOUND);
        new File(mRecordDir, sid + ".mp3").delete();
        JsonObject data = new JsonObject();
        data.addProperty("CallUUID", sid);
        return reply(CODE_OK, data);
    }

    private synchronized JsonObject track(Map<String, String> form, boolean signed) {
        String md5 = md5(f(form, "adid") + f(form, "android_id") + f(form, "gps_adid") + f(form, "orderId")
                + f(form, "packageName") + f(form, "productId") + f(form, "purchaseTime")
                + f(form, "purchaseToken") + mKey);
        if (!signed || !md5.equalsIgnoreCase(f(form, "md5"))) return error(CODE_SIGN_ERROR);
        mTracks.add(form);
        JsonObject out = reply(CODE_OK, null);
        out.addProperty("data", "tracked");
        return out;
    }

    // ---- helpers ----

    /** The recordings owner of a caller (bound number, device uid or device id): the number, else the uid. */
    private String ownerOf(String from) {
        if (from == null || from.isEmpty()) return null;
        if (mDevices.containsValue(from)) return from;
        String uid = mDevices.containsKey(from) ? from : mDeviceIds.get(from);
        if (uid == null) return null;
        return mDevices.get(uid).isEmpty() ? uid : mDevices.get(uid);
    }

    /** A device sees the recordings kept for its uid and for its bound number. */
    private List<Map<String, Recording>> shelves(String uid) {
        List<Map<String, Recording>> out = new ArrayList<>();
        for (String owner : new String[]{uid, mDevices.get(uid)}) {
            if (owner != null && mRecordings.containsKey(owner)) out.add(mRecordings.get(owner));
        }
        return out;
    }

    /** Body md5 of the token and hang-up requests: MD5(head + certificate SHA-1 + tail + key). */
    private boolean bodyWithCertOk(String head, String tail, String md5) {
        return mCertSha1 == null || md5(head + mCertSha1 + tail + mKey).equalsIgnoreCase(md5);
    }

    private static JsonObject reply(int code, Object data) {
        JsonObject out = new JsonObject();
        out.addProperty("ret", String.valueOf(code));
        out.addProperty("msg", code == CODE_OK ? "success" : "error " + code);
        if (data instanceof JsonElement) out.add("data", (JsonElement) data);
        else if (data != null) out.addProperty("data", data.toString());
        return out;
    }

    private static JsonObject error(int code) {
        JsonObject data = new JsonObject();
        data.addProperty("result", false);
        data.addProperty("valid", false);
        data.addProperty("code", code);
        data.addProperty("message", "error " + code);
        return reply(code, data);
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File file = new File(mRecordDir, name);
        if (name.contains("/") || name.contains("..") || !file.isFile()) {
            send(ex, 404, "");
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return form;
    }

    private static String f(Map<String, String> form, String name) {
        String v = form.get(name);
        return v == null ? "" : v;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        mRandom.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** Lowercase hex MD5 of the UTF-8 bytes, "" for an empty string (as the app's translateMd5). */
    static String md5(String s) {
        if (s == null || s.isEmpty()) return "";
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Silent MPEG-1 Layer III (128 kbit/s, 44.1 kHz, mono) frames for the duration, 1 to 30 s. */
    static byte[] silentMp3(int seconds) {
        int frames = (int) Math.ceil(Math.min(30, Math.max(1, seconds)) * 44100 / 1152.0);
        byte[] out = new byte[frames * 417];
        for (int i = 0; i < frames; i++) {
            out[i * 417] = (byte) 0xFF;
            out[i * 417 + 1] = (byte) 0xFB;
            out[i * 417 + 2] = (byte) 0x90;
            out[i * 417 + 3] = (byte) 0xC4;
        }
        return out;
    }
}
