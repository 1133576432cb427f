// Stand-in for com.crashlytics.android.Crashlytics (Crashlytics, not served): no crash reports
// are collected or sent.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
