/*
 * Upgrades and validates a Gosu document template whose generator is built lazily from the
 * inherited source file. The first call to upgrade or getValidationError reads the template and
 * compiles it against a symbol table from the inherited factory. Later calls reuse that compiled
 * generator. Upgrading is delegated to GosuTemplateUpgradeUtil, and validation reports the
 * generator's syntax problems.
 */
package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.upgrade.common.reflect.Reflection;

import gw.internal.gosu.template.TemplateGenerator;
import gw.lang.parser.template.ITemplateGenerator;
import gw.lang.parser.template.TemplateParseException;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.util.concurrent.LazyVar;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.List;

public class DocumentTemplateGosuHost extends AbstractDocumentTemplateGosuHostBase {
  private final LazyVar<TemplateGenerator> _templateGenerator;

  public DocumentTemplateGosuHost(IDocumentTemplateDescriptor templateDescriptor, final ProgramParserTraits programParserTraits) {
    super(templateDescriptor, true);
    _templateGenerator = new LazyVar<TemplateGenerator>() {
      @Override
      protected TemplateGenerator init() {
        return initTemplateGenerator(programParserTraits);
      }
    };
  }

  private TemplateGenerator initTemplateGenerator(ProgramParserTraits programParserTraits) {
    TemplateGenerator templateGenerator;
    try {
      // A missing source file surfaces as a RuntimeException from the first get(), not from the
      // constructor.
      templateGenerator = TemplateGenerator.getTemplate(new FileReader(_sourceFile));
    } catch (FileNotFoundException e) {
      throw new RuntimeException(e);
    }

    try {
      try {
        // This is invoked by reflection with true. A failure of this call alone is swallowed, and
        // compilation still proceeds.
        Reflection.invoke(templateGenerator, "setDisableAlternative", void.class, boolean.class, true);
      } catch (Exception ignored) {
        // setDisableAlternative() isn't present in every release
      }
      templateGenerator.compile(_symbolTableFactory.createSymbolTable(programParserTraits));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }

    templateGenerator.getTemplateSyntaxProblems();
    return templateGenerator;
  }

  @Override
  public byte[] upgrade(CompositeAnalyzer analyzer, byte[] content) throws Exception {
    // When the analyzer cannot upgrade Gosu, the bytes come back unchanged and this call never
    // compiles the template.
    if (analyzer.canUpgradeGosu()) {
      return GosuTemplateUpgradeUtil.upgradeTemplate(this, content, (ITemplateGenerator) _templateGenerator.get(), analyzer);
    }
    return content;
  }

  @Override
  public String getValidationError() throws Exception {
    List<TemplateParseException> problems = _templateGenerator.get().getTemplateSyntaxProblems();
    if (problems != null && !problems.isEmpty()) {
      StringBuilder result = new StringBuilder();
      for (TemplateParseException e : problems) {
        result.append(e).append('\n');
      }
      // Each problem is followed by a newline and the last one is trimmed, so a single problem
      // yields just its text. A null or empty list yields null.
      return result.toString().trim();
    }
    return null;
  }
}
