/*
 * Sends error messages to Android's log unchanged, under the caller's tag.
 */
package com.peltabex.android.internal.util;

import android.util.Log;

public class Logger
{
  public void e(String tag, String message)
  {
    Log.e(tag, message);
  }
}
