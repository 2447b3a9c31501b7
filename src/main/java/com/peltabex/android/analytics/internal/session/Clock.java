/*
 * Supplies the current time in whole seconds; tests pass lambdas that return fixed times.
 */
package com.peltabex.android.analytics.internal.session;

public interface Clock
{
  /**
   * The program's own clock: the system time in seconds.
   */
  Clock SYSTEM = () -> System.currentTimeMillis() / 1000L;
  
  long currentTimeSeconds();
}
