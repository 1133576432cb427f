/*
 * Exposes one process-wide facade for call recording, and every setter and action forwards to an
 * AppHub obtained once from a Context, so the configuration lives in that hub. Callers get the
 * object through getInstance, register callbacks, set strategy, format, storage, delays and
 * notifications, and then start or stop recording. Start and stop are skipped while RecorderGate
 * reports blocked. The license check refuses to run on the main thread.
 */
package com.milelia.call.app;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.milelia.call.core.RecorderGate;
import com.milelia.call.text.StringDecoder;

import java.io.File;

public final class CallRecorder {

	/**
	 * The telephony state, call type and version values are plain published constants, and nothing
	 * in this class reads them.
	 */
	public static final int TELEPHONY_STATE_IDLE = 1;

	public static final int TELEPHONY_STATE_OFFHOOK = 2;

	public static final int TELEPHONY_STATE_RINGING = 3;

	public static final int INCOMING_CALL = 1;

	public static final int OUTGOING_CALL = 2;

	public static final int VERSION = 11;

	/**
	 * Strategy and format codes reach AppHub unchecked, so a value outside these lists is passed
	 * to the hub as it is.
	 */
	public static final int STRATEGY_DEFAULT = -1;

	public static final int STRATEGY_MICROPHONE = 1;

	public static final int STRATEGY_VOICE_CALL = 2;

	public static final int STRATEGY_MEDIA_RECORDER = 3;

	public static final int STRATEGY_NATIVE = 4;

	public static final int STRATEGY_NATIVE_MODE_2 = 5;

	public static final int FORMAT_AMR = 1;

	public static final int FORMAT_WAV = 2;

	public static final int FORMAT_AAC = 3;

	public static final int FORMAT_MP3 = 4;

	/**
	 * Assigned only inside getInstance, and every instance method reaches the hub through the
	 * static callRecorder rather than through this.
	 */
	private AppHub callRecorderInternal;

	private static CallRecorder callRecorder = null;

	/**
	 * Creates the instance and binds the hub only on the first call. Later calls return the same
	 * object and ignore their context, so the first context decides which hub is used. The
	 * instance methods need this to have run first, because they go through the static field.
	 */
	public static CallRecorder getInstance(final Context context) {
		if (null == callRecorder) {

			callRecorder = new CallRecorder();

			callRecorder.callRecorderInternal = AppHub.getInstance(context);
		}
		return callRecorder;
	}

	public final void setRecorderInterface(final CallRecorderInterface recorderInterface) {

		callRecorder.callRecorderInternal.setRecorderInterface(recorderInterface);
	}

	public final void addAudioDataListener(final OnAudioDataListener audioDataListener) {
		callRecorder.callRecorderInternal.addAudioDataListener(audioDataListener);
	}

	public final void addOnFileCreatedListener(final OnFileCreatedListener onFileCreatedListener) {
		callRecorder.callRecorderInternal.addOnFileCreatedListener(onFileCreatedListener);
	}

	public final void setRecordingStrategy(final int strategy) {

		callRecorder.callRecorderInternal.setRecordingStrategy(strategy);
	}

	public final void setDefaultNotification(final int notificationIconResId, final String statusTitle, final String statusText, final String recordingProgressTitleText) {

		callRecorder.callRecorderInternal.setDefaultNotification(notificationIconResId, statusTitle, statusText, recordingProgressTitleText);
	}

	public final void setRecordingNotification(final Context context, final int notificationIconResId, final String statusTitle, final String statusText, final String recordingProgressTitleText) {

		callRecorder.callRecorderInternal.setRecordingNotification(context, notificationIconResId, statusTitle, statusText, recordingProgressTitleText);
	}

	public final void setStorageDirectory(final File storageDirectory) {

		callRecorder.callRecorderInternal.setStorageDirectory(storageDirectory);
	}

	public final void setIncomingDelay(final int delay) {

		callRecorder.callRecorderInternal.setIncomingDelay(delay);
	}

	public final void setOutgoingDelay(final int delay) {

		callRecorder.callRecorderInternal.setOutgoingDelay(delay);
	}

	public final void setMediaFormat(final int mediaFormat) {

		callRecorder.callRecorderInternal.setMediaFormat(mediaFormat);
	}

	public final void setLoggingEnabled(final boolean fileLogging, final boolean logcat) {

		callRecorder.callRecorderInternal.setLoggingEnabled(fileLogging, logcat);
	}

	/**
	 * Does nothing, and gives no notice, while RecorderGate.isBlocked() returns true;
	 * stopRecording applies the same check.
	 */
	public final void startRecording(final Context context) {
		if (!RecorderGate.isBlocked()) {
			callRecorder.callRecorderInternal.startRecording(context);
		}
	}

	public final void stopRecording(final Context context) {
		if (!RecorderGate.isBlocked()) {
			callRecorder.callRecorderInternal.stopRecording(context);
		}
	}

	public final void setAutomaticRecording(final boolean enable) {

		callRecorder.callRecorderInternal.setAutomaticRecording(enable);
	}

	// The app passes the log file itself (FileUtil.getLogPath), not a folder.
	public final void setLoggingLocation(final File logFile) {

		// A null file returns without calling the hub.
		if (null != logFile) {
			callRecorder.callRecorderInternal.setLoggingLocation(logFile);
		}
	}

	// The minimum length in seconds ("invalid file" setting): shorter recordings are deleted.
	public final void setAutoDeleteDuration(final int seconds) {

		callRecorder.callRecorderInternal.setAutoDeleteDuration(seconds);
	}

	public final void setEnableSpeakerphone(final boolean enable) {

		callRecorder.callRecorderInternal.setEnableSpeakerphone(enable);
	}

	public final void setEnableCallRecording(final boolean enable) {
		callRecorder.callRecorderInternal.setEnableCallRecording(enable);
	}

	public final void setApiKey(final String apiKey) {
		callRecorder.callRecorderInternal.setApiKey(apiKey);
	}

	public final void addSpecialPreset(final String special) {
		// Null and empty strings both return early, so the hub never receives them.
		if (TextUtils.isEmpty(special)) {
			return;
		}
		callRecorder.callRecorderInternal.addSpecialPreset(special);
	}

	/**
	 * Throws a plain Exception when called on the main looper's thread, so it must run on a worker
	 * thread; otherwise it returns whatever integer the hub's check yields.
	 */
	public final int checkLicense(final Context context) throws Exception {
		final int license;
		if (Looper.getMainLooper() == Looper.myLooper()) {
			throw new Exception(StringDecoder.decode(
					""));
		} else {
			license = callRecorder.callRecorderInternal.checkLicense(context);
		}
		return license;
	}

}
