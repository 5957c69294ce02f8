/*
 * Starts and manages the server by running Ant targets under the installation root. startServer
 * first comments out a forced -d32 JVM argument in Program.gs, recording the edit through the
 * change tracker. It then builds a script that creates a web app, optionally adds one JVM argument
 * and debug suspension, and starts it. That script is wrapped into a temporary build file whose
 * target runs after init and dev-deploy, and the process output is forwarded to the caller. The
 * other operations run fixed targets of modules/ant/build.xml.
 */
package com.elnovio.upgrade.products.server;

import com.google.common.xml.XmlEscapers;
import com.elnovio.upgrade.common.util.UpgradeCommonFileUtil;
import com.elnovio.upgrade.inject.InstallationPath;
import com.elnovio.upgrade.products.config.ConfigFileTemplates;
import com.elnovio.upgrade.util.Ant;
import com.elnovio.upgrade.util.FileChangeTracker;
import com.elnovio.upgrade.util.ProcessCallback;
import com.elnovio.upgrade.util.ProcessUtil;
import com.elnovio.upgrade.util.UpgradeCoreFileUtil;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class AntBasedServer implements Server {
   @Inject
   public AntBasedServer(@NotNull Ant ant, @InstallationPath @NotNull Path installationRoot,
                         @NotNull FileChangeTracker changeTracker) {
      _ant = ant;
      _installationRoot = installationRoot;
      _changeTracker = changeTracker;
   }

   @Override
   public void startServer(String jvmArg, boolean debug, ProcessCallback callback, Closeable aborter) throws Exception {
      disableForced32bitJVM();

      // Each statement ends in a newline so the generated script keeps one statement per line.
      StringBuilder command = new StringBuilder("var webApp = gw.ant.WebApp.make\n");
      if (jvmArg != null) {
         // The argument is escaped for the script string literal, then XML-escaped because the
         // generated code ends up inside a build.xml file.
         String scriptArg = jvmArg.replace("\\", "\\\\").replace("\"", "\\\"");
         // For example, a JVM argument containing C:\a becomes C:\\a for the script, and a < in it
         // becomes &lt; for the XML.
         String escapedArg = XmlEscapers.xmlContentEscaper().escape(scriptArg);
         command.append("webApp.addJvmArg(\"").append(escapedArg).append("\")\n");
      }
      if (debug) {
         command.append("webApp.debugSocket().suspend()\n");
      }
      command.append("webApp.start()");

      // The target name here must match the one invoked on the next line.
      String buildXml = createAntTarget("dev-start-upgrade", "init, dev-deploy", command.toString());
      Process p = _ant.invoke(buildXml, "dev-start-upgrade");
      // Each line is forwarded before the check, so the line reporting BUILD FAILED still reaches
      // the caller before the exception is thrown.
      ProcessCallback delegate = line -> {
         callback.processLine(line);
         if (line.contains("BUILD FAILED")) {
            throw new RuntimeException("BUILD FAILED is in the server log, server failed to start.");
         }
      };
      ProcessUtil.watchAndLeaveRunning(p, delegate, aborter);
   }

   /**
    * Comments out the forced "-d32" JVM argument in Program.gs so the server is not forced onto a 32-bit JVM.
    */
   private void disableForced32bitJVM() throws IOException {
      // If this file is absent the installation is left untouched and startup proceeds.
      Path programGS = _installationRoot.resolve("modules/ant/src/gw/ant/Program.gs");
      if (Files.isRegularFile(programGS)) {
         String content = UpgradeCommonFileUtil.stringFromUTF8(Files.readAllBytes(programGS));
         // Only the first occurrence is prefixed with //, which turns the rest of that line into a
         // comment.
         int pos = content.indexOf("_jvmArgs.add(\"-d32\")");
         if (pos != -1) {
            content = content.substring(0, pos) + "//" + content.substring(pos);
            _changeTracker.updateFile(programGS, content);
         }
      }
   }

   /**
    * Generates build content from the existing modules/ant/build.xml plus the new target, writes
    * it to a temporary .xml file under modules/ant, and returns that path for Ant to invoke.
    */
   private String createAntTarget(String targetName, String dependencies, String code) throws Exception {
      Path buildXml = _installationRoot.resolve("modules/ant").resolve("build.xml");
      byte[] bytes = ConfigFileTemplates.createAntAardvarkTarget(buildXml, targetName, dependencies, code);
      return UpgradeCoreFileUtil.writeTemporaryFile(_installationRoot, "modules/ant", "build", ".xml", bytes);
   }

   @Override
   public void dropDatabase(ProcessCallback callback) throws Exception {
      _ant.execute("modules/ant/build.xml", "dev-dropdb", callback);
   }

   @Override
   public void copyStarterResources(ProcessCallback callback) throws Exception {
      _ant.execute("modules/ant/build.xml", "copy-starter-resources", callback);
   }

   @Override
   public void invokeCodegen(ProcessCallback callback) throws Exception {
      _ant.execute("modules/ant/build.xml", "regen-java-api", callback);
   }

   @NotNull
   private final Ant _ant;
   @NotNull
   private final Path _installationRoot;
   @NotNull
   private final FileChangeTracker _changeTracker;
}
