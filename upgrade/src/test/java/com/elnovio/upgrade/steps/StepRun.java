package com.elnovio.upgrade.steps;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elnovio.upgrade.cmdline.upgrade.Main;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper of the step tests: a source and a target installation under dir,
 * and the upgrade Main run on them in its own JVM (it ends with System.exit), so the steps come from
 * the shipped steps/elnovio YAML. Results are read from the temporary copy under the target.
 */
final class StepRun {
  private final Path dir;

  StepRun(Path dir) {
    this.dir = dir;
  }

  /** Writes file under the source's configuration module. */
  StepRun config(String file, String text) throws IOException {
    write(dir.resolve("src/modules/configuration").resolve(file), text);
    return this;
  }

  /** Upgrades PC 8.0.0 to 9.0.0 with the given options (e.g. --step X); returns the output. */
  String upgrade(String... options) throws Exception {
    return upgradeFrom("PC", "8", "9", options);
  }

  /** Upgrades product from major version from to major version to. */
  String upgradeFrom(String product, String from, String to, String... options) throws Exception {
    for (String[] install : new String[][] {{"src", from}, {"tgt", to}}) {
      write(dir.resolve(install[0]).resolve("modules/configuration/product.properties"), "product.name=" + product
          + "\nproduct.code=" + product + "\nproduct.majorversion=" + install[1]
          + "\nproduct.minorversion=0\nproduct.patchversion=0\n");
      Files.createDirectories(dir.resolve(install[0]).resolve("modules/base"));
    }
    List<String> command = new ArrayList<>(List.of(
        Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), Main.class.getName(),
        dir.resolve("src").toString(), "-t", dir.resolve("tgt").toString()));
    command.addAll(List.of(options));
    return run(command);
  }

  /** Main with these arguments only. */
  String main(String... args) throws Exception {
    List<String> command = new ArrayList<>(List.of(
        Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), Main.class.getName()));
    command.addAll(List.of(args));
    return run(command);
  }

  private String run(List<String> command) throws Exception {
    Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
    String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, process.waitFor(), out);
    return out;
  }

  Path upgraded(String file) {
    return dir.resolve("tgt/tmp/cfg-upgrade/modules/configuration").resolve(file);
  }

  String read(String file) throws IOException {
    return Files.readString(upgraded(file));
  }

  /** The upgraded file with the white space between tags dropped (the tool writes XML indented). */
  String flat(String file) throws IOException {
    return read(file).replaceAll(">\\s+<", "><");
  }

  static void write(Path file, String text) throws IOException {
    Files.createDirectories(file.getParent());
    Files.writeString(file, text);
  }
}
