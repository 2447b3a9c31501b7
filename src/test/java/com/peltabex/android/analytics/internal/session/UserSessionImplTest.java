/*
 * Checks the stored session rules of UserSessionImpl on a Robolectric application, with time
 * supplied by a Clock that reads the mutable field now. startAt sets that time and begins a
 * session for the stored current user, so each call counts one start; recreate resumes without
 * counting one. The expected JSON strings pin both the values and the key order.
 */
package com.peltabex.android.analytics.internal.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltabex.android.PeltabexContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserSessionImplTest
{
  private PeltabexContext peltabex;
  private long now;
  private final Clock clock = () -> this.now;
  
  @Before
  public void setUp()
  {
    this.peltabex = new PeltabexContext(RuntimeEnvironment.getApplication());
  }
  
  private UserSession startAt(long time)
  {
    this.now = time;
    return UserSessionImpl.incrementAndCreate(this.peltabex, this.clock);
  }
  
  @Test
  public void startRaisesTheSessionNumberAndKeepsTheFirstInstallTime()
  {
    assertEquals("{\"session_start\":100,\"session_num\":1,\"past_session_time\":0,\"install_ts\":100}", startAt(100L).getUserSessionObject().toString());
    // The second start raises session_num to 2 but keeps install_ts at the first start, 100;
    // past_session_time stays 0 because no duration was recorded.
    assertEquals("{\"session_start\":200,\"session_num\":2,\"past_session_time\":0,\"install_ts\":100}", startAt(200L).getUserSessionObject().toString());
  }
  
  @Test
  public void recreateResumesAStoredSessionAndStartsOneForAnUnknownUser()
  {
    startAt(100L);
    this.now = 500L;
    // recreate at time 500 keeps the stored start 100 and number 1. Bob has no stored data, so his
    // session starts at 500 with number 1 and install time 500.
    assertEquals("{\"session_start\":100,\"session_num\":1,\"past_session_time\":0,\"install_ts\":100}", UserSessionImpl.recreate(this.peltabex, this.clock).getUserSessionObject().toString());
    UserSessionImpl.setCurrentUserID(this.peltabex, "bob");
    UserSession bob = UserSessionImpl.recreate(this.peltabex, this.clock);
    assertEquals("bob", bob.getCurrentUserID());
    assertEquals("{\"session_start\":500,\"session_num\":1,\"past_session_time\":0,\"install_ts\":500}", bob.getUserSessionObject().toString());
  }
  
  @Test
  public void recordedDurationsAddUpIntoTheLifetimeAtEachStart()
  {
    UserSessionImpl.setCurrentUserID(this.peltabex, "carol");
    startAt(100L).updateDuration(this.peltabex, 130L);
    // The recorded duration is the last known time minus the session start: 130 - 100 = 30.
    assertEquals(30L, UserSessionImpl.getUserInfo(this.peltabex, "carol").get("user_session.carol.current_session_duration"));
    startAt(200L).updateDuration(this.peltabex, 220L);
    // Each start folds the recorded duration into past_session_time: 30 at the start at 200, then
    // 220 - 200 = 20 at the start at 300, giving 50.
    assertEquals(50L, startAt(300L).getUserSessionObject().get("past_session_time").getAsLong());
    assertEquals(0L, UserSessionImpl.getUserInfo(this.peltabex, "carol").get("user_session.carol.current_session_duration"));
  }
  
  @Test
  public void lastKnownSessionTimeBelongsToTheCurrentUser()
  {
    UserSessionImpl.setLastKnownUserSessionTime(this.peltabex, 42L);
    assertEquals(42L, UserSessionImpl.getLastKnownUserSessionTime(this.peltabex));
    UserSessionImpl.setCurrentUserID(this.peltabex, "dave");
    // The last known time is kept per user, so switching to dave, who has none, reads 0.
    assertEquals(0L, UserSessionImpl.getLastKnownUserSessionTime(this.peltabex));
  }
  
  @Test
  public void userInfoReportsMissingKeysAsZeroAndExistenceNeedsAnInstallTime()
  {
    Map<String, Object> info = UserSessionImpl.getUserInfo(this.peltabex, "erin");
    // An unknown user still yields all six keys, each reported as 0.
    assertEquals(6, info.size());
    for (Object value : info.values()) {
      assertEquals(0L, ((Number)value).longValue());
    }
    assertFalse(UserSessionImpl.doesUserExist(this.peltabex, "erin"));
    // The clone writes a session number and start but no install time for a source without one.
    UserSessionImpl.cloneUserData(this.peltabex, "nobody", "erin");
    assertFalse(UserSessionImpl.doesUserExist(this.peltabex, "erin"));
    UserSessionImpl.setCurrentUserID(this.peltabex, "erin");
    startAt(100L);
    // Only a start writes an install time, so erin exists after it.
    assertTrue(UserSessionImpl.doesUserExist(this.peltabex, "erin"));
  }
}
