/*
 * Gives every extension the PeltabexContext it was created with, fixed once in the constructor for
 * subclasses to use.
 */
package com.peltabex.android;

/**
 * The common base of the extensions that PeltabexContext creates from the app's manifest. Each
 * extension has a public constructor that takes the PeltabexContext.
 */
public abstract class PeltabexExtension
{
  protected final PeltabexContext mPeltabex;
  
  protected PeltabexExtension(PeltabexContext peltabex)
  {
    this.mPeltabex = peltabex;
  }
}
