package call.recorder.phone.recording;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "call.recorder.phone.recording";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 129;
  public static final String VERSION_NAME = "1.2.9";
  // Field from default config.
  public static final String BuildID = "202007151429";
  // Field from default config.
  public static final boolean LOG_DEBUG = false;
}
