// Stand-in for com.cipher.CipherUtils, a JNI key holder whose native library can't be had. It
// holds no key: the key it answers is empty.
package com.cipher;

public class CipherUtils {
    public static String getCipherKeyFromJNI() {
        return "";
    }
}
