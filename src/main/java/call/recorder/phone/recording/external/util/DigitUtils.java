/*
 * Looks up country dial codes in a cached list of '#'-separated country records. In each record,
 * field 3 holds the dial code, field 0 the value Unicofe returns, and field 2 the value
 * CountryName returns. getCountryInfoDes loads and sorts the list once, and haveCountry, Unicofe
 * and CountryName scan it for the first code that is a prefix of the phone number.
 * formatOnlyKeepNum is a standalone digit filter.
 */
package call.recorder.phone.recording.external.util;

import android.content.Context;
import android.text.TextUtils;

import call.recorder.phone.recording.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DigitUtils {

    /**
     * Shared cache: once it is non-empty, it is returned as is on every call, so loading and
     * sorting run only once. After loading it holds the fixed-size list from Arrays.asList.
     */
    private static List<String> sCountryInfoListDes = new ArrayList<>();

    public static List<String> getCountryInfoDes(Context context) {
        if (sCountryInfoListDes.size() > 0) {
            return sCountryInfoListDes;
        }
        if (context == null) {
            return sCountryInfoListDes;
        }
        String countryInfo[] = Utils.getCountryInfoArray(context);
        sCountryInfoListDes = Arrays.asList(countryInfo);

        try {
            // Sorts by numeric dial code, highest first, after dropping '+', so "+86" comes before
            // "+1". A code that extends another by more digits, like 1242 after 1, compares
            // higher, so prefix matching tries the longer code first. A record with fewer than
            // four fields or a non-numeric code throws inside the comparator; the catch swallows
            // it, and the list is returned in whatever order it then has.
            Collections.sort(sCountryInfoListDes, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {


                    String[] split = s1.split("#");
                    String leftCode = split[3];
                    String[] split2 = s2.split("#");
                    String rightCode = split2[3];
                    rightCode = rightCode.replace("+", "");
                    leftCode = leftCode.replace("+", "");
                    int left = Integer.parseInt(leftCode);
                    int right = Integer.parseInt(rightCode);
                    if (left > right) {
                        return -1;
                    } else if (left == right) {
                        // Equal codes 7 or 44 compare as equal, so the stable sort keeps their
                        // original order.
                        if (left == 7 || left == 44) {
                            return 0;
                        }
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        } catch (Exception e) {

        }
        return sCountryInfoListDes;
    }

    /**
     * Keeps only the characters Character.digit accepts in base 10 and appends their numeric
     * value, so non-ASCII digits become ASCII digits: "+1 (555) 12" gives "155512", and null gives
     * null.
     */
    public static String formatOnlyKeepNum(String s) {
        if (s == null) return null;
        int len = s.length();
        StringBuilder ret = new StringBuilder(len);

        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            int digit = Character.digit(c, 10);
            if (digit != -1) {
                ret.append(digit);
            }
        }
        return ret.toString();
    }

    /**
     * Plain prefix test against field 3 as stored, so a code stored with '+' matches only a number
     * that also starts with '+'. An empty phone gives false.
     */
    public static boolean haveCountry(Context context, String phone) {
        List<String> countryInfo = getCountryInfoDes(context);

        for (String str : countryInfo) {
            String[] split = str.split("#");
            String name = split[3];
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone)) {
                if (phone.startsWith(name)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns field 0 of the first record whose code is a prefix of the phone. With no match, it
     * returns field 0 of the first record in the sorted list. The list must be non-empty, since
     * get(0) throws otherwise.
     */
    public static String Unicofe(Context context, String phone) {
        List<String> countryInfo = getCountryInfoDes(context);
        String ret = "";

        for (String countryInfoItem : countryInfo) {
            String[] split = countryInfoItem.split("#");
            String name = split[3];
            ret = split[0];

            if (!TextUtils.isEmpty(name) && phone.startsWith(name)) {
                return ret;
            }
        }

        return countryInfo.get(0).split("#")[0];
    }

    /**
     * Same scan and fallback as Unicofe, but returns field 2 of the record.
     */
    public static String CountryName(Context context, String phone) {
        List<String> countryInfo = getCountryInfoDes(context);
        String ret = "";

        for (String countryInfoItem : countryInfo) {
            String[] split = countryInfoItem.split("#");
            String code = split[3];
            ret = split[2];

            if (!TextUtils.isEmpty(code) && phone.startsWith(code)) {
                return ret;
            }
        }

        return countryInfo.get(0).split("#")[2];
    }

}
