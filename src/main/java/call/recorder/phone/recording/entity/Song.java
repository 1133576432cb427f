/*
 * Carries one call recording through the app: audio file data such as id, path, size and dates,
 * call data such as number, contact and favorite state, cloud and edit flags, and list state such
 * as selection and playback. It can pass through a Parcel. writeToParcel writes the fields in a
 * fixed sequence, and the private Parcel constructor, reached through CREATOR, reads them back in
 * that same sequence. mDelete and receive are not written, so a copy rebuilt from a Parcel has
 * them at their defaults.
 */
package call.recorder.phone.recording.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Song implements Parcelable {

    /**
     * These defaults hold only for instances built with the public no-arg constructor. The -1 ids,
     * "<unknown>" labels and zero sizes and dates are all overwritten by the Parcel constructor.
     */
    public long mId = -1;
    public String mUrl;
    public String mTrack = "<unknown>";
    public String mArtist = "<unknown>";
    public String mAlbum = "<unknown>";
    public int mAlbumId = -1;
    public long mSize = 0;
    public int RecordingDuration;
    public long mDateAdded = 0;
    public long mDateModified = 0;

    /* phone data */
    public int mPhoneIsIncoming = 0;
    public int mFavoriteStatus = 0;
    public String mPhoneNumber;
    public String mContactName;
    public String mPhotoId;
    public String mDisplayName;
    public int mListenStatus = 0;
    public int mSaveToCloudStatus = 0;
    public String mCloudFolderId;

    /* record type */
    public int mRecorderChannel;   // 录制通道
    public String mAudioFileNote;
    public int mIsRecycle;         // 是否被回收
    public int mIsEdited;
    public int mIsCropEnable;      // 是否可以被裁剪的

    /**
     * Starts true. Across a Parcel it travels as an int, 1 for true and 0 for false, like
     * isExpand.
     */
    public boolean mIsEnable = true;
    public int isSelected = 0;           // 0:表示未被选中，1:表示被选中
    /**
     * Not written to the Parcel, so it comes back false after unparceling.
     */
    public boolean mDelete = false;      // false：不需删除该项  true：需要删除该项
    /**
     * Also left out of the Parcel, so it comes back 0.
     */
    public int receive = 0;
    public int playingStatue;            // 播放音乐状态
    public boolean isExpand;             // 展开文字状态
    public int mLoadStatue;

    public String CallUUID;
    public String FromNum;
    public String ToNum;
    public String RecordingUrl;
    public String StartTime;
    public String RecordingPrice;

    public Song(){

    }

    /**
     * Must read in exactly the order writeToParcel writes. Parcel values carry no names, so
     * swapping two reads of the same kind puts values into the wrong fields, and a kind mismatch
     * shifts every later read.
     */
    private Song(Parcel parcel) {
        mId = parcel.readLong();
        mUrl = parcel.readString();
        mTrack = parcel.readString();
        mArtist = parcel.readString();
        mAlbum = parcel.readString();
        mAlbumId = parcel.readInt();
        mSize = parcel.readLong();
        RecordingDuration = parcel.readInt();
        mDateAdded = parcel.readLong();
        mDateModified = parcel.readLong();

        mPhoneIsIncoming = parcel.readInt();
        mFavoriteStatus = parcel.readInt();
        mPhoneNumber = parcel.readString();
        mContactName = parcel.readString();
        mPhotoId = parcel.readString();
        mDisplayName = parcel.readString();
        mListenStatus = parcel.readInt();
        mSaveToCloudStatus = parcel.readInt();
        mCloudFolderId = parcel.readString();
        // Note, then recycle flag, then channel: this is not declaration order, but it matches
        // writeToParcel, which is what keeps the two in step.
        mAudioFileNote = parcel.readString();
        mIsRecycle = parcel.readInt();
        mRecorderChannel = parcel.readInt();
        mIsEdited = parcel.readInt();
        mIsCropEnable = parcel.readInt();

        CallUUID = parcel.readString();
        FromNum = parcel.readString();
        ToNum = parcel.readString();
        RecordingUrl = parcel.readString();
        StartTime = parcel.readString();
        RecordingPrice = parcel.readString();
        playingStatue = parcel.readInt();
        // Booleans come back as ints, and only 1 gives true; any other value gives false.
        isExpand = parcel.readInt() == 1;
        isSelected = parcel.readInt();
        mLoadStatue = parcel.readInt();
        mIsEnable = parcel.readInt() == 1;
    }

    @Override
    public int describeContents() {
        // 0 means the Parcel holds no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(mId);
        parcel.writeString(mUrl);
        parcel.writeString(mTrack);
        parcel.writeString(mArtist);
        parcel.writeString(mAlbum);
        parcel.writeInt(mAlbumId);
        parcel.writeLong(mSize);
        parcel.writeInt(RecordingDuration);
        parcel.writeLong(mDateAdded);
        parcel.writeLong(mDateModified);

        parcel.writeInt(mPhoneIsIncoming);
        parcel.writeInt(mFavoriteStatus);
        parcel.writeString(mPhoneNumber);
        parcel.writeString(mContactName);
        parcel.writeString(mPhotoId);
        parcel.writeString(mDisplayName);
        parcel.writeInt(mListenStatus);
        parcel.writeInt(mSaveToCloudStatus);
        parcel.writeString(mCloudFolderId);
        parcel.writeString(mAudioFileNote);
        parcel.writeInt(mIsRecycle);
        parcel.writeInt(mRecorderChannel);
        parcel.writeInt(mIsEdited);
        parcel.writeInt(mIsCropEnable);

        parcel.writeString(CallUUID);
        parcel.writeString(FromNum);
        parcel.writeString(ToNum);
        parcel.writeString(RecordingUrl);
        parcel.writeString(StartTime);
        parcel.writeString(RecordingPrice);
        parcel.writeInt(playingStatue);
        parcel.writeInt(isExpand ? 1 : 0);
        parcel.writeInt(isSelected);
        parcel.writeInt(mLoadStatue);
        parcel.writeInt(mIsEnable ? 1 : 0);
    }

    /**
     * The static field the Parcelable framework looks up to rebuild Songs. newArray gives an array
     * of nulls of the requested length.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel parcel) {
            return new Song(parcel);
        }

        @Override
        public Song[] newArray(int i) {
            return new Song[i];
        }
    };

    @Override
    public String toString() {
        // Prints a subset of fields, with RecordingDuration labelled mDuration. mDelete and
        // receive appear here even though they do not survive a Parcel.
        return "Song{" +
                "mId=" + mId +
                ", mIsEdited='" + mIsEdited + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mLoadStatue='" + mLoadStatue + '\'' +
                ", playingStatue=" + playingStatue +
                ", isExpand=" + isExpand +
                ", RecordingUrl=" + RecordingUrl +
                ", mSize=" + mSize +
                ", mDuration=" + RecordingDuration +
                ", mPhoneIsIncoming=" + mPhoneIsIncoming +
                ", mFavoriteStatus=" + mFavoriteStatus +
                ", mPhoneNumber='" + mPhoneNumber + '\'' +
                ", mDisplayName='" + mDisplayName + '\'' +
                ", mDelete=" + mDelete +
                ", mListenStatus=" + mListenStatus +
                ", mSaveToCloudStatus=" + mSaveToCloudStatus +
                ", mCloudFolderId='" + mCloudFolderId + '\'' +
                ", mIsRecycle=" + mIsRecycle +
                ", mRecorderChannel=" + mRecorderChannel +
                ", CallUUID=" + CallUUID +
                ", FromNum=" + FromNum +
                ", ToNum=" + ToNum +
                ", StartTime=" + StartTime +
                ", isSelected=" + isSelected +
                ", receive=" + receive +
                '}';
    }
}
