/*
 * Defines table names, column names and CREATE TABLE statements for three tables in the database
 * named SongDB: a Song table, an excluded-contacts table and a special-contacts table. Each entry
 * class implements BaseColumns, so _ID is the INTEGER PRIMARY KEY AUTOINCREMENT column in every
 * table. The CREATE strings are assembled from the entry constants, so renaming a constant changes
 * the generated SQL with it. The name and version values are repeated in each entry class and
 * again in the private DB_NAME and DB_VERSION.
 */
package call.recorder.phone.recording.db;

import android.provider.BaseColumns;

public class DaoConstants {


    /**
     * Song table columns
     */
    public static class SongDBEntry implements BaseColumns {
        public static final String DATABASE_TABLE_SONG = "Song";
        /**
         * song_id is a TEXT column kept apart from the numeric _ID primary key of this table.
         */
        public static final String COLUMNS_SONG_ID = "song_id";
        public static final String COLUMNS_FILE_URL = "file_url";
        /**
         * duration, size, date_added and date_modified are INTEGER columns, so they compare
         * numerically in queries.
         */
        public static final String COLUMNS_DURATION = "duration";
        public static final String COLUMNS_TRACK = "track";
        public static final String COLUMNS_SIZE = "size";
        public static final String COLUMNS_DATE_ADDED = "date_added";
        public static final String COLUMNS_DATE_MODIFIED = "date_modified";
        public static final String COLUMNS_PHONE_NUMBER = "phone_number";
        public static final String COLUMNS_CONTACT_NAME = "contact_name";
        public static final String COLUMNS_CONTACT_PHOTO_ID = "contact_photo_id";
        public static final String COLUMNS_DISPLAY_NAME = "display_name";
        /**
         * listen_status, phone_is_incoming, favorite_status, save_to_cloud_status, is_recycle and
         * recorder_channel are all INTEGER columns.
         */
        public static final String COLUMNS_LISTEN_STATUS = "listen_status";
        public static final String COLUMNS_PHONE_IS_INCOMING = "phone_is_incoming";
        public static final String COLUMNS_FAVORITE_STATUS = "favorite_status";
        public static final String COLUMNS_SAVE_TO_CLOUD_STATUS = "save_to_cloud_status";
        public static final String COLUMNS_CLOUD_FOLDER_ID = "cloud_folder_id";
        public static final String COLUMNS_FILE_NOTE = "file_note";
        public static final String COLUMNS_IS_AT_RECYCLE_BIN = "is_recycle";
        public static final String COLUMNS_RECORDER_CHANNEL = "recorder_channel";
        /**
         * The three reserve_data names recur in the excluded and special tables; each table holds
         * its own copy, so there is no clash.
         */
        public static final String COLUMNS_RESERVE_DATA1 = "reserve_data1";
        public static final String COLUMNS_RESERVE_DATA2 = "reserve_data2";
        public static final String COLUMNS_RESERVE_DATA3 = "reserve_data3";




        public static final String COLUMNS_IS_EDITED = "is_edited";
        public static final String COLUMNS_IS_CROP_ENABLE = "is_crop_enable";
        public static final String COLUMNS_CALL_UUID = "rec_uuid";
        public static final String COLUMNS_REC_URL = "rec_url";
        public static final String COLUMNS_LOAD_STATUE = "online_file_statue";
        public static final String COLUMNS_RECORDING_PRICE = "crp_recording_price";


        public static final String COLUMNS_FROM_NUM = "from_num";
        public static final String COLUMNS_TO_NUM = "to_num";
        /**
         * start_time is TEXT, unlike date_added and date_modified, so sorting or comparing it
         * follows string order, not numeric order.
         */
        public static final String COLUMNS_START_TIME = "start_time";



        /**
         * Each entry class and the private constants hold their own name and version values, so
         * changing one does not change the others.
         */
        public static final String DATABASE_NAME = "SongDB";
        public static final int DATABASE_VERSION = 3;
    }




    /**
     * The statement is built by concatenation, so every column fragment must end in a comma except
     * the last one, recording_price. With AUTOINCREMENT, SQLite does not reuse a deleted row's
     * _ID.
     */
    public static final String CREATE_SONG_TABLE =
            "CREATE TABLE " + SongDBEntry.DATABASE_TABLE_SONG + " (" +
                    SongDBEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    SongDBEntry.COLUMNS_SONG_ID + " TEXT," +
                    SongDBEntry.COLUMNS_FILE_URL + " TEXT," +
                    SongDBEntry.COLUMNS_DURATION + " INTEGER," +
                    SongDBEntry.COLUMNS_TRACK + " TEXT," +
                    SongDBEntry.COLUMNS_SIZE + " INTEGER," +
                    SongDBEntry.COLUMNS_DATE_ADDED + " INTEGER," +
                    SongDBEntry.COLUMNS_DATE_MODIFIED + " INTEGER," +
                    SongDBEntry.COLUMNS_PHONE_NUMBER + " TEXT," +
                    SongDBEntry.COLUMNS_CONTACT_NAME + " TEXT," +
                    SongDBEntry.COLUMNS_CONTACT_PHOTO_ID + " TEXT," +
                    SongDBEntry.COLUMNS_DISPLAY_NAME + " TEXT," +
                    SongDBEntry.COLUMNS_LISTEN_STATUS + " INTEGER," +
                    SongDBEntry.COLUMNS_PHONE_IS_INCOMING + " INTEGER," +
                    SongDBEntry.COLUMNS_FAVORITE_STATUS + " INTEGER," +
                    SongDBEntry.COLUMNS_SAVE_TO_CLOUD_STATUS + " INTEGER," +
                    SongDBEntry.COLUMNS_CLOUD_FOLDER_ID + " TEXT," +
                    SongDBEntry.COLUMNS_FILE_NOTE + " TEXT," +
                    SongDBEntry.COLUMNS_IS_AT_RECYCLE_BIN + " INTEGER," +
                    SongDBEntry.COLUMNS_RECORDER_CHANNEL + " INTEGER," +
                    SongDBEntry.COLUMNS_RESERVE_DATA1 + " TEXT," +
                    SongDBEntry.COLUMNS_RESERVE_DATA2 + " TEXT," +


