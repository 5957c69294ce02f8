package com.elnovio.upgrade.steps.util.document;

import java.nio.file.Path;
import java.util.Optional;
import java.util.function.UnaryOperator;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;

/**
 * Wraps a document so later steps leave it untouched: map and mapPath return this and drop the
 * operator.
 */
class SkippedDocument<T> implements UpgradeDocument<T> {

  private final UpgradeDocument<T> original;

  SkippedDocument(UpgradeDocument<T> original) {
    this.original = original;
  }

  @Override
  public UpgradeDocument<Document> asXml() {
    // Conversions stay wrapped so the skip survives a change of representation.
    return UpgradeDocument.skipped(original.asXml());
  }

  @Override
  public UpgradeDocument<String> asText() {
    return UpgradeDocument.skipped(original.asText());
  }

  @Override
  public T get() {
    return original.get();
  }

  @Override
  public UpgradeDocument<T> map(@NotNull UnaryOperator<T> operator) {
    return this;
  }

  @Override
  public UpgradeDocument<T> mapPath(@NotNull UnaryOperator<Path> operator) {
    return this;
  }

  @Override
  public Optional<Path> path() {
    return original.path();
  }

  @Override
  public boolean hasSameContent(@NotNull UpgradeDocument<?> other) {
    return original.hasSameContent(other);
  }
}
