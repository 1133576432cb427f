package call.recorder.phone.recording.view;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchablePinnedHeaderListViewAdapterTest {

    private static final String[] NAMES = {"", "Adam", "alice", "Bob", "Carl", "Cleo"};

    @Test
    public void alphabetSectionsMapToListPositions() {
        StringArrayAlphabetIndexer indexer = new StringArrayAlphabetIndexer(NAMES, true);
        Object[] sections = indexer.getSections();
        assertEquals(4, sections.length);
        assertEquals("A", ((StringArrayAlphabetIndexer.AlphaBetSection) sections[1]).getName());
        assertEquals(1, indexer.getPositionForSection(1));
        assertEquals(4, indexer.getPositionForSection(3));
        assertEquals(6, indexer.getPositionForSection(4));
        assertEquals(0, indexer.getSectionForPosition(0));
        assertEquals(1, indexer.getSectionForPosition(2));
        assertEquals(3, indexer.getSectionForPosition(5));
        assertEquals(-1, indexer.getSectionForPosition(6));
    }

    @Test
    public void filterKeepsMatchesAndHidesHeadersUntilCleared() throws Exception {
        NameAdapter adapter = new NameAdapter();
        filter(adapter, "c");
        assertEquals(Arrays.asList("alice", "Carl", "Cleo"), adapter.shown());
        assertFalse(adapter.mShowSectionHeaders);

        filter(adapter, "");
        assertEquals(NAMES.length, adapter.getCount());
        assertTrue(adapter.mShowSectionHeaders);
    }

    private static void filter(NameAdapter adapter, String constraint) throws InterruptedException {
        final boolean[] done = {false};
        adapter.getFilter().filter(constraint, count -> done[0] = true);
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done[0]);
    }

    private static class NameAdapter extends SearchablePinnedHeaderListViewAdapter<String> {
        private final ArrayList<String> mNames = new ArrayList<>(Arrays.asList(NAMES));

        NameAdapter() {
            setSectionIndexer(new StringArrayAlphabetIndexer(NAMES, true));
        }

        ArrayList<String> shown() {
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < getCount(); i++) {
                list.add(getItem(i));
            }
            return list;
        }

        @Override
        public CharSequence getSectionTitle(int sectionIndex) {
            return ((StringArrayAlphabetIndexer.AlphaBetSection) getSections()[sectionIndex]).getName();
        }

        @Override
        public boolean doFilter(String item, CharSequence constraint) {
            return item.toLowerCase().contains(constraint.toString().toLowerCase());
        }

        @Override
        public ArrayList<String> getOriginalList() {
            return mNames;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }
}
