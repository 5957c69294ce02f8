// Stand-in for the host platform (not available to this project): a host type the agent uses.
package com.elnovio.logging;

public interface Logger {
  void info(String msg);
  void warn(String msg, Throwable t);
  void error(String msg, Throwable t);
  void debug(String msg);
}
