/*
 * Holds the debug flag and the server, debug and stop ports for one server process, and never
 * changes after construction. The constructor rejects any given port outside 1 to 65535, though
 * the debug port is checked only in debug mode. A null port means unassigned: findUnusedPorts
 * returns a new instance in which each null port is replaced by one the operating system reports
 * as free.
 */
package com.elnovio.upgrade.products.server;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.ServerSocket;

import org.jetbrains.annotations.NotNull;

public final class Ports {
   public Ports(boolean debug, Integer serverPort, Integer debugPort, Integer stopPort) {
      // debug port may be 0 if not actually used
      Preconditions.checkArgument(!debug || debugPort == null || (debugPort > 0 && debugPort < 65536));
      // For example, 8080 passes, while 0 or 65536 throws IllegalArgumentException.
      Preconditions.checkArgument(serverPort == null || (serverPort > 0 && serverPort < 65536));
      Preconditions.checkArgument(stopPort == null || (stopPort > 0 && stopPort < 65536));

      _debug = debug;
      _serverPort = serverPort;
      _debugPort = debugPort;
      _stopPort = stopPort;
   }

   /**
    * For any unspecified port asks the system for a currently free port.
    */
   @NotNull
   public Ports findUnusedPorts() throws IOException {
      Integer serverPort = _serverPort != null ? _serverPort : findFreePort();
      // A debug port is allocated even when debug is false.
      Integer debugPort = _debugPort != null ? _debugPort : findFreePort();
      Integer stopPort = _stopPort != null ? _stopPort : findFreePort();
      return new Ports(_debug, serverPort, debugPort, stopPort);
   }

   public boolean isDebug() {
      return _debug;
   }

   public Integer getServerPort() {
      return _serverPort;
   }

   public Integer getDebugPort() {
      return _debugPort;
   }

   public Integer getStopPort() {
      return _stopPort;
   }

   /**
    * Binding to port 0 lets the operating system pick a free port; the socket closes before
    * returning, so the port is only known to be free at that moment.
    */
   private static int findFreePort() throws IOException {
      try (ServerSocket socket = new ServerSocket(0)) {
         socket.setReuseAddress(true);
         return socket.getLocalPort();
      }
   }

   private final boolean _debug;
   private final Integer _serverPort;
   private final Integer _debugPort;
   private final Integer _stopPort;
}
