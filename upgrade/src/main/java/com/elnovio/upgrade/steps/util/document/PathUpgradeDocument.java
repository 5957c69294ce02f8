package com.elnovio.upgrade.steps.util.document;

import com.elnovio.upgrade.common.util.BomEncoding;
import com.elnovio.upgrade.common.util.LineEndings;

import io.vavr.control.Try;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;

class PathUpgradeDocument implements UpgradeDocument<Path> {

  @NotNull
  private final Path path;

  PathUpgradeDocument(@NotNull Path path) {
    this.path = Objects.requireNonNull(path);
  }

  @Override
  public UpgradeDocument<Document> asXml() {
    // Going through asText means the XML parser sees BOM-free text with normalized line endings.
    return asText().asXml();
  }

  @Override
  public UpgradeDocument<String> asText() {
    // Any failure in reading, BOM stripping or decoding yields empty text instead of an exception,
    // so a missing file reads as "".
    return Try.of(() -> Files.readAllBytes(path))
        .map(BomEncoding::remove)
        .map(bytes -> new String(bytes, StandardCharsets.UTF_8))
        .map(LineEndings::normalize)
        .orElse(Try.success(""))
        .map(content -> UpgradeDocument.of(path, content))
        .get();
  }

  @Override
  public Optional<Path> path() {
    return Optional.of(path);
  }

  @Override
  public UpgradeDocument<Path> mapPath(@NotNull UnaryOperator<Path> operator) {
    return new PathUpgradeDocument(operator.apply(path));
  }

  @Override
  public Path get() {
    return path;
  }

  @Override
  public UpgradeDocument<Path> map(@NotNull UnaryOperator<Path> operator) {
    return new PathUpgradeDocument(operator.apply(path));
  }

  @Override
  public boolean hasSameContent(@NotNull UpgradeDocument<?> other) {
    // Rereads the file on every call and compares its normalized text.
    return asText().hasSameContent(other);
  }
}
