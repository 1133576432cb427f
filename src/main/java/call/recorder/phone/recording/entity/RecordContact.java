/*
 * Contact record (name, phone, ID) that Android can pass as a Parcel. writeToParcel writes the
 * three strings and the private constructor, reached through CREATOR, reads them back in the same
 * order.
 */
package call.recorder.phone.recording.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordContact implements Parcelable {

    public String contactName;
    public String contactPhone;
    public String ID;

    public RecordContact() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order name, phone, ID must stay in step with the private constructor's reads.
        dest.writeString(contactName);
        dest.writeString(contactPhone);
        dest.writeString(ID);
    }
    public static final Parcelable.Creator<RecordContact> CREATOR = new Parcelable.Creator<RecordContact>() {
        @Override
        public RecordContact createFromParcel(Parcel source) {
            return new RecordContact(source);
        }

        @Override
        public RecordContact[] newArray(int size) {
            return new RecordContact[size];
        }
    };
    /**
     * Called only through CREATOR, and it reads in the order writeToParcel wrote.
     */
    private RecordContact(Parcel in) {
        contactName = in.readString();
        contactPhone = in.readString();
        ID = in.readString();
    }

    @Override
    public String toString() {
        // The output begins with the label "ContactObject{", not this class's own name, so log
        // text does not show which of the two types it came from.
        return "ContactObject{" +
                " contactName = " + contactName +
                " contactPhone = " + contactPhone +
                " ID = " + ID +
                " }";
    }
}
