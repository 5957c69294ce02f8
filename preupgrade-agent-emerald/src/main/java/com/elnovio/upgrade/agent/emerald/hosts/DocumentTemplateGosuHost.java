/*
 * Upgrades the Gosu code embedded in a document template file itself. The template is read and
 * compiled lazily, on the first call to upgrade or getValidationError, with a symbol list built
 * from the descriptor's context objects. The compiled generator then drives the template rewrite,
 * and its syntax problems form the validation message.
 */
package com.elnovio.upgrade.agent.emerald.hosts;

import com.elnovio.upgrade.agent.base.hosts.CompositeAnalyzer;
import com.elnovio.upgrade.agent.base.hosts.GosuTemplateUpgradeUtil;
import com.elnovio.upgrade.agent.base.hosts.ProgramParserTraits;
import com.elnovio.upgrade.agent.base.hosts.UpgradeGosuDocumentProductionImpl;
import com.elnovio.upgrade.common.reflect.Reflection;

import gw.internal.gosu.template.TemplateGenerator;
import gw.lang.parser.template.ITemplateGenerator;
import gw.lang.parser.template.TemplateParseException;
import gw.plugin.document.IDocumentTemplateSource;
import gw.plugin.document.impl.XMLDocumentTemplateDescriptor;
import gw.util.concurrent.LocklessLazyVar;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.List;

public class DocumentTemplateGosuHost extends AbstractEmeraldDocumentTemplateGosuHost {

  private final LocklessLazyVar<TemplateGenerator> _templateGenerator;

  public DocumentTemplateGosuHost(IDocumentTemplateSource templateSource,
                                  XMLDocumentTemplateDescriptor templateDescriptor,
                                  final ProgramParserTraits programParserTraits) {
    // Passing false makes the host work on the template file named by the template id, with no
    // suffix.
    super(templateSource, templateDescriptor, false);
    // Building the generator reads and compiles the file, so it is deferred until first use.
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
      // A missing template file becomes an unchecked RuntimeException raised from the first get().
      templateGenerator = TemplateGenerator.getTemplate(new FileReader(_sourceFile));
    } catch (FileNotFoundException e) {
      throw new RuntimeException(e);
    }

    try {
      try {
        // The call is made reflectively and any failure is ignored, so the generator still
        // compiles where this method does not exist.
        Reflection.invoke(templateGenerator, "setDisableAlternative", void.class, boolean.class, true);
      } catch (Exception ignored) {
      }
      templateGenerator.compile(
        new UpgradeGosuDocumentProductionImpl(programParserTraits).initSymbolList(templateDescriptor, _templateDescriptor.getContextObjects()));
    } catch (Exception e) {
      System.out.println(e.getMessage());
    }
    templateGenerator.getTemplateSyntaxProblems();
    return templateGenerator;
  }

  @Override
  public byte[] upgrade(CompositeAnalyzer analyzer, byte[] content) throws Exception {
    // When the analyzer cannot upgrade Gosu, the original bytes are returned unchanged and the
    // template is never compiled.
    if (analyzer.canUpgradeGosu()) {
      return GosuTemplateUpgradeUtil.upgradeTemplate(this, content, (ITemplateGenerator) _templateGenerator.get(), analyzer);
    }
    return content;
  }

  @Override
  public String getValidationError() throws Exception {
    List<TemplateParseException> problems = _templateGenerator.get().getTemplateSyntaxProblems();
    // A null list and an empty list both count as valid.
    if (problems != null && !problems.isEmpty()) {
      StringBuilder result = new StringBuilder();
      for (TemplateParseException e : problems) {
        result.append(e).append('\n');
      }
      // Problems are joined with newlines, and trim removes the trailing one.
      return result.toString().trim();
    }
    return null;
  }

}
