package call.recorder.phone.recording.view;

import android.widget.SectionIndexer;

/**
 * A SectionIndexer over sections laid out one after another: section i starts at the sum of the
 * item counts of the sections before it.
 */
public class SectionedSectionIndexer implements SectionIndexer {

    private final SimpleSection[] mSections;
    private final int[] mSectionStarts;
    private final int mItemsCount;

    public SectionedSectionIndexer(SimpleSection[] sections) {
        mSections = sections;
        mSectionStarts = new int[sections.length];
        int count = 0;
        for (int i = 0; i < sections.length; i++) {
            mSectionStarts[i] = count;
            count += sections[i].getItemsCount();
        }
        mItemsCount = count;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    /**
     * Clamped: a section before the first gives 0, one past the last gives the item count.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionIndex < 0 || mSections.length == 0) {
            return 0;
        }
        if (sectionIndex >= mSections.length) {
            return mItemsCount;
        }
        return mSectionStarts[sectionIndex];
    }

    /**
     * Returns -1 for a position outside the items.
     */
    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= mItemsCount) {
            return -1;
        }
        int section = 0;
        while (section + 1 < mSections.length && mSectionStarts[section + 1] <= position) {
            section++;
        }
        return section;
    }

    public abstract static class SimpleSection {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public abstract int getItemsCount();

        public abstract Object getItem(int posInSection);
    }
}
