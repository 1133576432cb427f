/*
 * Static helpers: an MD5 hex digest of a string and a compact timestamp of the current time.
 */
package com.cysabex.subjust.tool;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Tool {
    public static final int CONNECT_TIMEOUT = 30000;
    public static final int READ_TIMEOUT = 30000;
    public static final int CONNECTION_POOL_MAX_IDEL = 20;
    public static final int CONNECTION_POOL_KEEP_ALIVE = 20;


    public static String translateMd5(String src){
        // Null or empty input returns an empty string without hashing.
        if (TextUtils.isEmpty(src)) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        MessageDigest md5 = null;
        String hashtext = "";
        try {
            md5 = MessageDigest.getInstance("MD5");
            // Bytes come from the platform default charset, so the digest of non-ASCII text
            // depends on it.
            byte[] shainByte = md5.digest(src.getBytes());
            String temp ="";
            for (byte b : shainByte) {
                // Masking with 0xFF stops sign extension and the zero pad keeps two digits per
                // byte: byte -1 gives ff, byte 10 gives 0a, for a 32-character result.
                temp = Integer.toHexString(0xFF & b);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                stringBuilder.append(temp);
            }
            hashtext = stringBuilder.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hashtext;
    }

    public static String getCurrentDate() {
        Date d = new Date();
        // The pattern yields 14 digits; hh is the 12-hour clock with no AM/PM marker, so 14:05
        // renders its hour as 02.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss", Locale.US);
        return sdf.format(d).trim();
    }
}
