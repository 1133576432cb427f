/*
 * Sends error reports to a remote logging endpoint. Each sendErrorLog variant builds a URL from
 * the current AppMonetManager's application ID, the report name and the exception's class name. It
 * passes the URL, "POST" and the stack trace to the Request AsyncTask, which sends the trace
 * Base64-encoded in the body off the calling thread, with fixed version headers and 15-second
 * timeouts. Without a manager instance nothing is sent, and response codes are discarded.
 */
package com.monet.bidder;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Random;

class MonetHttpUtil {
    private static final MonetLogger logger = new MonetLogger("Tracking");
    private static final Random random = new Random();

    /**
     * e may be null; then no class-name parameter is added and the body is null, which
     * base64Encode turns into an empty string.
     */
    private static void sendErrorLogWithValue(Throwable e, String name, double value) {
        AppMonetManager manager = AppMonetManager.getInstance();

        if (manager == null) {
            return;
        }
        final String appId = manager.configuration.applicationId;
        // Replacing a null name with an empty string gives Uri.encode a non-null input.
        if (name == null) {
            name = "";
        }
        Uri.Builder builder = Uri.parse("http://tracking.a-mo.net/d/v1/elog").buildUpon()
                .appendQueryParameter("", appId)
                .appendQueryParameter("", Uri.encode(name));

        String st = null;

        if (e != null) {
            builder.appendQueryParameter("", Uri.encode(e.getClass().getCanonicalName()));
            StringWriter pw = new StringWriter();
            e.printStackTrace(new PrintWriter(pw));
            st = pw.toString();
        }

        final String url = builder.build().toString();
        new Request().execute(new String[]{url, "POST", st});

    }

    /**
     * Unlike the other variants, e must be non-null, because its class and stack trace are read
     * without a check.
     */
    static void sendErrorLog(Throwable e, String name) {
        AppMonetManager manager = AppMonetManager.getInstance();

        if (manager == null) {
            return;
        }

        final String appId = manager.configuration.applicationId;
        if (name == null) {
            name = "";
        }
        Uri.Builder builder = Uri.parse("http://tracking.a-mo.net/d/v1/elog").buildUpon()
                .appendQueryParameter("", appId)
                .appendQueryParameter("", Uri.encode(name));

        builder.appendQueryParameter("", Uri.encode(e.getClass().getCanonicalName()));
        StringWriter pw = new StringWriter();
        e.printStackTrace(new PrintWriter(pw));
        String st = pw.toString();

        final String url = builder.build().toString();

        new Request().execute(new String[]{url, "POST", st});
    }

    private MonetHttpUtil() {
    }

    /**
     * Returns "" for null or empty input; otherwise it encodes the UTF-8 bytes without padding or
     * line breaks, so "ab" gives "YWI" instead of "YWI=".
     */
    static String base64Encode(String in) {
        if (in == null || in.length() == 0) {
            return "";
        }
        return Base64.encodeToString(in.getBytes(Charset.forName("UTF-8")),
                Base64.NO_PADDING | Base64.NO_WRAP | Base64.NO_CLOSE);
    }

    private static void sendErrorLogWithData(Throwable e, String name, Map<String, String> data) {
        AppMonetManager manager = AppMonetManager.getInstance();

        if (manager == null) {
            return;
        }
        final String appId = manager.configuration.applicationId;
        if (name == null) {
            name = "";
        }
        Uri.Builder builder = Uri.parse("http://tracking.a-mo.net/d/v1/elog").buildUpon()
                .appendQueryParameter("", appId)
                .appendQueryParameter("", Uri.encode(name));

        String st = null;

        if (e != null) {
            builder.appendQueryParameter("", Uri.encode(e.getClass().getCanonicalName()));
            StringWriter pw = new StringWriter();
            e.printStackTrace(new PrintWriter(pw));
            st = pw.toString();
        }

        final String url = builder.build().toString();
        new Request().execute(new String[]{url, "POST", st});
    }


    private static class Request extends AsyncTask {
        private final Map<String, String> headers = null;

        /**
         * Expects params as [url, method, body]; returns the HTTP status code, or 400 for null
         * params or any exception.
         */
        @SuppressLint("DefaultLocale")
        private Integer sendRequest(String... params) {
            if (params == null)
                return 400;

            String url = params[0];
            String method = params[1];
            String currentContent = params[2];
            try {
                MonetHttpRequest httpRequest = new MonetHttpRequest(url, method);
                httpRequest.prepare();

                httpRequest.getConnection().setReadTimeout(15000);
                httpRequest.getConnection().setConnectTimeout(15000);

                httpRequest.header("X-Monet-Version", "3.3.0");
                httpRequest.header("X-Monet-Client", "android-native");
                httpRequest.header("User-Agent", "AppMonet/SDK 3.3.0");

                String deviceInfo = DeviceUtil.getDeviceInfo(headers);
                httpRequest.header("X-AM-Device", deviceInfo);
                // A null body becomes an empty string through base64Encode.
                httpRequest.send(base64Encode(currentContent));
                return httpRequest.code();
            } catch (Exception e) {
                logger.log(Log.DEBUG, new String[]{});
            }
            return 400;

        }

        Request() {
            super();
        }

        @Override
        @SuppressLint("DefaultLocale")
        protected Object doInBackground(Object[] objects) {
            // The cast works because each caller passes a String[] straight to execute, which
            // becomes the varargs array itself.
            return sendRequest((String[]) objects);
        }
    }
}
