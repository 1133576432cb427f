// Stand-in for com.tencent.mmkv.MMKV: the served mmkv-static AAR needs a native library that can't
// load on the JVM. Nothing is stored through it.
package com.tencent.mmkv;

import android.content.Context;

public class MMKV {
    public static String initialize(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }
}
