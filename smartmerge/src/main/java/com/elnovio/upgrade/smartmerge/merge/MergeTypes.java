/*
 * Picks a MergeType for a set of files, trying their paths first, then a content sample of up to
 * 8192 bytes, and finally TEXT if the injected predicate accepts any path. Each stage maps every
 * non-null input to a type and drops FILE_TYPE_NOT_RECOGNIZED. It then requires the rest to agree:
 * no remaining type means unrecognized, and two or more distinct types mean
 * FILE_TYPES_ARE_INCONSISTENT. Recognition tries StandardMergeType values in declaration order and
 * takes the first that accepts.
 */
package com.elnovio.upgrade.smartmerge.merge;

import io.vavr.collection.Seq;
import io.vavr.collection.Set;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public final class MergeTypes {
  private static final int FILE_CONTENT_SAMPLE_SIZE = 8192;
  /**
   * Decides whether otherwise unrecognized paths count as text; the no-argument constructor
   * rejects every path, which disables the TEXT fallback.
   */
  private final Predicate<String> pathIsTextFile;

  public MergeTypes() {
    this(f -> false);
  }

  public MergeTypes(final Predicate<String> pathIsTextFile) {
    this.pathIsTextFile = pathIsTextFile;
  }

  @NotNull
  public MergeType inferFromFiles(final Seq<File> files) {
    return infer(File::getPath, file -> readSample(file.toPath()), files);
  }

  @NotNull
  public MergeType inferFromPaths(final Seq<String> paths) {
    // Empty samples make content inference find nothing, so only path matching and the text
    // fallback can apply.
    return infer(Function.identity(), p -> new byte[0], paths);
  }

  @NotNull
  public <T> MergeType infer(
      final Function<T, String> path,
      final Function<T, byte[]> sampleContent,
      final Seq<T> files
  ) {
    // Nulls are removed before the path function runs, so it never receives null.
    final Seq<String> paths = files.filter(Objects::nonNull).map(path);
    final MergeType fromPath = inferMergeType(paths, MergeTypes::inferMergeTypeFromFilePathString);
    // Content is sampled only when no path was recognized; an inconsistent path result is kept and
    // not retried against content.
    final MergeType fromContent = fromPath == UnknownMergeType.FILE_TYPE_NOT_RECOGNIZED
        ? inferMergeType(files, file -> inferMergeTypeFromBytes(sampleContent.apply(file))) : fromPath;

    // Only the unrecognized case reaches the text fallback; an inconsistent result is returned
    // unchanged.
    return fromContent == UnknownMergeType.FILE_TYPE_NOT_RECOGNIZED && paths.exists(pathIsTextFile)
        ? StandardMergeType.TEXT : fromContent;
  }

  @NotNull
  private static MergeType inferMergeTypeFromFilePathString(@NotNull final String filePathString) {
    // Backslashes become forward slashes, so Windows-style paths are checked in the same form as
    // Unix ones.
    String normalized = filePathString.replace("\\", "/");

    for (MergeType mergeType : StandardMergeType.values()) {
      if (mergeType.recognizesFilePathString(normalized))
        return mergeType;
    }

    return UnknownMergeType.FILE_TYPE_NOT_RECOGNIZED;
  }

  @NotNull
  private static <T> MergeType inferMergeType(
      @NotNull final Seq<T> seq,
      @NotNull final Function<T, MergeType> inferMergeType
  ) {
    final Set<MergeType> mergeTypes = seq.filter(Objects::nonNull)
        .map(inferMergeType)
        .filter(mergeType -> mergeType != UnknownMergeType.FILE_TYPE_NOT_RECOGNIZED)
        .toSet();

    // Duplicates collapse in the set: results X, X and unrecognized give {X} and return X, while X
    // and Y give two entries and report inconsistency.
    switch (mergeTypes.size()) {
      case 0:
        return UnknownMergeType.FILE_TYPE_NOT_RECOGNIZED;
      case 1:
        return mergeTypes.single();
      default:
        return UnknownMergeType.FILE_TYPES_ARE_INCONSISTENT;
    }
  }

  private static byte[] readSample(@NotNull final Path filePath) {
    try (final InputStream inputStream = Files.newInputStream(filePath, StandardOpenOption.READ)) {
      final byte[] byteBuffer = new byte[FILE_CONTENT_SAMPLE_SIZE];
      // One read may return fewer bytes than the buffer holds; an empty file returns -1, which
      // becomes a zero-length copy.
      final int bytesRead = inputStream.read(byteBuffer);

      return Arrays.copyOf(byteBuffer, bytesRead > 0 ? bytesRead : 0);
    } catch (NoSuchFileException e) {
      // Ignored. File does not exist.
    } catch (IOException e) {
      // Other I/O errors are printed and, like a missing file, yield an empty sample, so that file
      // adds no content type.
      e.printStackTrace();
    }

    return new byte[0];
  }

  @NotNull
  static MergeType inferMergeTypeFromBytes(@NotNull final byte[] bytes) {
    final List<String> fileContent = splitIntoLinesOfCharacters(bytes);

    if (fileContent.size() > 0)
      for (MergeType mergeType : StandardMergeType.values())
        if (mergeType.recognizesFileContent(fileContent))
          return mergeType;

    return UnknownMergeType.FILE_TYPE_NOT_RECOGNIZED;
  }

  @NotNull
  static List<String> splitIntoLinesOfCharacters(@NotNull final byte[] bytes) {
    // An empty sample yields no lines, which inferMergeTypeFromBytes treats as unrecognized.
    if (bytes.length == 0)
      return Collections.emptyList();

    // InputStreamReader with a Charset replaces malformed UTF-8 bytes instead of failing, so
    // binary samples still split into lines.
    try (final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes), StandardCharsets.UTF_8))) {
      final List<String> fileContent = bufferedReader.lines().collect(Collectors.toList());

      // Sample includes a portion of a last line, remove it
      if (fileContent.size() > 1 && bytes.length >= FILE_CONTENT_SAMPLE_SIZE)
        fileContent.remove(fileContent.size() - 1);

      return fileContent;

    } catch (IOException e) {
      // Reading an in-memory array cannot hit a missing file; any IOException is rethrown
      // unchecked.
      throw new RuntimeException(e);
    }
  }
}
