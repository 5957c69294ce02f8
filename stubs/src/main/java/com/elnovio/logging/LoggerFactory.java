// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.logging;

public class LoggerFactory {
  private static final LoggerFactory INSTANCE = new LoggerFactory();
  public static LoggerFactory getInstance() { return INSTANCE; }
  public static Logger getLogger(Class<?> cls) { return new JulLogger(java.util.logging.Logger.getLogger(cls.getName())); }
}