                    SongDBEntry.COLUMNS_RESERVE_DATA3 + " TEXT, " +
                    SongDBEntry.COLUMNS_IS_EDITED + " INTEGER, " +
                    SongDBEntry.COLUMNS_IS_CROP_ENABLE + " INTEGER, " +
                    SongDBEntry.COLUMNS_CALL_UUID + " TEXT, " +
                    SongDBEntry.COLUMNS_REC_URL + " TEXT, " +
                    SongDBEntry.COLUMNS_FROM_NUM + " TEXT, " +
                    SongDBEntry.COLUMNS_TO_NUM + " TEXT, " +
                    SongDBEntry.COLUMNS_START_TIME + " TEXT, " +

                    SongDBEntry.COLUMNS_LOAD_STATUE + " TEXT, " +
                    SongDBEntry.COLUMNS_RECORDING_PRICE + " TEXT " +

                    ");";




    /**
     * exclude contact table columns
     */
    public static class ExcludedDBEntry implements BaseColumns {
        /**
         * Code should read and write this table's phone number through
         * COLUMNS_EXCLUDED_CONTACT_PHONENUMBER, since the stored column name is contact_phont.
         */
        public static final String DATABASE_TABLE_EXCLUDED = "Exclude_contacts";
        public static final String COLUMNS_EXCLUDED_CONTACT_NAME = "contact_name";
        public static final String COLUMNS_EXCLUDED_CONTACT_PHONENUMBER = "contact_phont";
        public static final String COLUMNS_EXCLUDED_CONTACT_RESERVE_DATA1 = "reserve_data1";
        public static final String COLUMNS_EXCLUDED_CONTACT_RESERVE_DATA2 = "reserve_data2";
        public static final String COLUMNS_EXCLUDED_CONTACT_RESERVE_DATA3 = "reserve_data3";

        public static final String DATABASE_NAME = "SongDB";
        public static final int DATABASE_VERSION = 3;

    }



    /**
     * The table has six columns: the _ID key, name, phone and three reserve TEXT columns. There is
     * no UNIQUE constraint, so inserting the same number twice creates two rows.
     */
    public static final String CREATE_EXCLUDED_CONTACTS_TABLE =
            "CREATE TABLE " + ExcludedDBEntry.DATABASE_TABLE_EXCLUDED + " (" +
                    ExcludedDBEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    ExcludedDBEntry.COLUMNS_EXCLUDED_CONTACT_NAME + " TEXT," +
                    ExcludedDBEntry.COLUMNS_EXCLUDED_CONTACT_PHONENUMBER + " TEXT," +
                    ExcludedDBEntry.COLUMNS_EXCLUDED_CONTACT_RESERVE_DATA1 + " TEXT," +
                    ExcludedDBEntry.COLUMNS_EXCLUDED_CONTACT_RESERVE_DATA2 + " TEXT," +
                    ExcludedDBEntry.COLUMNS_EXCLUDED_CONTACT_RESERVE_DATA3 + " TEXT" +
                    " );";




    /**
     * special contact table columns
     */
    public static class SpecialDBEntry implements BaseColumns {
        /**
         * The layout matches the excluded table, except that its phone column is named
         * contact_phone.
         */
        public static final String DATABASE_TABLE_SPECIAL = "Special_contacts";
        public static final String COLUMNS_SPECIAL_CONTACT_NAME = "contact_name";
        public static final String COLUMNS_SPECIAL_CONTACT_PHONENUMBER = "contact_phone";
        public static final String COLUMNS_SPECIAL_CONTACT_RESERVE_DATA1 = "reserve_data1";
        public static final String COLUMNS_SPECIAL_CONTACT_RESERVE_DATA2 = "reserve_data2";
        public static final String COLUMNS_SPECIAL_CONTACT_RESERVE_DATA3 = "reserve_data3";

        public static final String DATABASE_NAME = "SongDB";
        public static final int DATABASE_VERSION = 3;

    }



    /**
     * Same column order as the excluded table, with the same rule on commas between fragments and
     * no uniqueness constraint on the phone column.
     */
    public static final String CREATE_SPECIAL_CONTACTS_TABLE =
            "CREATE TABLE " + SpecialDBEntry.DATABASE_TABLE_SPECIAL + " (" +
                    SpecialDBEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    SpecialDBEntry.COLUMNS_SPECIAL_CONTACT_NAME + " TEXT," +
                    SpecialDBEntry.COLUMNS_SPECIAL_CONTACT_PHONENUMBER + " TEXT," +
                    SpecialDBEntry.COLUMNS_SPECIAL_CONTACT_RESERVE_DATA1 + " TEXT," +
                    SpecialDBEntry.COLUMNS_SPECIAL_CONTACT_RESERVE_DATA2 + " TEXT," +
                    SpecialDBEntry.COLUMNS_SPECIAL_CONTACT_RESERVE_DATA3 + " TEXT" +

                    " );";





    /**
     * Private copies of the database name and version, with the same values as the entry classes.
     */
    private static final String DB_NAME = "SongDB";
    private static final int DB_VERSION = 3;



}
