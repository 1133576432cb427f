package call.recorder.phone.recording.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import call.recorder.phone.recording.db.DaoConstants.SongDBEntry;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DaoManagerTest {

    @Test
    public void storesRecordingsAndReadsThemBack() {
        DaoManager dao = DaoManager.getInstance(RuntimeEnvironment.getApplication());
        Cursor empty = dao.query(SongDBEntry.DATABASE_TABLE_SONG, null, null, null, null);
        assertFalse(empty.moveToFirst());
        empty.close();

        for (String number : new String[]{"+15550001", "+15550002"}) {
            ContentValues values = new ContentValues();
            values.put(SongDBEntry.COLUMNS_FILE_URL, "/sdcard/rec/" + number + ".wav");
            values.put(SongDBEntry.COLUMNS_PHONE_NUMBER, number);
            dao.insert(SongDBEntry.DATABASE_TABLE_SONG, null, values);
        }
        Cursor cursor = dao.query(SongDBEntry.DATABASE_TABLE_SONG, null, null, null,
                SongDBEntry.COLUMNS_PHONE_NUMBER);
        assertEquals(2, cursor.getCount());
        cursor.moveToLast();
        assertEquals("+15550002", cursor.getString(cursor.getColumnIndex(SongDBEntry.COLUMNS_PHONE_NUMBER)));
        cursor.close();
    }
}
