package com.dalsatix.hicoincloud.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalsatix.hicoincloud.android";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 61011;
  public static final String VERSION_NAME = "6.11.1";
  public static final String api_url = "https://api.service.example/";
  public static final int company_id = 1002;
}
