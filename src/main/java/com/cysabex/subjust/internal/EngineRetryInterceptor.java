package com.cysabex.subjust.internal;

import com.cysabex.subjust.Subjust;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a track request again when it fails, up to Subjust's max retry times after the first try.
 * The last answer (or error) is what the caller gets.
 */
public class EngineRetryInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        int maxRetryTimes = Subjust.getInstance().getMaxRetryTimes();
        for (int retries = 0; ; retries++) {
            try {
                Response response = chain.proceed(request);
                if (response.isSuccessful() || retries >= maxRetryTimes) {
                    return response;
                }
                response.close();
            } catch (IOException e) {
                if (retries >= maxRetryTimes) {
                    throw e;
                }
            }
        }
    }
}
