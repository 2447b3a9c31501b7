/*
 * Exposes one user's session as its user ID and a JSON object, and records the session's duration.
 */
package com.peltabex.android.analytics.internal.session;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

public interface UserSession
{
  @Nullable
  String getCurrentUserID();
  
  JsonObject getUserSessionObject();
  
  void updateDuration(Context context, long lastKnownTime);
}
