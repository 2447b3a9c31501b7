/*
 * Provides static user identity operations, each looking up the analytics extension by its
 * registered name and forwarding the call to that extension's API. When no extension is found,
 * each logs an error saying it must be registered in the manifest and returns without acting. The
 * getters then return null or PeltabexUserSessionInfo.NONE.
 */
package com.peltabex.android.analytics.session;

import android.support.annotation.Nullable;

import com.peltabex.android.PeltabexAnalyticsExtension;
import com.peltabex.android.PeltabexContext;

public class PeltabexUser
{
  public static void clearUserID(PeltabexContext peltabex)
    throws IllegalStateException
  {
    // The cast assumes that anything registered under this name is the analytics extension; an
    // object of another type throws ClassCastException here.
    PeltabexAnalyticsExtension extension = (PeltabexAnalyticsExtension)peltabex.getPeltabexExtension("com.peltabex.extension.analytics");
    if (extension != null)
    {
      extension.getApi().clearUserID();
      return;
    }
    peltabex.getLogger().e("Peltabex", "com.peltabex.extension.analytics must be registered in your Android Manifest");
  }
  
  public static void deleteUser(PeltabexContext peltabex, String id)
    throws IllegalStateException, IllegalArgumentException
  {
    PeltabexAnalyticsExtension extension = (PeltabexAnalyticsExtension)peltabex.getPeltabexExtension("com.peltabex.extension.analytics");
    if (extension != null)
    {
      extension.getApi().deleteUser(id);
      return;
    }
    peltabex.getLogger().e("Peltabex", "com.peltabex.extension.analytics must be registered in your Android Manifest");
  }
  
  /**
   * Null means either that the extension is missing or that its API returned null.
   */
  @Nullable
  public static String getCurrentUserID(PeltabexContext peltabex)
  {
    PeltabexAnalyticsExtension extension = (PeltabexAnalyticsExtension)peltabex.getPeltabexExtension("com.peltabex.extension.analytics");
    if (extension != null) {
      return extension.getApi().getCurrentUserID();
    }
    peltabex.getLogger().e("Peltabex", "com.peltabex.extension.analytics must be registered in your Android Manifest");
    return null;
  }
  
  public static PeltabexUserSessionInfo getCurrentUserSessionInfo(PeltabexContext peltabex)
  {
    PeltabexAnalyticsExtension extension = (PeltabexAnalyticsExtension)peltabex.getPeltabexExtension("com.peltabex.extension.analytics");
    if (extension != null) {
      return extension.getApi().getCurrentUserSessionInfo();
    }
    peltabex.getLogger().e("Peltabex", "com.peltabex.extension.analytics must be registered in your Android Manifest");
    return PeltabexUserSessionInfo.NONE;
  }
  
  /**
   * preserve is passed through unchanged, and its effect is decided by the extension's API.
   */
  public static void setUserID(PeltabexContext peltabex, String id, boolean preserve)
    throws IllegalStateException, IllegalArgumentException
  {
    PeltabexAnalyticsExtension extension = (PeltabexAnalyticsExtension)peltabex.getPeltabexExtension("com.peltabex.extension.analytics");
    if (extension != null)
    {
      extension.getApi().setUserID(id, preserve);
      return;
    }
    peltabex.getLogger().e("Peltabex", "com.peltabex.extension.analytics must be registered in your Android Manifest");
  }
}
