package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ApiServerTest {
    private static final String KEY = "k3y";
    private ApiServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new ApiServer(0, KEY);
        mServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void deviceLoginThenSmsCodeBindsTheNumber() throws Exception {
        JsonObject login = post(ApiServer.DEVICE_LOGIN, "1dev42", "area", "1", "device", "dev42", "num", "",
                "md5", ApiServer.md5("1dev42" + KEY));
        assertEquals("200", login.get("ret").getAsString());
        assertTrue(login.getAsJsonObject("data").get("result").getAsBoolean());
        assertEquals("", mServer.boundNumber("1dev42"));

        // An unverified number is not bound.
        JsonObject refused = post(ApiServer.DEVICE_LOGIN, "1dev42", "area", "1", "device", "dev42",
                "num", "+15550199", "md5", ApiServer.md5("1dev42+15550199" + KEY));
        assertEquals("10107", refused.get("ret").getAsString());

        JsonObject sent = post(ApiServer.SMS_REQUEST_CODE, "+15550199", "area", "+1", "num", "5550199",
                "md5", ApiServer.md5("+15550199" + KEY));
        assertEquals("true", sent.getAsJsonObject("data").get("result").getAsString());
        String code = mServer.lastCode("+15550199");
        assertNotNull(code);

        String wrong = code.equals("000000") ? "111111" : "000000";
        JsonObject bad = post(ApiServer.SMS_VERIFY_CODE, "+15550199", "area", "+1", "num", "5550199",
                "code", wrong, "md5", ApiServer.md5("+1" + wrong + "5550199" + KEY));
        assertEquals("false", bad.getAsJsonObject("data").get("result").getAsString());

        JsonObject good = post(ApiServer.SMS_VERIFY_CODE, "+15550199", "area", "+1", "num", "5550199",
                "code", code, "md5", ApiServer.md5("+1" + code + "5550199" + KEY));
        assertEquals("true", good.getAsJsonObject("data").get("result").getAsString());

        JsonObject bound = post(ApiServer.DEVICE_LOGIN, "1dev42", "area", "1", "device", "dev42",
                "num", "+15550199", "md5", ApiServer.md5("1dev42+15550199" + KEY));
        assertEquals("+15550199", bound.getAsJsonObject("data").get("Phone_number").getAsString());
        assertEquals("+15550199", mServer.boundNumber("1dev42"));
    }

    @Test
    public void wrongSignatureIsRefused() throws Exception {
        JsonObject out = post(ApiServer.DEVICE_LOGIN, "1dev42", "area", "1", "device", "dev42", "num", "",
                "md5", ApiServer.md5("1dev42" + "other key"));
        assertNotEquals("200", out.get("ret").getAsString());
        assertFalse(out.getAsJsonObject("data").get("result").getAsBoolean());
    }

    /** Posts a form signed as the app signs its headers: Randkey = MD5(uid + timestamp + key). */
    private JsonObject post(String path, String uid, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        String timestamp = "20240102030405";
        HttpURLConnection conn = (HttpURLConnection) new URL(mServer.baseUrl() + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Uid", uid);
        conn.setRequestProperty("Timestamp", timestamp);
        conn.setRequestProperty("Randkey", ApiServer.md5(uid + timestamp + KEY));
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, conn.getResponseCode());
        return new JsonParser().parse(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }
}
