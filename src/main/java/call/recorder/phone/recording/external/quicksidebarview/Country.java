/*
 * Holds the four strings for one country list entry. CountryListAdapter.addAll fills them from one
 * '#'-separated line, and the getters read them back.
 */
package call.recorder.phone.recording.external.quicksidebarview;

public class Country {
    //国家名称
    private String mCountryName;
    //国家区号
    private String mCountryCode;
    //首字母
    private String mFirstLetter;
    /**
     * Filled from the first '#' segment of the source line, which comes before the first letter
     * and the name.
     */
    private String mUnicode;

    public String getUnicode() {
        return mUnicode;
    }

    public void setUnicode(String unicode) {
        mUnicode = unicode;
    }

    public void setCountryName(String countryName) {
        mCountryName = countryName;
    }

    /**
     * Whatever is passed as anchor is stored as the first letter; addAll passes segment 1.
     */
    public void setFirstLetter(String anchor) {
        mFirstLetter = anchor;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public String getFirstLetter() {
        return mFirstLetter;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }
}
