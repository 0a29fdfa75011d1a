package ca.fennolio.android.amiandroid;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "ca.fennolio.android.amiandroid";
  public static final String BUILD_TYPE = "debug";
  public static final String INPLAYER_CLIENT_ID = "YOUR_INPLAYER_CLIENT_ID";
  public static final String INPLAYER_BASE_URL = "https://services.inplayer.com";
  public static final boolean INPLAYER_AUTH_ENABLED = true;
  public static final int VERSION_CODE = 74;
  public static final String VERSION_NAME = "1.1.74";
}
