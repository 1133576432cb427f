/*
 * Builds alphabet sections for a section indexer from a string array. Items are bucketed by first
 * character, optionally uppercased with the default locale, and empty or null items go under a
 * single-space key. Buckets are ordered by the sorted key set, so " " comes before the letters,
 * and each bucket becomes an AlphaBetSection passed to the superclass.
 */
package call.recorder.phone.recording.view;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class StringArrayAlphabetIndexer extends SectionedSectionIndexer {

    public StringArrayAlphabetIndexer(String[] items, boolean ignoreCase) {
        super(createSectionsFromStrings(items, ignoreCase));
    }

    private static SimpleSection[] createSectionsFromStrings(String[] items, boolean ignoreCase) {
        Map<String, ArrayList<String>> itemsByKey = new HashMap<String, ArrayList<String>>();
        ArrayList<String> list;
        String key;
        // The TreeSet sorts and de-duplicates keys, e.g. "banana", "Apple", "avocado" with
        // ignoreCase give section A (Apple, avocado) then B; items keep their array order within a
        // section.
        Set<String> keyList = new TreeSet<String>();
        for (String item : items) {
            if (TextUtils.isEmpty(item)) {
                key = " ";
            } else if (ignoreCase) {
                key = item.substring(0, 1).toUpperCase(Locale.getDefault());
            } else {
                key = item.substring(0, 1);
            }
            list = itemsByKey.get(key);
            if (list == null) {
                list = new ArrayList<String>();
                itemsByKey.put(key, list);
            }
            list.add(item);
            keyList.add(key);
        }
        SimpleSection[] sections = new SimpleSection[keyList.size()];
        int i = 0;
        for (String itemKey : keyList) {
            list = itemsByKey.get(itemKey);
            AlphaBetSection sunSection = new AlphaBetSection(list);
            sunSection.setName(itemKey);
            sections[i] = sunSection;
            i++;
        }
        return sections;
    }

    /**
     * Section backed directly by its bucket list, so the count and item lookups read that list.
     */
    public static class AlphaBetSection extends SimpleSection {
        private ArrayList<String> items;

        private AlphaBetSection(ArrayList<String> items) {
            this.items = items;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

    }
}
