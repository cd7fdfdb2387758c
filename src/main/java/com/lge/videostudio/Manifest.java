/*
 * Permission name strings; BROADCAST guards the asset install receiver registration.
 */
package com.lge.videostudio;

public final class Manifest {
  public static final class permission {
    public static final String BROADCAST = "com.lge.videostudio.permission.BROADCAST";
    public static final String permission = "com.lge.videostudio.permission";
  }
}
