/*
 * Contact record for exclusion lists that pairs parcelable contact data with UI-only state. Only
 * name, phone and ID go through the Parcel, written by writeToParcel and read back in the same
 * order by the private constructor that CREATOR calls.
 */
package call.recorder.phone.recording.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ExcludedContact implements Parcelable {
    public String contactName;
    public String contactPhone;
    public String ID;

    /**
     * isShowCheckBox, isChecked and photoId are never written to the Parcel, so a copy rebuilt
     * from one always has false, false and null for them.
     */
    public boolean isShowCheckBox = false;
    public boolean isChecked = false;
    public String photoId;

    public ExcludedContact() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order name, phone, ID must match the reads in the private constructor.
        dest.writeString(contactName);
        dest.writeString(contactPhone);
        dest.writeString(ID);
    }

    public static final Parcelable.Creator<ExcludedContact> CREATOR = new Parcelable.Creator<ExcludedContact>() {
        @Override
        public ExcludedContact createFromParcel(Parcel source) {
            return new ExcludedContact(source);
        }

        @Override
        public ExcludedContact[] newArray(int size) {
            return new ExcludedContact[size];
        }
    };

    /**
     * Fills only the three parcelled strings; the UI fields keep their initial values.
     */
    private ExcludedContact(Parcel in) {
        contactName = in.readString();
        contactPhone = in.readString();
        ID = in.readString();
    }

    @Override
    public String toString() {
        return "ExcludedContact{" +
                " contactName = " + contactName +
                " contactPhone = " + contactPhone +
                " ID = " + ID +
                " }";
    }
}
