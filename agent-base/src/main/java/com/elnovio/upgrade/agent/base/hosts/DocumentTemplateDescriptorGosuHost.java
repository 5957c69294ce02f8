/*
 * Upgrades a document template descriptor by running each form field's Gosu text through a
 * GosuProgramGosuHost and then rebuilding the descriptor XML. It validates by parsing each field's
 * text with the same program parser. The constructor builds that parser from the inherited symbol
 * table factory. Both upgrade and getValidationError look fields up by name in a map that is read
 * reflectively from the descriptor.
 */
package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.commons.docmgmt.template.DocumentTemplateDescriptor;
import com.elnovio.commons.docmgmt.template.FormField;
import com.elnovio.upgrade.agent.xml.XmlUtil;
import com.elnovio.upgrade.common.reflect.Reflection;
import com.elnovio.upgrade.common.util.UpgradeCommonFileUtil;
import com.elnovio.util.xml.DOMWriter;

import gw.lang.parser.exceptions.ParseResultsException;
import gw.plugin.document.IDocumentTemplateDescriptor;

import java.io.Writer;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class DocumentTemplateDescriptorGosuHost extends AbstractDocumentTemplateGosuHostBase {
  private GosuProgramGosuHost _gosuProgramGosuHost;
  private AbstractGosuProgramParser _programParser;

  /**
   * Instance initializers run after super(...) returns, so this read sees the descriptor field as
   * the base constructor left it. Both methods below assume that every name from getFormFieldNames
   * has an entry in this map.
   */
  private Map<String, FormField> _formFieldNameToFormFieldMap = Reflection.readField(_templateDescriptor, "_formFieldNameToFormFieldMap", Map.class);

  public DocumentTemplateDescriptorGosuHost(IDocumentTemplateDescriptor templateDescriptor, ProgramParserTraits programParserTraits) {
    super(templateDescriptor, false);

    _programParser = programParserTraits.createProgramParser(_symbolTableFactory);
    // The host gets the same parser that getValidationError uses, so field upgrading and field
    // validation parse against one symbol table.
    _gosuProgramGosuHost = new GosuProgramGosuHost(null, null, _programParser);
  }

  @Override
  public byte[] upgrade(CompositeAnalyzer analyzer, byte[] content) throws Exception {
    // Field texts are rewritten in place before writing, because the callback below builds the XML
    // from the descriptor's current state. Texts pass through the program host as UTF-8 bytes and
    // are decoded back.
    for (String sField : _templateDescriptor.getFormFieldNames()) {
      final FormField formField = _formFieldNameToFormFieldMap.get(sField);
      byte[] upgradeResult = _gosuProgramGosuHost.upgrade(analyzer, UpgradeCommonFileUtil.stringToUTF8(formField.getText()));
      formField.setText(UpgradeCommonFileUtil.stringFromUTF8(upgradeResult));
    }

    return XmlUtil.write(
        content, _templateDescriptor, new XmlUtil.WritingCallback() {
          @Override
          public void writeNode(DocumentTemplateDescriptor templateDescriptor, Writer writer) {
            // Update the basic structure.

            Document doc = DOMWriter.create();
            final Node rootNode = templateDescriptor.createNode(doc);
            doc.appendChild(rootNode);

            // Update rest of structure.
            DocumentDescriptorUtil.adjustAttributes(doc);
            DOMWriter.write(doc, writer, true);
          }
        });
  }

  @Override
  public final String getValidationError() throws Exception {
    StringBuilder builder = new StringBuilder();

    // A field that parses cleanly adds nothing. Each failing field adds its message plus a
    // newline, so two bad fields give two lines and none gives null. Exceptions other than
    // ParseResultsException propagate.
    for (String sField : _templateDescriptor.getFormFieldNames()) {
      final FormField formField = _formFieldNameToFormFieldMap.get(sField);
      try {
        _programParser.parseProgram(formField.getText());
      } catch (ParseResultsException e) {
        builder.append(e.getMessage()).append("\n");
      }
    }

    String result = builder.toString();
    return result.isEmpty() ? null : result;
  }
}
