/*
 * Selects XML handling. Each constant pairs a parse-comments flag with a use-CDATA flag. parse
 * passes both flags to XmlMergeNodeParser, while the text mapping receives only the CDATA flag.
 */
package com.elnovio.upgrade.smartmerge.structure;

import com.elnovio.upgrade.smartmerge.structure.storage.MergeNodeTree;
import com.elnovio.upgrade.smartmerge.structure.text.XmlMergeNodeTextMapping;
import com.elnovio.upgrade.smartmerge.texttree.spi.Mapping;

public enum XmlSerializer implements Serializer {
  /**
   * DEFAULT, PCF and PCF_LEGACY carry the same flags, so they behave identically here.
   * CDATA_DONT_PARSE_COMMENTS keeps CDATA but turns comment parsing off.
   */
  DEFAULT(true, true),
  PCF(true, true),
  PCF_LEGACY(true, true),
  NO_CDATA(false, false),
  CDATA_DONT_PARSE_COMMENTS(false, true);

  public static final String NAME = "#self";
  public static final String COMMENT = "#comment";
  public static final String DOCUMENT = "#root";
  public static final String TEXT = "#text";

  private final boolean _parseComments;
  private final boolean _useCDATA;

  XmlSerializer(boolean parseComments, boolean useCDATA) {
    _parseComments = parseComments;
    _useCDATA = useCDATA;
  }

  @Override
  public MergeNodeTree parse(MergeSource mergeSource) throws Exception {
    return XmlMergeNodeParser.parse(_parseComments, _useCDATA, mergeSource);
  }

  @Override
  public Mapping createMapping() {
    return new XmlMergeNodeTextMapping(_useCDATA);
  }

}
