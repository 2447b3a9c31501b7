/*
 * Immutable pair of a session number and its start time, reported for the current user.
 */
package com.peltabex.android.analytics.session;

public class PeltabexUserSessionInfo
{
  /**
   * Stands for a user with no recorded session.
   */
  public static final PeltabexUserSessionInfo NONE = new PeltabexUserSessionInfo(0, 0L);
  
  private final int mSessionNumber;
  private final long mSessionStart;
  
  public PeltabexUserSessionInfo(int sessionNumber, long sessionStart)
  {
    this.mSessionNumber = sessionNumber;
    this.mSessionStart = sessionStart;
  }
  
  public int getSessionNumber()
  {
    return this.mSessionNumber;
  }
  
  /**
   * Seconds since the epoch.
   */
  public long getSessionStart()
  {
    return this.mSessionStart;
  }
}
