/*
 * Tracks per-user session counters through PreferencesHelper under keys of the form
 * user_session.<id>.<field>, and builds immutable snapshots of them. The current user ID is stored
 * under current_user and defaults to the anonymous placeholder; most static helpers build their
 * keys from it. incrementAndCreate starts a new session: it bumps the session number, stamps the
 * start time, adds the previous session's duration to the lifetime total and resets that duration.
 * recreate rebuilds the snapshot for the ongoing session without writing, and updateDuration
 * stores the time elapsed since the snapshot's start, which the next incrementAndCreate adds to
 * the total.
 */
package com.peltabex.android.analytics.internal.session;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.peltabex.android.analytics.session.PeltabexUserSessionInfo;
import com.peltabex.android.internal.util.PreferencesHelper;

import java.util.HashMap;
import java.util.Map;

public class UserSessionImpl
  implements UserSession
{
  private final Long mInstallTime;
  /**
   * Sum of the durations of finished sessions, excluding the session this snapshot describes.
   */
  private final Long mLifetimeSessionDuration;
  private final Integer mSessionNum;
  /**
   * Clock seconds at the session start, either taken fresh or read back from storage.
   */
  private final Long mSessionStartTs;
  private final String mUserID;
  
  private UserSessionImpl(String userID, Integer sessionNum, Long sessionStartTs, Long lifetimeSessionDuration, Long installTime)
  {
    // The anonymous placeholder ID is exposed as no user ID
    this.mUserID = "peltabex.user.id.anonymous".equals(userID) ? null : userID;
    this.mSessionNum = sessionNum;
    this.mSessionStartTs = sessionStartTs;
    this.mLifetimeSessionDuration = lifetimeSessionDuration;
    this.mInstallTime = installTime;
  }
  
  /**
   * Starts and persists a new session for the current user. Example: stored session_num 3,
   * current_session_duration 120 and past_session_time 1000 at clock 5000 give session 4 starting
   * at 5000 with lifetime 1120.
   */
  public static UserSession incrementAndCreate(Context context, Clock clock)
  {
    String userID = getCurrentUserID(context);
    long currentTime = clock.currentTimeSeconds();
    // Written only on the user's first session, so later sessions keep the original install time.
    if (!PreferencesHelper.contains(context, getUserSessionInstallTimeKey(userID))) {
      PreferencesHelper.putLong(context, getUserSessionInstallTimeKey(userID), currentTime);
    }
    long installTime = PreferencesHelper.getLong(context, getUserSessionInstallTimeKey(userID), currentTime);
    // A missing counter reads as 0, so a first session gets number 1.
    int sessionNum = 1 + PreferencesHelper.getInt(context, getUserSessionNumberKey(userID), 0);
    PreferencesHelper.putInt(context, getUserSessionNumberKey(userID), sessionNum);
    PreferencesHelper.putLong(context, getUserSessionTimestampKey(userID), currentTime);
    // The ending session's duration must be read before it is reset to 0 two lines below; swapping
    // these steps would drop it from the lifetime total.
    long lastSessionDuration = PreferencesHelper.getLong(context, getUserSessionDurationKey(userID), 0L);
    long lifetimeSessionDuration = lastSessionDuration + PreferencesHelper.getLong(context, getUserSessionLifetimeSessionTimeKey(userID), 0L);
    // Resetting to 0 keeps the next call from adding the same 120 seconds twice.
    PreferencesHelper.putLong(context, getUserSessionDurationKey(userID), 0L);
    PreferencesHelper.putLong(context, getUserSessionLifetimeSessionTimeKey(userID), lifetimeSessionDuration);
    return new UserSessionImpl(userID, sessionNum, currentTime, lifetimeSessionDuration, installTime);
  }
  
  /**
   * Rebuilds the snapshot of the ongoing session and writes nothing; a user missing any of the
   * keys checked by doesUserExist gets a fresh session instead.
   */
  public static UserSession recreate(Context context, Clock clock)
  {
    String userID = getCurrentUserID(context);
    if (!doesUserExist(context, userID)) {
      return incrementAndCreate(context, clock);
    }
    long currentTime = clock.currentTimeSeconds();
    int sessionNum = PreferencesHelper.getInt(context, getUserSessionNumberKey(userID), 1);
    long sessionStartTs = PreferencesHelper.getLong(context, getUserSessionTimestampKey(userID), currentTime);
    // This is the lifetime total saved when the current session started, so it matches what
    // incrementAndCreate returned then.
    long pastSessionDuration = PreferencesHelper.getLong(context, getUserSessionLifetimeSessionTimeKey(userID), 0L);
    long installTime = PreferencesHelper.getLong(context, getUserSessionInstallTimeKey(userID), currentTime);
    return new UserSessionImpl(userID, sessionNum, sessionStartTs, pastSessionDuration, installTime);
  }
  
  /**
   * Removes all six per-user keys but leaves current_user as it is, so clearing the current user
   * makes the next recreate start a new session numbered 1.
   */
  public static void clearUserData(Context context, String userID)
  {
    PreferencesHelper.clear(context, getUserSessionNumberKey(userID));
    PreferencesHelper.clear(context, getUserSessionTimestampKey(userID));
    PreferencesHelper.clear(context, getUserSessionLifetimeSessionTimeKey(userID));
    PreferencesHelper.clear(context, getUserSessionDurationKey(userID));
    PreferencesHelper.clear(context, getUserSessionLastKnownTimeKey(userID));
    PreferencesHelper.clear(context, getUserSessionInstallTimeKey(userID));
  }
  
  /**
   * Copies the per-user values onto another ID, overwriting the target's; source values that are
   * missing are written as 0.
   */
  public static void cloneUserData(Context context, String fromUserID, String toUserID)
  {
    int sessionNumber = PreferencesHelper.getInt(context, getUserSessionNumberKey(fromUserID), 0);
    long sessionTimestamp = PreferencesHelper.getLong(context, getUserSessionTimestampKey(fromUserID), 0L);
    long lifetimeSession = PreferencesHelper.getLong(context, getUserSessionLifetimeSessionTimeKey(fromUserID), 0L);
    long sessionDuration = PreferencesHelper.getLong(context, getUserSessionDurationKey(fromUserID), 0L);
    long sessionLastKnown = PreferencesHelper.getLong(context, getUserSessionLastKnownTimeKey(fromUserID), 0L);
    long sessionInstall = PreferencesHelper.getLong(context, getUserSessionInstallTimeKey(fromUserID), 0L);
    PreferencesHelper.putInt(context, getUserSessionNumberKey(toUserID), sessionNumber);
    PreferencesHelper.putLong(context, getUserSessionTimestampKey(toUserID), sessionTimestamp);
    PreferencesHelper.putLong(context, getUserSessionLifetimeSessionTimeKey(toUserID), lifetimeSession);
    PreferencesHelper.putLong(context, getUserSessionDurationKey(toUserID), sessionDuration);
    PreferencesHelper.putLong(context, getUserSessionLastKnownTimeKey(toUserID), sessionLastKnown);
    // Copied only when positive, so a source without an install time leaves the target's value, or
    // its absence, as it was.
    if (sessionInstall > 0L) {
      PreferencesHelper.putLong(context, getUserSessionInstallTimeKey(toUserID), sessionInstall);
    }
  }
  
  /**
   * Returns the anonymous placeholder when no current user has been stored.
   */
  @NonNull
  public static String getCurrentUserID(Context context)
  {
    return PreferencesHelper.getString(context, "current_user", "peltabex.user.id.anonymous");
  }
  
  /**
   * Yields NONE unless both the number and the start time are positive; a user with session_num 2
   * but no start timestamp gets NONE.
   */
  public static PeltabexUserSessionInfo getCurrentUserSessionInfo(Context context)
  {
    String currentUserID = getCurrentUserID(context);
    int lastKnownSessionNum = PreferencesHelper.getInt(context, getUserSessionNumberKey(currentUserID), 0);
    long lastKnownSessionStartTs = PreferencesHelper.getLong(context, getUserSessionTimestampKey(currentUserID), 0L);
    if ((lastKnownSessionNum > 0) && (lastKnownSessionStartTs > 0L)) {
      return new PeltabexUserSessionInfo(lastKnownSessionNum, lastKnownSessionStartTs);
    }
    return PeltabexUserSessionInfo.NONE;
  }
  
  /**
   * clear, clone and getUserInfo all use these key helpers, so renaming a field here orphans
   * values already stored under the old key.
   */
  private static String getUserSessionDurationKey(String userID)
  {
    return "user_session." + userID + ".current_session_duration";
  }
  
  private static String getUserSessionInstallTimeKey(String userID)
  {
    return "user_session." + userID + ".install_ts";
  }
  
  private static String getUserSessionLastKnownTimeKey(String userID)
  {
    return "user_session." + userID + ".last_known_session_time";
  }
  
  private static String getUserSessionLifetimeSessionTimeKey(String userID)
  {
    return "user_session." + userID + ".past_session_time";
  }
  
  private static String getUserSessionNumberKey(String userID)
  {
    return "user_session." + userID + ".session_num";
  }
  
  private static String getUserSessionTimestampKey(String userID)
  {
    return "user_session." + userID + ".session_start_ts";
  }
  
  /**
   * Keyed by the current user, so after setCurrentUserID this reads the new user's value.
   */
  public static long getLastKnownUserSessionTime(Context context)
  {
    String currentUserID = getCurrentUserID(context);
    return PreferencesHelper.getLong(context, getUserSessionLastKnownTimeKey(currentUserID), 0L);
  }
  
  public static void setLastKnownUserSessionTime(Context context, long ts)
  {
    String currentUserID = getCurrentUserID(context);
    PreferencesHelper.putLong(context, getUserSessionLastKnownTimeKey(currentUserID), ts);
  }
  
  /**
   * Returns the six stored values keyed by their full preference keys, with 0 for missing ones,
   * built in the initializer of an anonymous HashMap subclass that captures context and id.
   */
  public static Map<String, Object> getUserInfo(final Context context, final String id)
  {
    return new HashMap<String, Object>()
    {
      {
        put(UserSessionImpl.getUserSessionNumberKey(id), PreferencesHelper.getInt(context, UserSessionImpl.getUserSessionNumberKey(id), 0));
        put(UserSessionImpl.getUserSessionTimestampKey(id), PreferencesHelper.getLong(context, UserSessionImpl.getUserSessionTimestampKey(id), 0L));
        put(UserSessionImpl.getUserSessionLifetimeSessionTimeKey(id), PreferencesHelper.getLong(context, UserSessionImpl.getUserSessionLifetimeSessionTimeKey(id), 0L));
        put(UserSessionImpl.getUserSessionDurationKey(id), PreferencesHelper.getLong(context, UserSessionImpl.getUserSessionDurationKey(id), 0L));
        put(UserSessionImpl.getUserSessionLastKnownTimeKey(id), PreferencesHelper.getLong(context, UserSessionImpl.getUserSessionLastKnownTimeKey(id), 0L));
        put(UserSessionImpl.getUserSessionInstallTimeKey(id), PreferencesHelper.getLong(context, UserSessionImpl.getUserSessionInstallTimeKey(id), 0L));
      }
    };
  }
  
  /**
   * Counts a user as existing only when session number, start time and install time are all
   * stored; the other three keys are not checked.
   */
  public static boolean doesUserExist(Context context, @NonNull String id)
  {
    if ((PreferencesHelper.contains(context, getUserSessionNumberKey(id))) && (PreferencesHelper.contains(context, getUserSessionTimestampKey(id))) && (PreferencesHelper.contains(context, getUserSessionInstallTimeKey(id)))) {
      return true;
    }
    return false;
  }
  
  /**
   * Only switches which user the static helpers read and write; it neither creates nor copies that
   * user's data.
   */
  public static void setCurrentUserID(Context context, @NonNull String id)
  {
    PreferencesHelper.putString(context, "current_user", id);
  }
  
  @Override
  @Nullable
  public String getCurrentUserID()
  {
    return this.mUserID;
  }
  
  /**
   * Serializes the values taken at construction rather than the current stored ones.
   */
  @Override
  public JsonObject getUserSessionObject()
  {
    JsonObject session = new JsonObject();
    session.addProperty("session_start", this.mSessionStartTs);
    session.addProperty("session_num", this.mSessionNum);
    session.addProperty("past_session_time", this.mLifetimeSessionDuration);
    session.addProperty("install_ts", this.mInstallTime);
    return session;
  }
  
  @Override
  public void updateDuration(Context context, long lastKnownTime)
  {
    // The key uses the user who is current now, while the start comes from this snapshot; a start
    // of 5000 and lastKnownTime 5300 store 300.
    String userID = getCurrentUserID(context);
    PreferencesHelper.putLong(context, getUserSessionDurationKey(userID), lastKnownTime - this.mSessionStartTs);
  }
}
