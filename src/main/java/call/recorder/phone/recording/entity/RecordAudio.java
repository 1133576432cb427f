/*
 * Parcelable model of one recording that joins two sets of fields: call details (UUID, numbers,
 * duration, URL, start time, price, receive) and media-file fields (ID, path, name, type, sizes
 * and dates), plus UI flags. writeToParcel and the Parcel constructor must keep exactly the same
 * field order and types, because a Parcel holds values only by position. CREATOR rebuilds
 * instances through that constructor. Not every field goes through the Parcel: isExpand is neither
 * written nor read, so every rebuilt copy has it false.
 */
package call.recorder.phone.recording.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordAudio implements Parcelable {

    private String CallUUID;
    private String FromNum;
    private String ToNum;
    private String receive;
    private String RecordingPrice;
    /**
     * Read and written by getDuration and setDuration; it is separate from the public int duration
     * field below, and the two are never synced.
     */
    private long RecordingDuration;
    private String RecordingUrl;

    private String StartTime;
    private String mFileName;

    private boolean isPlaying;
    /**
     * Not parcelled, so after a Parcel round trip it is always false regardless of the sender's
     * value.
     */
    private boolean isExpand;

    /**
     * Starts at -1 so a new instance can be told apart from one that was given an ID; it is
     * parcelled as a long.
     */
    public long ID = -1;

    public String file_url;
    public String display_name;

    public String type;
    public String description;


    public long file_size;

    public int duration;
    public long date_added;
    public long date_modified;

    /**
     * An int stored as a flag; it is carried through the Parcel as an int.
     */
    public int is_delete;

    /**
     * Selection state kept as an int, starting at 0, and parcelled with writeInt and readInt.
     */
    private int     isSelected = 0;

    public boolean showRed;


    public int getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }

    public String getCallUUID() {
        return CallUUID;
    }

    public void setCallUUID(String callUUID) {
        CallUUID = callUUID;
    }

    public String getFromNum() {
        return FromNum;
    }

    public void setFromNum(String fromNum) {
        FromNum = fromNum;
    }

    public String getToNum() {
        return ToNum;
    }

    public void setToNum(String toNum) {
        ToNum = toNum;
    }

    public String getReceive() {
        return receive;
    }

    public void setReceive(String receive) {
        this.receive = receive;
    }

    public String getRecordingPrice() {
        return RecordingPrice;
    }

    public void setRecordingPrice(String recordingPrice) {
        RecordingPrice = recordingPrice;
    }

    /**
     * Returns the long RecordingDuration, not the int duration field, so setting one does not
     * change what the other returns.
     */
    public long getDuration() {
        return RecordingDuration;
    }

    public void setDuration(long recordingDuration) {
        RecordingDuration = recordingDuration;
    }

    public String getRecordingUrl() {
        return RecordingUrl;
    }

    public void setRecordingUrl(String recordingUrl) {
        RecordingUrl = recordingUrl;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getmFileName() {
        return mFileName;
    }

    public boolean getIsPlaying() {
        return isPlaying;
    }

    public void setmFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public RecordAudio() {
    }

    /**
     * Reads in the write order: eight call fields, ten media fields, the file name, then
     * isPlaying, isSelected and showRed. Any field added to writeToParcel must be added here at
     * the same position.
     */
    public RecordAudio(Parcel in) {
        CallUUID = in.readString();
        FromNum = in.readString();
        ToNum = in.readString();
        // The duration is read as a long fourth, right after the three strings, because
        // writeToParcel writes it at that position.
        RecordingDuration = in.readLong();
        RecordingUrl = in.readString();
        StartTime = in.readString();
        RecordingPrice = in.readString();
        receive = in.readString();


        ID = in.readLong();
        file_url = in.readString();
        display_name = in.readString();
        type = in.readString();
        description = in.readString();
        file_size = in.readLong();
        duration = in.readInt();
        date_added = in.readLong();
        date_modified = in.readLong();
        is_delete = in.readInt();


        mFileName = in.readString();
        // Booleans travel as one byte each: true is written as 1, and reading 1 gives 1 != 0, so
        // true again.
        isPlaying = in.readByte() != 0;

        isSelected = in.readInt();

        showRed = in.readByte() != 0;

    }


    public static final Parcelable.Creator<RecordAudio> CREATOR = new Parcelable.Creator<RecordAudio>(){

        @Override
        public RecordAudio createFromParcel(Parcel source) {
            return new RecordAudio(source);
        }

        @Override
        public RecordAudio[] newArray(int size) {
            return new RecordAudio[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The getter uses the isX form while the field's setter is setExpand.
     */
    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    @Override
    public String toString() {
        // The value printed after the "CallerName" label is RecordingPrice, and display_name
        // appears twice in the output.
        return "RecordAudio{" +
                "CallUUID = " + CallUUID +
                ", CallerName = '" + RecordingPrice + '\'' +
                ", receive = '" + receive + '\'' +
                ", FromNum = " + FromNum +
                ", ToNum = " + ToNum +
                ", RecordingDuration = " + RecordingDuration +
                ", RecordingUrl = " + RecordingUrl +
                ", StartTime = " + StartTime +
                ", description = " + description +
                ", display_name = " + display_name + '\'' +
                ", ID = " + ID +
                ", file_url = " + file_url +
                ", display_name = " + display_name +
                ", file_size = " + file_size +
                ", type = " + type +
                ", duration = " + duration +
                ", date_added = " + date_added +
                ", date_modified = " + date_modified +
                "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(CallUUID);
        dest.writeString(FromNum);
        dest.writeString(ToNum);
        // Written with writeLong to match the readLong in the constructor; writing an int here
        // would shift every later field.
        dest.writeLong(RecordingDuration);
        dest.writeString(RecordingUrl);
        dest.writeString(StartTime);
        dest.writeString(RecordingPrice);
        dest.writeString(receive);


        dest.writeLong(ID);
        dest.writeString(file_url);
        dest.writeString(display_name);
        dest.writeString(type);
        dest.writeString(description);
        dest.writeLong(file_size);
        dest.writeInt(duration);
        dest.writeLong(date_added);
        dest.writeLong(date_modified);
        dest.writeInt(is_delete);

        dest.writeString(mFileName);
        // Booleans are cast to a byte because the constructor reads them back with readByte and a
        // nonzero check.
        dest.writeByte((byte)(isPlaying ? 1 : 0));

        dest.writeInt(isSelected);
        dest.writeByte((byte)(showRed ? 1 : 0));

    }
}
