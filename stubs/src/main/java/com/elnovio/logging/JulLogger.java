// Stand-in for the host platform (not available to this project): a host type the agent uses.
package com.elnovio.logging;

public class JulLogger implements Logger {
  private final java.util.logging.Logger _logger;
  public JulLogger(java.util.logging.Logger logger) { _logger = logger; }
  public void info(String msg) { _logger.info(msg); }
  public void warn(String msg, Throwable t) { _logger.log(java.util.logging.Level.WARNING, msg, t); }
  public void error(String msg, Throwable t) { _logger.log(java.util.logging.Level.SEVERE, msg, t); }
  public void debug(String msg) { _logger.fine(msg); }
}
