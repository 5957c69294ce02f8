/*
 * Upgrades the Gosu code in the form fields of a document template descriptor and writes the
 * descriptor back as XML. Each field's text is run through a shared GosuProgramGosuHost, whose
 * parser gets a symbol table built from the descriptor's context objects. The upgraded text is
 * stored back into the descriptor's FormField objects before serialization, so the XML written out
 * carries the new code. Validation parses every field with the same parser and collects the parse
 * error messages.
 */
package com.elnovio.upgrade.agent.emerald.hosts;

import com.elnovio.commons.docmgmt.template.DocumentTemplateDescriptor;
import com.elnovio.commons.docmgmt.template.FormField;
import com.elnovio.upgrade.agent.base.hosts.AbstractGosuProgramParser;
import com.elnovio.upgrade.agent.base.hosts.CompositeAnalyzer;
import com.elnovio.upgrade.agent.base.hosts.DocumentDescriptorUtil;
import com.elnovio.upgrade.agent.base.hosts.DocumentTemplateSymbolTableFactory;
import com.elnovio.upgrade.agent.base.hosts.GosuProgramGosuHost;
import com.elnovio.upgrade.agent.base.hosts.ProgramParserTraits;
import com.elnovio.upgrade.agent.xml.XmlUtil;
import com.elnovio.upgrade.common.reflect.Reflection;
import com.elnovio.upgrade.common.util.UpgradeCommonFileUtil;

import gw.lang.parser.exceptions.ParseResultsException;
import gw.pl.util.xml.DOMWriter;
import gw.plugin.document.IDocumentTemplateSource;
import gw.plugin.document.impl.XMLDocumentTemplateDescriptor;

import java.io.Writer;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class DocumentTemplateDescriptorGosuHost extends AbstractEmeraldDocumentTemplateGosuHost {

  private final GosuProgramGosuHost _gosuProgramGosuHost;
  private final Map<String, FormField> _formFieldNameToFormFieldMap;
  private final AbstractGosuProgramParser _programParser;

  public DocumentTemplateDescriptorGosuHost(IDocumentTemplateSource templateSource,
                                            XMLDocumentTemplateDescriptor templateDescriptor,
                                            ProgramParserTraits programParserTraits) {
    // Passing true makes the source file and name refer to the ".descriptor" file.
    super(templateSource, templateDescriptor, true);
    // The live field map is read by reflection, so calling setText on its entries changes the
    // descriptor that is serialized later.
    _formFieldNameToFormFieldMap = Reflection.readField(_templateDescriptor, "_formFieldNameToFormFieldMap", Map.class);
    _programParser = programParserTraits.createProgramParser(new DocumentTemplateSymbolTableFactory(templateDescriptor, _templateDescriptor.getContextObjects()));
    // This program host is used only to upgrade field text; the two nulls are passed as they
    // stand.
    _gosuProgramGosuHost = new GosuProgramGosuHost(null, null, _programParser);
  }

  @Override
  public byte[] upgrade(CompositeAnalyzer analyzer, byte[] content) throws Exception {
    // This loop must run before XmlUtil.write, because the serialized XML is built from the
    // mutated FormField texts.
    for (String fieldName : _templateDescriptor.getFormFieldNames()) {
      FormField formField = _formFieldNameToFormFieldMap.get(fieldName);
      byte[] upgradeResult = _gosuProgramGosuHost.upgrade(analyzer, UpgradeCommonFileUtil.stringToUTF8(formField.getText()));
      formField.setText(UpgradeCommonFileUtil.stringFromUTF8(upgradeResult));
    }
    // The callback rebuilds the whole descriptor as a fresh DOM, fixes its attributes and writes
    // it with the boolean flag set to true.
    return XmlUtil.write(content, _templateDescriptor, new XmlUtil.WritingCallback() {
      @Override
      public void writeNode(DocumentTemplateDescriptor descriptor, Writer writer) {
        Document doc = DOMWriter.create();
        Node rootNode = descriptor.createNode(doc);
        doc.appendChild(rootNode);
        DocumentDescriptorUtil.adjustAttributes(doc);
        DOMWriter.write(doc, writer, true);
      }
    });
  }

  @Override
  public String getValidationError() throws Exception {
    StringBuilder builder = new StringBuilder();
    for (String fieldName : _templateDescriptor.getFormFieldNames()) {
      FormField formField = _formFieldNameToFormFieldMap.get(fieldName);
      try {
        // Only ParseResultsException is caught; any other failure ends validation and propagates.
        _programParser.parseProgram(formField.getText());
      } catch (ParseResultsException e) {
        builder.append(e.getMessage()).append("\n");
      }
    }
    String result = builder.toString();
    // Null means that every field parsed; otherwise the result holds one message per failing
    // field, each followed by a newline.
    return result.isEmpty() ? null : result;
  }
}
