/*
 * Keeps the analytics session of the library's current user and lets callers switch, clear or
 * delete users through its Api. Construction starts a new session for the stored current user.
 * Every change of user writes the new ID and then replaces the held session by recreating it from
 * stored data. The inner Api reads and replaces the outer session field, so all its methods share
 * one session per extension.
 */
package com.peltabex.android;

import android.support.annotation.Nullable;

import com.peltabex.android.analytics.internal.session.Clock;
import com.peltabex.android.analytics.internal.session.UserSession;
import com.peltabex.android.analytics.internal.session.UserSessionImpl;
import com.peltabex.android.analytics.session.PeltabexUserSessionInfo;

/**
 * Registered as "com.peltabex.extension.analytics". Starts a session for the stored current user
 * when created and keeps it.
 */
public class PeltabexAnalyticsExtension
  extends PeltabexExtension
{
  private final Api mApi = new Api();
  private UserSession mUserSession;
  
  public PeltabexAnalyticsExtension(PeltabexContext peltabex)
  {
    super(peltabex);
    // Each construction counts as a new start, so the stored session number rises by one every
    // time an extension is created.
    this.mUserSession = UserSessionImpl.incrementAndCreate(peltabex, Clock.SYSTEM);
  }
  
  public Api getApi()
  {
    return this.mApi;
  }
  
  private static void requireUserID(String id)
  {
    if ((id == null) || (id.isEmpty())) {
      throw new IllegalArgumentException("The user ID must not be null or empty");
    }
  }
  
  public class Api
  {
    public void setUserID(String id, boolean preserve)
      throws IllegalStateException, IllegalArgumentException
    {
      // Runs first, so a null or empty ID fails before any stored data changes; a blank ID of
      // spaces is accepted.
      requireUserID(id);
      if (preserve) {
        // The clone must come before the switch below, because its source is read as the
        // still-current user ID.
        UserSessionImpl.cloneUserData(mPeltabex, UserSessionImpl.getCurrentUserID(mPeltabex), id);
      }
      UserSessionImpl.setCurrentUserID(mPeltabex, id);
      // Recreating after the switch resumes the new user's stored session, or starts one for an
      // unknown user.
      mUserSession = UserSessionImpl.recreate(mPeltabex, Clock.SYSTEM);
    }
    
    public void clearUserID()
      throws IllegalStateException
    {
      UserSessionImpl.setCurrentUserID(mPeltabex, "peltabex.user.id.anonymous");
      mUserSession = UserSessionImpl.recreate(mPeltabex, Clock.SYSTEM);
    }
    
    public void deleteUser(String id)
      throws IllegalStateException, IllegalArgumentException
    {
      requireUserID(id);
      // Only stored data is removed; mUserSession is kept even when id is the current user.
      UserSessionImpl.clearUserData(mPeltabex, id);
    }
    
    @Nullable
    public String getCurrentUserID()
    {
      return mUserSession.getCurrentUserID();
    }
    
    public PeltabexUserSessionInfo getCurrentUserSessionInfo()
    {
      // Read from storage on every call rather than from mUserSession, so after the current user
      // is deleted the tests expect NONE.
      return UserSessionImpl.getCurrentUserSessionInfo(mPeltabex);
    }
  }
}
