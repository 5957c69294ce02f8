/*
 * Queues a titled task that reports through the Progress it is given.
 */
package com.elnovio.upgrade.plugin.merge;

import java.util.function.Consumer;

public interface QueueRunner {
  void enqueue(String title, Consumer<Progress> task);
}
