// Stand-in for com.cipher.CipherUtils, a JNI key holder whose native library can't be had. It
// holds no key of its own: it answers the key given by -Dcallrecorder.server.key, the setting the
// server replacement (server.ApiServer) reads too, empty by default.
package com.cipher;

public class CipherUtils {
    public static String getCipherKeyFromJNI() {
        return System.getProperty("callrecorder.server.key", "");
    }
}
