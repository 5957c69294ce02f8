package com.elnovio.upgrade.cmdline;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/** What the tests that start smartmerge or smartdiff share: the exit trap, window clean-up, files in a temp folder. */
abstract class WindowTestBase {
  @TempDir Path dir;

  @BeforeAll
  static void trap() {
    Gui.trapExit();
  }

  @AfterAll
  static void release() throws Exception {
    Gui.releaseExit();
  }

  @AfterEach
  void dispose() throws Exception {
    Gui.disposeWindows();
  }

  String write(String name, String text) throws Exception {
    return Files.writeString(dir.resolve(name), text).toString();
  }
}
