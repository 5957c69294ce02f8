package com.elnovio.upgrade.smartmerge.merge;

import com.elnovio.upgrade.smartmerge.editor.PresentationProvider;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.Serializer;
import com.elnovio.upgrade.smartmerge.structure.XmlSerializer;

import java.util.Comparator;
import java.util.List;

public interface MergeType {
  MergeNodeLinker linker();

  /*
   * This methods answers the question: Can this merge-type be assigned to the string "filePathString" such that its
   * content is meaningfully named?
   */
  default boolean recognizesFilePathString(String filePathString) {
    // The recognition defaults return false, so a type is chosen only if it overrides them.
    return false;
  }

  /**
   * Determine from the content, whether this merge type is appropriate for these lines.
   *
   * @return true if this merge type is appropriate
   */
  default boolean recognizesFileContent(List<String> fileContent) {
    return false;
  }

  default boolean isSupportedBySmartTools() {
    return false;
  }

  default long smartToolDocumentSizeLimit() {
    // Default limit is 1000 * 1000 = 1,000,000.
    return 1000L * 1000L;
  }

  default Serializer serializer() {
    return XmlSerializer.DEFAULT;
  }

  default Comparator<MergeNode> defaultComparator() {
    // Null means no default comparator; orderingLabel uses null the same way.
    return null;
  }

  default String orderingLabel() {
    return null;
  }

  default boolean allowsManualLinking() {
    return true;
  }

  default String syntax() {
    return "text/xml";
  }

  default TextFeatures textFeatures() {
    return TextFeatures.XML;
  }

  default PresentationProvider presentationProvider() {
    return new XmlPresentationProvider();
  }
}
