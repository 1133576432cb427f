package com.cysabex.subjust;

import android.app.Application;
import android.content.Context;

import com.cysabex.subjust.internal.TrackCallback;
import com.cysabex.subjust.internal.TrackUnit;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubjustTest {
    private HttpServer mServer;
    private final AtomicInteger mHits = new AtomicInteger();
    private volatile int mFailures;
    private String mResult;

    @Before
    public void setUp() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/subjust/track", exchange -> {
            int code = mHits.incrementAndGet() <= mFailures ? 500 : 200;
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        mServer.start();
        Subjust.getInstance().setApiKey("key").setAndroidId("id").setMaxRetryTimes(3)
                .setTrackUrl("http://127.0.0.1:" + mServer.getAddress().getPort() + "/subjust/track");
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    @Test
    public void retriesFailingServerThenSucceeds() throws Exception {
        mFailures = 2;
        track();

        assertEquals("success", mResult);
        assertEquals(3, mHits.get());
    }

    @Test
    public void keepsOrderWhenAllRetriesFail() throws Exception {
        mFailures = Integer.MAX_VALUE;
        track();

        assertEquals("failed", mResult);
        assertEquals(4, mHits.get());
        assertEquals("GPA.1", RuntimeEnvironment.getApplication().getSharedPreferences(
                Subjust.TRACK_UNIT_FAILED_RECORD, Context.MODE_PRIVATE).getString("order_id_1500", null));
    }

    @Test
    public void keepsOrderWhenServerIsUnreachable() throws Exception {
        mServer.stop(0);
        track();

        assertEquals("failed", mResult);
        assertEquals("GPA.1", RuntimeEnvironment.getApplication().getSharedPreferences(
                Subjust.TRACK_UNIT_FAILED_RECORD, Context.MODE_PRIVATE).getString("order_id_1500", null));
    }

    /** Tracks an order as MainActivity does and waits for the answer on the main looper. */
    private void track() throws InterruptedException {
        TrackUnit unit = new TrackUnit.Builder().setOrderId("GPA.1").setProductId("sub_month")
                .setPurchaseToken("token").setPurchaseTime("1500").setOrderType("Sub").build();
        Subjust.getInstance().trackOrder(RuntimeEnvironment.getApplication(), unit, new TrackCallback() {
            @Override
            public void success(String msg) {
                mResult = "success";
            }

            @Override
            public void failed(String msg) {
                mResult = "failed";
            }
        });
        for (int i = 0; i < 500 && mResult == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
