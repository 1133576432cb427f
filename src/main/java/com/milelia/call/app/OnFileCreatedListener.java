/*
 * Single-method callback that takes a File, registered through
 * CallRecorder.addOnFileCreatedListener.
 */
package com.milelia.call.app;

import java.io.File;

public interface OnFileCreatedListener {

	void onFileCreated(File file);
}
