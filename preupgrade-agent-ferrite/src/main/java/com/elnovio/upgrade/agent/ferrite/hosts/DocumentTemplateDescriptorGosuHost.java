/*
 * Upgrades the Gosu code stored in a template descriptor's form fields, not the template body.
 * Each field's text is run through an inner GosuProgramGosuHost and written back into the
 * descriptor's own FormField objects. The whole descriptor is then serialized back to XML. The
 * program parser's symbol table is built from the descriptor's context objects, and
 * getValidationError uses the same parser to check each field.
 */
package com.elnovio.upgrade.agent.ferrite.hosts;

import com.elnovio.commons.docmgmt.template.DocumentTemplateDescriptor;
import com.elnovio.commons.docmgmt.template.FormField;
import com.elnovio.upgrade.agent.base.hosts.AbstractGosuProgramParser;
import com.elnovio.upgrade.agent.base.hosts.CompositeAnalyzer;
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

public class DocumentTemplateDescriptorGosuHost
        extends AbstractFerriteDocumentTemplateGosuHost {

    private final GosuProgramGosuHost _gosuProgramGosuHost;
    private final Map<String, FormField> _formFieldNameToFormFieldMap;
    private final AbstractGosuProgramParser _programParser;

    public DocumentTemplateDescriptorGosuHost(IDocumentTemplateSource templateSource, XMLDocumentTemplateDescriptor templateDescriptor, ProgramParserTraits programParserTraits) {
        super(templateSource, templateDescriptor, true);

        // This is the descriptor's own map, so setText on its entries changes the descriptor that
        // upgrade later serializes.
        _formFieldNameToFormFieldMap = Reflection.readField(_templateDescriptor, "_formFieldNameToFormFieldMap", Map.class);

        _programParser = programParserTraits.createProgramParser(new DocumentTemplateSymbolTableFactory(templateDescriptor, _templateDescriptor.getContextObjects()));
        // The inner host is used only to upgrade program text, with the parser shared with
        // validation.
        _gosuProgramGosuHost = new GosuProgramGosuHost(null, null, _programParser);
    }

    @Override
    public byte[] upgrade(CompositeAnalyzer analyzer, byte[] content) throws Exception {
        // All fields must be rewritten before the XML is written; otherwise the output would still
        // hold the old expressions.
        for (String fieldName : _templateDescriptor.getFormFieldNames()) {
            FormField formField = _formFieldNameToFormFieldMap.get(fieldName);
            // Field text crosses the byte-based host API as UTF-8 in both directions.
            byte[] upgradeResult = _gosuProgramGosuHost.upgrade(analyzer, UpgradeCommonFileUtil.stringToUTF8(formField.getText()));
            formField.setText(UpgradeCommonFileUtil.stringFromUTF8(upgradeResult));
        }

        return XmlUtil.write(content, _templateDescriptor, new XmlUtil.WritingCallback() {
            @Override
            public void writeNode(DocumentTemplateDescriptor descriptor, Writer writer) {
                Document doc = DOMWriter.create();
                Node rootNode = descriptor.createNode(doc);
                doc.appendChild(rootNode);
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
                _programParser.parseProgram(formField.getText());
            } catch (ParseResultsException e) {
                builder.append(e.getMessage()).append("\n");
            }
        }

        String result = builder.toString();
        return result.isEmpty() ? null : result;
    }
}
