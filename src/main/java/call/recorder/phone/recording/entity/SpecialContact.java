/*
 * Holds a contact's name, phone and ID strings, plus two boolean flags, isShowCheckBox and
 * isChecked, and can pass through a Parcel. writeToParcel and the private Parcel constructor
 * handle the three strings in the same order: name, phone, ID.
 */
package call.recorder.phone.recording.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SpecialContact implements Parcelable {

    public String contactName;
    public String contactPhone;
    public String ID;
    /**
     * The two flags are not written to the Parcel, so an unparceled copy always has both false.
     */
    public boolean isShowCheckBox = false;
    public boolean isChecked = false;

    public SpecialContact() {
    }

    private SpecialContact(Parcel parcel) {
        contactName = parcel.readString();
        contactPhone = parcel.readString();
        ID = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order must match the reads in the Parcel constructor, because Parcel values are
        // positional.
        parcel.writeString(contactName);
        parcel.writeString(contactPhone);
        parcel.writeString(ID);
    }

    public static final Creator<SpecialContact> CREATOR = new Creator<SpecialContact>() {
        @Override
        public SpecialContact createFromParcel(Parcel parcel) {
            return new SpecialContact(parcel);
        }

        @Override
        public SpecialContact[] newArray(int i) {
            return new SpecialContact[i];
        }
    };

    @Override
    public String toString() {
        return "SpecialContact{"
                + " contactName = " + contactName
                + " contactPhone = " + contactPhone
                + " ID = " + ID
                +" }";
    }
}
