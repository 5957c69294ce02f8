/*
 * Upgrades the body of a document template file, resolved without a suffix. A TemplateGenerator is
 * built lazily on first use and then shared by upgrade and getValidationError. Building it reads
 * the file, tries reflectively to turn off the alternative mode, and compiles against a symbol
 * list from the descriptor's context objects. A compile failure is only printed, so the generator
 * is still returned and its problems surface through getValidationError.
 */
package com.elnovio.upgrade.agent.ferrite.hosts;

import com.elnovio.upgrade.agent.base.hosts.CompositeAnalyzer;
import com.elnovio.upgrade.agent.base.hosts.GosuTemplateUpgradeUtil;
import com.elnovio.upgrade.agent.base.hosts.ProgramParserTraits;
import com.elnovio.upgrade.agent.base.hosts.UpgradeGosuDocumentProductionImpl;
import com.elnovio.upgrade.common.reflect.Reflection;

import gw.internal.gosu.template.TemplateGenerator;
import gw.lang.parser.template.TemplateParseException;
import gw.plugin.document.IDocumentTemplateSource;
import gw.plugin.document.impl.XMLDocumentTemplateDescriptor;
import gw.util.concurrent.LocklessLazyVar;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.List;

public class DocumentTemplateGosuHost
        extends AbstractFerriteDocumentTemplateGosuHost {

    /**
     * Not built in the constructor, so a host that is never upgraded or validated never reads or
     * compiles its file.
     */
    private final LocklessLazyVar<TemplateGenerator> _templateGenerator;

    public DocumentTemplateGosuHost(IDocumentTemplateSource templateSource, final XMLDocumentTemplateDescriptor templateDescriptor, final ProgramParserTraits programParserTraits) {
        super(templateSource, templateDescriptor, false);

        _templateGenerator = new LocklessLazyVar<TemplateGenerator>() {
            @Override
            protected TemplateGenerator init() {
                return initTemplateGenerator(programParserTraits, templateDescriptor);
            }
        };

    }

    private TemplateGenerator initTemplateGenerator(ProgramParserTraits programParserTraits, XMLDocumentTemplateDescriptor templateDescriptor) {
        TemplateGenerator templateGenerator;
        try {
            // FileReader decodes with the platform default charset; a missing file becomes a
            // RuntimeException thrown out of the lazy get().
            templateGenerator = TemplateGenerator.getTemplate(new FileReader(_sourceFile));
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
        try {
            try {
                // Any exception from this reflective call is ignored, so compilation still runs.
                Reflection.invoke(templateGenerator, "setDisableAlternative", void.class, boolean.class, true);
            } catch (Exception e) {
                // ok
            }
            templateGenerator.compile(new UpgradeGosuDocumentProductionImpl(programParserTraits)
                    .initSymbolList(templateDescriptor, _templateDescriptor.getContextObjects())
            );
        } catch (Exception e) {
            // Compile errors go only to standard output; the caller still receives the generator.
            System.out.println(e.getMessage());
        }
        templateGenerator.getTemplateSyntaxProblems();
        return templateGenerator;
    }

    @Override
    public byte[] upgrade(CompositeAnalyzer analyzer, byte[] content) throws Exception {
        // When the analyzer cannot upgrade Gosu, the content is returned unchanged and the
        // generator is never built.
        if (analyzer.canUpgradeGosu()) {
            return GosuTemplateUpgradeUtil.upgradeTemplate(this, content, _templateGenerator.get(), analyzer);
        } else {
            return content;
        }
    }

    @Override
    public String getValidationError() throws Exception {
        List<TemplateParseException> problems = _templateGenerator.get().getTemplateSyntaxProblems();
        // A null or empty problem list means valid. Otherwise each problem's string form goes on
        // its own line, and trim drops the final newline.
        if (problems == null || problems.isEmpty()) {
            return null;
        } else {
            StringBuilder result = new StringBuilder();
            for (TemplateParseException e : problems) {
                result.append(e).append('\n');
            }
            return result.toString().trim();
        }
    }
}
