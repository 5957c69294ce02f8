/*
 * Server operations that stream process output line by line to a ProcessCallback; startServer also
 * takes one JVM argument, a debug flag and a Closeable.
 */
package com.elnovio.upgrade.products.server;

import com.elnovio.upgrade.util.ProcessCallback;

import java.io.Closeable;

public interface Server {
   void dropDatabase(ProcessCallback callback) throws Exception;
   void startServer(String jvmArg, boolean debug, ProcessCallback callback, Closeable killswitch) throws Exception;
   void copyStarterResources(ProcessCallback callback) throws Exception;
   void invokeCodegen(ProcessCallback callback) throws Exception;
}
