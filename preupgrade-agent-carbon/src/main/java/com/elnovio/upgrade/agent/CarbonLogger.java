/*
 * Forwards the upgrade agent's info and warn messages to the product logging framework.
 */
package com.elnovio.upgrade.agent;

import com.elnovio.logging.LoggerFactory;
import com.elnovio.upgrade.agent.logging.Logger;

class CarbonLogger implements Logger {
    @Override
    public void info(String message) {
        logger().info(message);
    }

    @Override
    public void warn(String message, Throwable throwable) {
        logger().warn(message, throwable);
    }

    private com.elnovio.logging.Logger logger() {
        // Looked up again on each call rather than cached, and keyed by UpgradeAgent.class.
        return LoggerFactory.getInstance().getLogger(UpgradeAgent.class);
    }
}
