package com.milelia.call.core;

import com.milelia.call.app.AppHub;
import com.milelia.call.app.LicenseCheck;

/**
 * Licence gate of the engine's manual start and stop. It is open only for a registered licence or
 * one in its grace period; the licence check always refuses, so the gate stays closed.
 */
public final class RecorderGate {

	private RecorderGate() {
	}

	public static boolean isBlocked() {
		final int license = AppHub.license();
		return license != LicenseCheck.REGISTERED && license != LicenseCheck.GRACE;
	}
}
