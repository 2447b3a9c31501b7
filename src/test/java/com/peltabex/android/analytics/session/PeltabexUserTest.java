/*
 * Exercises the public PeltabexUser calls end to end against the analytics extension registered in
 * the app's meta-data. Each test builds a fresh PeltabexContext, so the extension is created on
 * its first use within that test. The last test removes the registration to check that every call
 * logs and returns a default instead.
 */
package com.peltabex.android.analytics.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import com.peltabex.android.PeltabexContext;
import com.peltabex.android.analytics.internal.session.UserSessionImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PeltabexUserTest
{
  private PeltabexContext peltabex;
  
  @Before
  public void setUp()
  {
    this.peltabex = new PeltabexContext(RuntimeEnvironment.getApplication());
  }
  
  @Test
  public void newUserStartsAtOneAndSwitchingBackResumes()
  {
    PeltabexUser.setUserID(this.peltabex, "alice", false);
    // Alice has no stored data, so her first session starts at number 1.
    assertEquals(1, PeltabexUser.getCurrentUserSessionInfo(this.peltabex).getSessionNumber());
    long aliceStart = PeltabexUser.getCurrentUserSessionInfo(this.peltabex).getSessionStart();
    PeltabexUser.setUserID(this.peltabex, "bob", false);
    assertEquals("bob", PeltabexUser.getCurrentUserID(this.peltabex));
    PeltabexUser.setUserID(this.peltabex, "alice", false);
    assertEquals(1, PeltabexUser.getCurrentUserSessionInfo(this.peltabex).getSessionNumber());
    // Switching back recreates from alice's stored data, so neither the number nor the start
    // changes.
    assertEquals(aliceStart, PeltabexUser.getCurrentUserSessionInfo(this.peltabex).getSessionStart());
  }
  
  @Test
  public void preservedUserCarriesOnThePreviousSession()
  {
    // Creating the extension counts one start; with the explicit start at time 100, that makes the
    // number 2 expected below.
    PeltabexUser.getCurrentUserID(this.peltabex);
    UserSessionImpl.incrementAndCreate(this.peltabex, () -> 100L);
    Map<String, Object> anonymous = UserSessionImpl.getUserInfo(this.peltabex, "peltabex.user.id.anonymous");
    // With preserve set, the anonymous user's data is cloned to carol before the switch, so carol
    // resumes number 2, start 100 and the same install time.
    PeltabexUser.setUserID(this.peltabex, "carol", true);
    PeltabexUserSessionInfo info = PeltabexUser.getCurrentUserSessionInfo(this.peltabex);
    assertEquals(2, info.getSessionNumber());
    assertEquals(100L, info.getSessionStart());
    assertEquals(anonymous.get("user_session.peltabex.user.id.anonymous.install_ts"), UserSessionImpl.getUserInfo(this.peltabex, "carol").get("user_session.carol.install_ts"));
  }
  
  @Test
  public void clearUserIDGoesBackToTheAnonymousUser()
  {
    PeltabexUser.setUserID(this.peltabex, "dave", false);
    PeltabexUser.clearUserID(this.peltabex);
    // The anonymous ID is reported as null, not as its stored string.
    assertNull(PeltabexUser.getCurrentUserID(this.peltabex));
  }
  
  @Test
  public void deleteUserRemovesItsDataAndEmptyIDsAreRejected()
  {
    PeltabexUser.setUserID(this.peltabex, "erin", false);
    PeltabexUser.deleteUser(this.peltabex, "erin");
    assertFalse(UserSessionImpl.doesUserExist(this.peltabex, "erin"));
    for (Object value : UserSessionImpl.getUserInfo(this.peltabex, "erin").values()) {
      assertEquals(0L, ((Number)value).longValue());
    }
    // Null and empty IDs both fail the same check before any storage is touched.
    assertThrows(IllegalArgumentException.class, () -> PeltabexUser.deleteUser(this.peltabex, ""));
    assertThrows(IllegalArgumentException.class, () -> PeltabexUser.setUserID(this.peltabex, null, false));
  }
  
  @Test
  public void currentUserAndSessionAreReportedUntilTheUserIsDeleted()
  {
    long before = System.currentTimeMillis() / 1000L;
    PeltabexUser.setUserID(this.peltabex, "frank", false);
    assertEquals("frank", PeltabexUser.getCurrentUserID(this.peltabex));
    PeltabexUserSessionInfo info = PeltabexUser.getCurrentUserSessionInfo(this.peltabex);
    assertEquals(1, info.getSessionNumber());
    // The start comes from the system clock, so it may differ by one second from the time read
    // before.
    assertEquals(before, info.getSessionStart(), 1);
    PeltabexUser.deleteUser(this.peltabex, "frank");
    // Session info is read from storage, so once the current user is deleted the shared NONE
    // instance comes back.
    assertSame(PeltabexUserSessionInfo.NONE, PeltabexUser.getCurrentUserSessionInfo(this.peltabex));
  }
  
  @Test
  public void unregisteredExtensionLogsAndReturnsNothing()
  {
    // This must happen before the first lookup: getPeltabexExtension then finds no class name and
    // returns null, whereas a cached extension would still be returned.
    shadowOf(this.peltabex.getPackageManager()).getInternalMutablePackageInfo(this.peltabex.getPackageName()).applicationInfo.metaData.remove("com.peltabex.extension.analytics");
    PeltabexUser.setUserID(this.peltabex, "gina", false);
    PeltabexUser.clearUserID(this.peltabex);
    PeltabexUser.deleteUser(this.peltabex, "gina");
    assertNull(PeltabexUser.getCurrentUserID(this.peltabex));
    assertSame(PeltabexUserSessionInfo.NONE, PeltabexUser.getCurrentUserSessionInfo(this.peltabex));
    // Each of the five calls above logs the same message once under the tag Peltabex.
    assertEquals(5, ShadowLog.getLogsForTag("Peltabex").size());
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Peltabex")) {
      assertEquals("com.peltabex.extension.analytics must be registered in your Android Manifest", item.msg);
    }
  }
}
