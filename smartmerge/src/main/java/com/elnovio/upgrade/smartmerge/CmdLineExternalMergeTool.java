/*
 * Runs an external merge program as a child process and reports through the callback whether it
 * exited cleanly and changed the target file. merge first snapshots the target's bytes. It then
 * builds the command line from the program path followed by one file per entry of _order, starts
 * the process with the console streams inherited, and waits for it. Finally it compares the target
 * against the snapshot.
 */
package com.elnovio.upgrade.smartmerge;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CmdLineExternalMergeTool implements ExternalMergeTool {

  private final ExternalArg[] _order;
  private final File _externalMerge;

  public CmdLineExternalMergeTool(File externalMerge, ExternalArg[] order) {
    _externalMerge = externalMerge;
    _order = order;
  }

  @Override
  public void merge(File base,
                    File left,
                    File right,
                    File result,
                    Consumer<Boolean> resultCallback) throws Exception {
    // With a null result the base file becomes the target: it is snapshotted here and compared
    // afterwards, so changes are detected on base.
    final byte[] resultContent =
        result != null ? Files.readAllBytes(result.toPath()) : Files.readAllBytes(base.toPath());

    Map<ExternalArg, File> map = new EnumMap<>(ExternalArg.class);
    map.put(ExternalArg.OldBase, base);
    map.put(ExternalArg.OldCustom, left);
    map.put(ExternalArg.NewBase, right);
    map.put(ExternalArg.Result, result);

    // Each _order entry becomes one argument, and a repeated entry repeats that path. A null
    // result may only be passed when _order lacks Result, since mapping it would call
    // getAbsolutePath on null.
    List<String> args = Stream.concat(Stream.of(_externalMerge.getAbsolutePath()),
                                      Arrays.stream(_order)
                                              .map(map::get)
                                              .map(File::getAbsolutePath))
            .collect(Collectors.toList());
    ProcessBuilder builder = new ProcessBuilder(args)
            .redirectInput(ProcessBuilder.Redirect.INHERIT)
            .redirectOutput(ProcessBuilder.Redirect.INHERIT)
            .redirectError(ProcessBuilder.Redirect.INHERIT);
    Process process = builder.start();

    try {
      // Both conditions must hold, so a tool that exits with 0 but leaves the target
      // byte-identical reports false.
      resultCallback.accept(process.waitFor() == 0 &&
                            isContentChanged(result != null ? result : base, resultContent));
    }
    finally {
      // By this point waitFor has normally returned; the forced destroy matters when waitFor is
      // interrupted and throws.
      process.destroyForcibly();
    }
  }

  private boolean isContentChanged(File resultFile, byte[] resultContent) throws IOException {
    byte[] newContent = Files.readAllBytes(resultFile.toPath());
    return !Arrays.equals(resultContent, newContent);
  }

  @Override
  public boolean isResultFileSupported() {
    // True only when Result is one of the configured arguments.
    return Arrays.asList(_order).contains(ExternalArg.Result);
  }
}
