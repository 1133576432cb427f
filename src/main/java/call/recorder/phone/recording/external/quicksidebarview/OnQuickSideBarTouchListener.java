/*
 * Callback for a side letter bar: one method reports the chosen letter with its position and y,
 * and the other reports whether touching is on.
 */
package call.recorder.phone.recording.external.quicksidebarview;

public interface OnQuickSideBarTouchListener {

    public void onLetterChanged(String letter, int position, float y);
    public void onLetterTouching(boolean touching);

}
