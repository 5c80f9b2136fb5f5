package com.mivitra.taxi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.acmecab.passenger";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "acmecab";
  public static final int VERSION_CODE = 147;
  public static final String VERSION_NAME = "4.3.2";
  public static final String APP_ID = "acmecab_p";
  public static final int APP_REVISION = 20100;
  public static final String URL = "https://dispatch.taxiplatform.example:443";
  public static final String URL_LOCATION = "https://maps.taxiplatform.example:443";
  public static final int PASS_CODE = 0;
  public static final String FLEET_ID = "acmecab";
  public static final boolean HAVE_INTRO = true;
}
