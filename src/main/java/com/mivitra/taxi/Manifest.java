/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.mivitra.taxi;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.acmecab.passenger.permission.C2D_MESSAGE";
  }
}
