package call.recorder.phone.recording.view.stickylistheaders;

/**
 * The served se.emilsjolander:stickylistheaders adapter interface under the app's package name.
 */
public interface StickyListHeadersAdapter extends se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {
}
