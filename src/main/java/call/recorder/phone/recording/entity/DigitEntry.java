/*
 * Mutable holder for a flag string, a country name, a code and a number, exposed through getters
 * and setters only. The fields have package access, so other classes in this package can also read
 * or write them directly, bypassing the setters.
 */
package call.recorder.phone.recording.entity;

public class DigitEntry {
        String flagUnicode;
        String countryName, code, number;

        public String getFlagUnicode() {
                return flagUnicode;
        }

        public void setFlagUnicode(String flagUnicode) {
                this.flagUnicode = flagUnicode;
        }

        public String getCountryName() {
                return countryName;
        }

        public void setCountryName(String countryName) {
                this.countryName = countryName;
        }

        public String getCode() {
                return code;
        }

        public void setCode(String code) {
                this.code = code;
        }

        public String getNumber() {
                return number;
        }

        public void setNumber(String number) {
                this.number = number;
        }
}
