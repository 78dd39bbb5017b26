package com.pellevik;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.monte.video.maker.voice.changer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "comMonteVideoMakerVoiceChanger";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.4";
}
