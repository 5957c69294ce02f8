package com.elnovio.upgrade.steps.util.document;

import java.nio.file.Path;
import java.util.Optional;
import java.util.function.UnaryOperator;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;

/**
 * A file's content in one form (path, text or DOM) plus an optional path; map and mapPath return a
 * document and leave this one as it was.
 */
public interface UpgradeDocument<T> {

  static UpgradeDocument<String> of(Path path, String text) {
    return new StringUpgradeDocument(path, text);
  }

  static UpgradeDocument<Document> of(Path path, Document document) {
    return new XmlUpgradeDocument(path, document);
  }

  static UpgradeDocument<Path> of(Path path) {
    return new PathUpgradeDocument(path);
  }

  static UpgradeDocument<?> deleted() {
    return new DeletedDocument();
  }

  static <T> UpgradeDocument<T> skipped(UpgradeDocument<T> original) {
    return new SkippedDocument<>(original);
  }

  /**
   * Only implementations that can convert override these; the others throw
   * UnsupportedOperationException.
   */
  default UpgradeDocument<Document> asXml() {
    throw new UnsupportedOperationException();
  }

  default UpgradeDocument<String> asText() {
    throw new UnsupportedOperationException();
  }

  Optional<Path> path();

  T get();

  UpgradeDocument<T> map(@NotNull final UnaryOperator<T> operator);

  UpgradeDocument<T> mapPath(@NotNull final UnaryOperator<Path> operator);

  boolean hasSameContent(@NotNull final UpgradeDocument<?> other);

}
