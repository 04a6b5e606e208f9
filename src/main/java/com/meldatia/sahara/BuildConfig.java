package com.meldatia.sahara;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.wapolabs.gatorbowl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "TaxSlayerBowl";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "3.6";
}
