/*
 * Routes the agent's upgrade logging into the platform LoggerFactory, fetching a logger keyed to
 * UpgradeAgent on every info and warn call.
 */
package com.elnovio.upgrade.agent;

import com.elnovio.logging.LoggerFactory;
import com.elnovio.upgrade.agent.logging.Logger;

class DiamondLogger implements Logger {
  @Override
  public void info(String message) {
    logger().info(message);
  }

  @Override
  public void warn(String message, Throwable throwable) {
    logger().warn(message, throwable);
  }

  private com.elnovio.logging.Logger logger() {
    return LoggerFactory.getLogger(UpgradeAgent.class);
  }
}
