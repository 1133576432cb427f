/*
 * Receives raw audio byte buffers between a start callback and a stop callback; it is added
 * through CallRecorder.addAudioDataListener.
 */
package com.milelia.call.app;

public interface OnAudioDataListener {

	void onAudioDataStarted();

	void onAudioData(byte[] buffer, int size);

	void onAudioDataStopped();
}
