// Stand-in for MonetHttpRequest (AppMonet SDK internal; not
// served): the connection is opened as an object only; send() refuses, so nothing reaches the
// AppMonet tracking server.
package com.monet.bidder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

class MonetHttpRequest {
    private final String mUrl;
    private HttpURLConnection mConnection;

    MonetHttpRequest(String url, String method) {
        mUrl = url;
    }

    void prepare() throws IOException {
        mConnection = (HttpURLConnection) new URL(mUrl).openConnection();
    }

    HttpURLConnection getConnection() {
        return mConnection;
    }

    void header(String name, String value) {
        mConnection.setRequestProperty(name, value);
    }

    void send(String body) throws IOException {
        throw new IOException("AppMonet tracking is not reachable here");
    }

    int code() {
        return -1;
    }
}
