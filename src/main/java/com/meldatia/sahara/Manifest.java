package com.meldatia.sahara;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Permission name scoped under this application id's prefix.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "com.wapolabs.gatorbowl.permission.C2D_MESSAGE";
  }
}
