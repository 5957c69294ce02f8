package com.elnovio.upgrade.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class UpgradeCommonThreadPool {
  private static final String THREAD_NAME_PREFIX = "upgrade-thread-";
  private static final AtomicInteger THREAD_COUNTER = new AtomicInteger();
  /**
   * Threads are created on demand and idle ones reused, named upgrade-thread-0, -1 and so on.
   * Unfinished tasks are abandoned when the JVM exits.
   */
  public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
    public Thread newThread(Runnable r) {
      Thread t = new Thread(r, THREAD_NAME_PREFIX + THREAD_COUNTER.getAndIncrement());
      //daemon threads, so the pool does not keep the process alive
      t.setDaemon(true);
      return t;
    }
  });

  private UpgradeCommonThreadPool() {
    //not meant to be instantiated
  }
}
