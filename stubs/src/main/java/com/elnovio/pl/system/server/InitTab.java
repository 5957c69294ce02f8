// Stand-in for the host platform (not available to this project): the server's run level table: the server start
// moves it up through the run levels (Runlevel order) and each registered callback is told before
// and after each level is entered (or, going down, left).
package com.elnovio.pl.system.server;

import gw.api.system.server.Runlevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InitTab {
  private static final List<InitTabCallback> CALLBACKS = new ArrayList<InitTabCallback>();
  private static Runlevel _runlevel = Runlevel.SHUTDOWN;

  public static synchronized void addCallback(InitTabCallback callback) {
    CALLBACKS.add(callback);
    Collections.sort(CALLBACKS);
  }

  public static synchronized Runlevel getRunlevel() {
    return _runlevel;
  }

  /** Enters (or leaves) each level between the current one and the target, in order. */
  public static void setRunlevel(Runlevel target) {
    while (getRunlevel() != target) {
      Runlevel current = getRunlevel();
      if (target.compareTo(current) > 0) {
        Runlevel next = Runlevel.values()[current.ordinal() + 1];
        for (InitTabCallback callback : callbacks()) {
          callback.beforeEnterRunlevel(next);
        }
        set(next);
        for (InitTabCallback callback : callbacks()) {
          callback.afterEnterRunlevel(next);
        }
      } else {
        for (InitTabCallback callback : callbacks()) {
          callback.beforeLeaveRunlevel(current);
        }
        set(Runlevel.values()[current.ordinal() - 1]);
        for (InitTabCallback callback : callbacks()) {
          callback.afterLeaveRunlevel(current);
        }
      }
    }
  }

  private static synchronized void set(Runlevel runlevel) {
    _runlevel = runlevel;
  }

  private static synchronized List<InitTabCallback> callbacks() {
    return new ArrayList<InitTabCallback>(CALLBACKS);
  }
}
