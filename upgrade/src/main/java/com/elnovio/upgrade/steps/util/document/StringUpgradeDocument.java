package com.elnovio.upgrade.steps.util.document;

import com.elnovio.upgrade.common.util.XmlDomUtil;

import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;

class StringUpgradeDocument implements UpgradeDocument<String> {

  private final Path path;
  private final String content;

  /**
   * Path may be null; content must not be.
   */
  StringUpgradeDocument(Path path, String content) {
    this.path = path;
    this.content = Objects.requireNonNull(content);
  }

  @Override
  public UpgradeDocument<Document> asXml() {
    return UpgradeDocument.of(path, XmlDomUtil.readDocument(content, false));
  }

  @Override
  public Optional<Path> path() {
    return Optional.ofNullable(path);
  }

  @Override
  public UpgradeDocument<String> asText() {
    return this;
  }

  @Override
  public UpgradeDocument<String> map(@NotNull UnaryOperator<String> operator) {
    // Returns a new document; this one keeps its content.
    return new StringUpgradeDocument(path, operator.apply(content));
  }

  @Override
  public UpgradeDocument<String> mapPath(@NotNull UnaryOperator<Path> operator) {
    // The operator may receive a null path.
    return new StringUpgradeDocument(operator.apply(path), content);
  }

  @Override
  public String get() {
    return content;
  }

  @Override
  public boolean hasSameContent(@NotNull UpgradeDocument<?> other) {
    // Exact string comparison after converting other to text; a deleted other throws from the
    // default asText.
    return content.equals(other.asText().get());
  }
}
