/*
 * Callbacks that the recorder reports through, registered with CallRecorder.setRecorderInterface;
 * the eight methods cover errors, telephony state and intents, phone numbers, missed calls, and
 * recording start and completion.
 */
package com.milelia.call.app;

import android.content.Intent;

import java.io.File;
import java.util.ArrayList;

public interface CallRecorderInterface {

	void onApplicationError(String result);

	void onTelephonyState(int state);

	void onTelephonyIntent(Intent intent);

	void onPhoneNumber(String phoneNumber);

	void onRecordingStarted(String mediaPath, int callType, int audioSource);

	void onRecordingError(String string);

	void onMissedCall(String phoneNumber);

	void onRecordingComplete(File file, int duration, String phoneNumber, ArrayList<String> special, int callType);

}
