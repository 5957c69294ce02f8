package com.elnovio.upgrade.steps.util.document;

import java.nio.file.Path;
import java.util.Optional;
import java.util.function.UnaryOperator;

import org.jetbrains.annotations.NotNull;

/**
 * Marks a removed file. asText and asXml keep the interface defaults and throw.
 */
class DeletedDocument implements UpgradeDocument<Void> {

  @Override
  public Void get() {
    return null;
  }

  @Override
  public boolean hasSameContent(@NotNull UpgradeDocument<?> other) {
    // Never equal to anything, not even another deleted document.
    return false;
  }

  @Override
  public Optional<Path> path() {
    return Optional.empty();
  }

  @Override
  public UpgradeDocument<Void> map(@NotNull UnaryOperator<Void> operator) {
    return this;
  }

  @Override
  public UpgradeDocument<Void> mapPath(@NotNull UnaryOperator<Path> operator) {
    return this;
  }
}
