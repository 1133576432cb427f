/*
 * Holds three integer codes, for registered, grace and none, as plain constants.
 */
package com.milelia.call.app;

public class LicenseCheck {
    public static final int GRACE = 2;
    public static final int NONE = 3;
    public static final int REGISTERED = 1;
}
