/*
 * Exposes two custom permission name strings as constants, grouped in a nested permission class.
 */
package com.garsano.f88;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "com.garsano.f88.permission.C2D_MESSAGE";
    public static final String RECEIVE_ADM_MESSAGE = "com.garsano.f88.permission.RECEIVE_ADM_MESSAGE";
  }
}
