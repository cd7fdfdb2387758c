package com.lge.videostudio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.lge.videostudio";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "COM_COM";
  public static final int VERSION_CODE = 92001500;
  public static final String VERSION_NAME = "9.20.15";
  public static final boolean MONKEY = false;
}
