/*
 * Every method fetches the same private preferences file by its fixed name, so all library keys
 * share one namespace and any Context of the app reaches the same data.
 */
package com.peltabex.android.internal.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the library's values in its own private SharedPreferences file.
 */
public class PreferencesHelper
{
  private static SharedPreferences getPreferences(Context context)
  {
    return context.getSharedPreferences("com.peltabex.android.preferences", Context.MODE_PRIVATE);
  }
  
  public static boolean contains(Context context, String key)
  {
    return getPreferences(context).contains(key);
  }
  
  /**
   * A key stored with another type makes SharedPreferences throw ClassCastException instead of
   * returning the default.
   */
  public static int getInt(Context context, String key, int defaultValue)
  {
    return getPreferences(context).getInt(key, defaultValue);
  }
  
  public static void putInt(Context context, String key, int value)
  {
    // apply() updates the in-memory values at once and writes to disk in the background, so a
    // following get in the same process already sees the value.
    getPreferences(context).edit().putInt(key, value).apply();
  }
  
  public static long getLong(Context context, String key, long defaultValue)
  {
    return getPreferences(context).getLong(key, defaultValue);
  }
  
  public static void putLong(Context context, String key, long value)
  {
    getPreferences(context).edit().putLong(key, value).apply();
  }
  
  public static String getString(Context context, String key, String defaultValue)
  {
    return getPreferences(context).getString(key, defaultValue);
  }
  
  public static void putString(Context context, String key, String value)
  {
    getPreferences(context).edit().putString(key, value).apply();
  }
  
  /**
   * Removes only the given key, not the whole file.
   */
  public static void clear(Context context, String key)
  {
    getPreferences(context).edit().remove(key).apply();
  }
}
