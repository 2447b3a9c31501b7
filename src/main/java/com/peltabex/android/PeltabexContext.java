/*
 * Wraps the app's Context and creates extensions on demand. A name is looked up in the
 * application's meta-data, and the class named there is built by reflection through its public
 * PeltabexContext constructor. The result is then cached by name. The context also holds one
 * Logger for the whole library.
 */
package com.peltabex.android;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.peltabex.android.internal.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * The library's start, made from the app's Context. Extensions are registered in the app's
 * AndroidManifest.xml as application meta-data: the name is the extension's name, the value its
 * class.
 */
public class PeltabexContext
  extends ContextWrapper
{
  private final Map<String, PeltabexExtension> mExtensions = new HashMap<String, PeltabexExtension>();
  private final Logger mLogger = new Logger();
  
  public PeltabexContext(Context context)
  {
    super(context);
  }
  
  /**
   * Creates the extension on its first lookup and keeps it; null when the name is not registered.
   */
  @Nullable
  public PeltabexExtension getPeltabexExtension(String name)
  {
    // A cached extension is returned without reading meta-data again; a null result is never
    // cached, so an unregistered name is checked anew on each lookup.
    PeltabexExtension extension = this.mExtensions.get(name);
    if (extension != null) {
      return extension;
    }
    try
    {
      Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
      String className = metaData == null ? null : metaData.getString(name);
      if (className == null) {
        return null;
      }
      // The constructor must be public and take exactly PeltabexContext; a missing class or
      // constructor, or one that throws, surfaces as the IllegalStateException below.
      extension = Class.forName(className).asSubclass(PeltabexExtension.class).getConstructor(PeltabexContext.class).newInstance(this);
    }
    catch (PackageManager.NameNotFoundException | ReflectiveOperationException e)
    {
      throw new IllegalStateException("Cannot create the extension " + name, e);
    }
    this.mExtensions.put(name, extension);
    return extension;
  }
  
  public Logger getLogger()
  {
    return this.mLogger;
  }
}
