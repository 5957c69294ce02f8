package com.elnovio.upgrade.steps.util.document;

import com.elnovio.upgrade.steps.util.XmlNodeWriter;

import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

class XmlUpgradeDocument implements UpgradeDocument<Document> {

  private final Document content;
  private final Path path;

  XmlUpgradeDocument(Path path, Document content) {
    this.path = path;
    this.content = Objects.requireNonNull(content);
  }

  @Override
  public UpgradeDocument<Document> asXml() {
    return this;
  }

  @Override
  public UpgradeDocument<String> asText() {
    return UpgradeDocument.of(path, XmlNodeWriter.formatDocument(content));
  }

  @Override
  public UpgradeDocument<Document> map(@NotNull UnaryOperator<Document> operator) {
    // Deep clone first so an operator that mutates the DOM leaves this document's content
    // unchanged.
    return new XmlUpgradeDocument(path, operator.apply((Document) content.cloneNode(true)));
  }

  @Override
  public Document get() {
    return content;
  }

  @Override
  public boolean hasSameContent(@NotNull UpgradeDocument<?> other) {
    // Structural DOM equality; a text or path other is parsed first through its asXml.
    return content.isEqualNode(other.asXml().get());
  }

  @Override
  public Optional<Path> path() {
    return Optional.ofNullable(path);
  }

  @Override
  public UpgradeDocument<Document> mapPath(@NotNull UnaryOperator<Path> operator) {
    // The Document is shared, not cloned, so mutating one affects both.
    return new XmlUpgradeDocument(operator.apply(path), content);
  }
}
