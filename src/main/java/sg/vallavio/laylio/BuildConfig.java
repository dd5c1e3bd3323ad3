package sg.vallavio.laylio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "net.amp.lite";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "litefm";
  public static final int VERSION_CODE = 2018122801;
  public static final String VERSION_NAME = "3.0.14";
}
