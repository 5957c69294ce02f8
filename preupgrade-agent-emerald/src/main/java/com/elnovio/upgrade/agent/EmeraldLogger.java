/*
 * Adapts the agent's Logger interface to SLF4J, sending info and warn messages to a logger named
 * after UpgradeAgent, which is looked up again on each call.
 */
package com.elnovio.upgrade.agent;

import com.elnovio.upgrade.agent.logging.Logger;

import org.slf4j.LoggerFactory;

class EmeraldLogger implements Logger {

  @Override
  public void info(String message) {
    logger().info(message);
  }

  @Override
  public void warn(String message, Throwable error) {
    logger().warn(message, error);
  }

  private org.slf4j.Logger logger() {
    return LoggerFactory.getLogger(UpgradeAgent.class);
  }
}
