package com.cysabex.subjust.internal;

/**
 * [ 用来处理sdk跟踪数据的回调]
 */
public interface TrackCallback {

    /**
     * Called on the main thread only when a callback is given; msg is the HTTP reason phrase.
     */
    void success(String msg);

    /**
     * Called on the main thread with the response body text, or with the exception when the
     * request throws.
     */
    void failed(String msg);

}
