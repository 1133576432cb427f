package call.recorder.phone.recording.utility;

import com.cipher.CipherUtils;
import com.loopj.android.http.AsyncHttpClient;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * loopj client for the app's own server, with the auth headers its requests carry.
 */
public class CommonAuthAsyncHttpClient extends AsyncHttpClient {

    public static CommonAuthAsyncHttpClient getCommonHttpsClient() {
        return new CommonAuthAsyncHttpClient();
    }

    /**
     * Lower-case hex MD5 of the bytes.
     */
    public static String getMD5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Adds the Uid, Timestamp and Randkey headers; Randkey is MD5(uid + timestamp + key), as in
     * the OkHttp requests.
     */
    public void addAuthToken(String uid, String timestamp) {
        addHeader("Uid", uid);
        addHeader("Timestamp", timestamp);
        addHeader("Randkey", getMD5((uid + timestamp + CipherUtils.getCipherKeyFromJNI()).getBytes()));
    }
}
