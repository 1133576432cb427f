/*
 * Forwards named analytics events with optional string parameters to Firebase Analytics and the
 * Facebook app-events logger, and reports error text to MobclickAgent. Each target is reached only
 * through reflection, so a missing library ends in a printed or logged exception rather than a
 * hard dependency. Both logEvent overloads end in the same pair of sends, Firebase first and then
 * Facebook.
 */
package com.adsdk.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.mopub.common.logging.MoPubLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Map.Entry;

public class EventLogger {

    public static void logEvent(Context context, String eventName) {
        // Passes a null map, which both senders turn into an event with an empty Bundle.
        logEvent(context.getApplicationContext(), eventName, null);
    }

    public static void logEvent(Context context, String eventName, Map<String, String> params) {
        // Firebase receives the application context, while Facebook receives the context exactly
        // as passed in.
        sendFirebaseAnalytics(context.getApplicationContext(), eventName, params);
        sendFacebookEvent(context, eventName, params);

    }

    public static void sendFirebaseAnalytics(Context context, String event, Map<String, String> params) {
        Bundle bundle = new Bundle();
        if (params != null){
            for (Entry<String, String> entry : params.entrySet()){
                // Entries with a null or empty key or value are skipped, so the map
                // {"a":"1","b":""} yields a Bundle holding only "a".
                if (entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue()))
                    bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        // A failure inside the invoked Firebase method arrives wrapped in
        // InvocationTargetException and is only printed, never rethrown.
        try {
            Class firebaseAnalyticsClass = Class.forName("com.google.firebase.analytics.FirebaseAnalytics");

            Method getInstanceMethod = firebaseAnalyticsClass.getMethod("getInstance", Context.class);
            // getInstance is static, hence the null receiver.
            Object firebaseAnalytics = getInstanceMethod.invoke(null, context);

            Method logEventMethod = firebaseAnalyticsClass.getMethod("logEvent", String.class, Bundle.class);

            logEventMethod.invoke(firebaseAnalytics, event, bundle);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    public static void sendUmengException(Context context, String error) {
        // When the class is absent, only an error is logged; otherwise any exception from building
        // or running the reflective call is logged and not thrown.
        if (!ReflectionUtils.classFound("com.umeng.analytics.MobclickAgent")) {
            MoPubLog.e("AerServer not supported.");
        } else {
            try {
                Class mobclickAgentClass = Class.forName("com.umeng.analytics.MobclickAgent");
                ReflectionUtils.MethodBuilder reportError = (new ReflectionUtils.MethodBuilder(mobclickAgentClass, "reportError")).setStatic(mobclickAgentClass);
                reportError.addParam(Context.class, context).addParam(String.class, error);
                reportError.execute();
            } catch (Exception e) {
                MoPubLog.e("Error init AerServer ", e);
            }

        }
    }


    private static void sendFacebookEvent(Context context, String eventName, Map<String, String> params) {
        // Uses the same filtering as the Firebase path, but builds its own Bundle from the same
        // map.
        Bundle bundle = new Bundle();
        if (params != null){
            for (Entry<String, String> entry : params.entrySet()){
                if (entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue()))
                    bundle.putString(entry.getKey(), entry.getValue());
            }
        }

        try {
            Class appEventsLoggerClass = Class.forName("com.facebook.appevents.AppEventsLogger");

            Method newLoggerMethod = appEventsLoggerClass.getMethod("newLogger", Context.class);
            // newLogger is static, so it is invoked with a null receiver.
            Object appEventsLogger = newLoggerMethod.invoke(null, context);

            Method logEventMethod = appEventsLoggerClass.getMethod("logEvent", String.class, Bundle.class);

            logEventMethod.invoke(appEventsLogger, eventName, bundle);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }
}
