/*
 * Plain contact record (name, phone, ID) that Android can pass between components as a Parcel.
 * writeToParcel and the private Parcel constructor form a pair: the three strings are written and
 * then read back in the same order. CREATOR is the static hook the platform uses to rebuild
 * instances and arrays.
 */
package call.recorder.phone.recording.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactObject implements Parcelable {

    public String contactName;
    public String contactPhone;
    public String ID;

    public ContactObject() {
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contactName);
        dest.writeString(contactPhone);
        dest.writeString(ID);
    }
    public static final Parcelable.Creator<ContactObject> CREATOR = new Parcelable.Creator<ContactObject>() {
        @Override
        public ContactObject createFromParcel(Parcel source) {
            return new ContactObject(source);
        }

        @Override
        public ContactObject[] newArray(int size) {
            return new ContactObject[size];
        }
    };
    /**
     * Reached only through CREATOR, and it reads the strings in the order writeToParcel wrote
     * them.
     */
    private ContactObject(Parcel in) {
        contactName = in.readString();
        contactPhone = in.readString();
        ID = in.readString();
    }

    @Override
    public String toString() {
        return "ContactObject{" +
                " contactName = " + contactName +
                " contactPhone = " + contactPhone +
                " ID = " + ID +
                " }";
    }
}
