package com.zendevia.player.pager.livestreamplayer;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "com.zendevia.player.pager.livestreamplayer";

  public static final String BUILD_TYPE = "release";

  public static final String LIVESTREAM_SDK_VERSION = "6.27.2";

  public static final String PHOENIX_LIBRARY_VERSION = "1.3.1.1";
}
