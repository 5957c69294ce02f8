/*
 * Gives Logback the error log path as a property value, and can reload the Logback configuration
 * from a classpath resource. The path starts as the com.elnovio.upgrade.error.log system property,
 * or error.log if that is unset, and setPath can replace it.
 */
package com.elnovio.upgrade.cmdline.logging;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.PropertyDefinerBase;
import ch.qos.logback.core.joran.spi.JoranException;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.LoggerFactory;

public class ErrorLogFileDefiner extends PropertyDefinerBase {
  private static final String PROPERTY_NAME = "com.elnovio.upgrade.error.log";
  /**
   * An AtomicReference makes a path set on one thread visible when Logback reads it on another.
   */
  private static final AtomicReference<Path> PATH = new AtomicReference<>(Paths.get(System.getProperty(PROPERTY_NAME, "error.log")));

  public static void setPath(final Path path) {
    PATH.set(path);
  }

  @Override
  public String getPropertyValue() {
    return PATH.get().toString();
  }

  static void reloadLogbackConfig(final String file) {
    final LoggerContext context = (LoggerContext)LoggerFactory.getILoggerFactory();
    // The reset clears the existing configuration before the resource is applied.
    context.reset();
    final JoranConfigurator configurator = new JoranConfigurator();
    configurator.setContext(context);

    try {
      configurator.doConfigure(ErrorLogFileDefiner.class.getResource(file));
    }
    catch (final JoranException e) {
      // Configuration failures become unchecked, so callers need not declare JoranException.
      throw new RuntimeException(e);
    }
  }
}
