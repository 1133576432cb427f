package call.recorder.phone.recording.view;

import android.text.TextUtils;

/**
 * Parses a codes-array entry "label[,label]*(|output[,output]*)?", each part a hexadecimal code
 * point. For example "1F1FA,1F1F8" is the US flag.
 */
public final class CodesArrayParser {
    private static final int BASE_HEX = 16;

    private CodesArrayParser() {
    }

    /**
     * The label's text; throws NumberFormatException on a part that is not hexadecimal.
     */
    public static String parseLabel(String codesArraySpec) {
        String[] strs = codesArraySpec.split("\\|", -1);
        return toText(strs[0]);
    }

    /**
     * The output text (the label when there is none), or null when it is a single code point.
     */
    public static String parseOutputText(String codesArraySpec) {
        String[] strs = codesArraySpec.split("\\|", -1);
        String codeSpec = strs.length <= 1 || TextUtils.isEmpty(strs[1]) ? strs[0] : strs[1];
        if (codeSpec.indexOf(',') < 0) {
            return null;
        }
        return toText(codeSpec);
    }

    private static String toText(String spec) {
        StringBuilder sb = new StringBuilder();
        for (String codeInHex : spec.split(",")) {
            sb.appendCodePoint(Integer.parseInt(codeInHex, BASE_HEX));
        }
        return sb.toString();
    }
}
