/*
 * Copies the contents of upgrade/version.txt under a given directory into upgradeToolsVersion.txt
 * in that same directory. A missing source file is logged as a warning and writes nothing. An
 * IOException is logged as an error, so no IOException reaches callers of
 * createUpgradeToolsVersionFile.
 */
package com.elnovio.upgrade.cmdline;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpgradeToolsVersionUtil {

  private static final Logger LOG = LoggerFactory.getLogger(UpgradeToolsVersionUtil.class);

  public static final String SOURCE_VERSION_FILE = "upgrade/version.txt";
  public static final String UPGRADE_TOOLS_VERSION_FILE = "upgradeToolsVersion.txt";

  public void createUpgradeToolsVersionFile(Path path) {
   try {
     Path versionTxt = path.resolve(SOURCE_VERSION_FILE);
     if (Files.exists(versionTxt)) {

       // The whole file is read as text, including any trailing newline, and written out
       // unchanged.
       String toolsVersion = readUpgradeToolsVersion(versionTxt);

       LOG.info("Using upgrade tools version: " + toolsVersion);

       Path versionFilePath = path.resolve(UPGRADE_TOOLS_VERSION_FILE);
       writeStringToFile(toolsVersion, versionFilePath);
     } else {
       LOG.warn("{} doesn't exist - won't create {}", versionTxt.toAbsolutePath().toString(), UPGRADE_TOOLS_VERSION_FILE);
     }
   } catch (IOException e) {
     LOG.error("Failed to process upgrade tools version", e);
   }
  }

  private static void writeStringToFile(String string, Path filePath) throws IOException {
    // The file is created only when absent; Files.write then replaces any earlier content.
    if (!Files.exists(filePath)) {
      filePath = Files.createFile(filePath);
    }
    Files.write(filePath, string.getBytes());
  }

  public static String readUpgradeToolsVersion(Path versionTxt) throws IOException {
    // Guava reads the file as one UTF-8 string; an IOException passes to the caller.
    return com.google.common.io.Files.asCharSource(versionTxt.toFile(), StandardCharsets.UTF_8).read();
  }

}
