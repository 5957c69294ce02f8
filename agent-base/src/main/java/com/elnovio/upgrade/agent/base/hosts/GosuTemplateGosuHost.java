/*
 * Represents a Gosu template type, resolved by full name in the type system. upgrade delegates to
 * GosuTemplateUpgradeUtil with the type's template generator. getSourceFile finds the ".gst"
 * resource through the type loader's repository. getValidationError gathers the generator's syntax
 * problems.
 */
package com.elnovio.upgrade.agent.base.hosts;

import gw.lang.parser.template.ITemplateGenerator;
import gw.lang.parser.template.TemplateParseException;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuTemplateTypeLoader;
import gw.lang.reflect.gs.IGosuClassRepository;
import gw.lang.reflect.gs.ITemplateType;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

/**
 * Represents a Gosu template resource.
 *
 * @exclude
 */
class GosuTemplateGosuHost implements GosuHost {

  GosuTemplateGosuHost(final String typeName) {
    // The cast assumes the name resolves to a template type; any other type fails here.
    _type = (ITemplateType) TypeSystem.getByFullName(typeName);
  }

  public byte[] upgrade(final CompositeAnalyzer analyzer, final byte[] content) throws Exception {
    if (!analyzer.canUpgradeGosu()) {
      return content;
    }

    final ITemplateGenerator templateGenerator = _type.getTemplateGenerator();
    return GosuTemplateUpgradeUtil.upgradeTemplate(this, content, templateGenerator, analyzer);
  }

  public File getSourceFile() {
    final IGosuClassRepository repository = ((GosuTemplateTypeLoader) _type.getTypeLoader()).getRepository();
    // The name maps to a resource path, so "a.b.T" becomes "a/b/T.gst".
    final URL resource = repository.findResource(_type.getName().replace('.', '/') + ".gst");

    // A template packaged in a jar has no file on disk, so null is returned.
    if ("jar".equals(resource.getProtocol())) {
      return null;
    }

    try {
      return new File(resource.toURI());
    } catch (final URISyntaxException e) {
      throw new IllegalStateException(e);
    }
  }

  public String getName() {
    return _type.getName();
  }

  public String getValidationError() {
    if (_type.isValid()) {
      return null;
    }

    final List<TemplateParseException> problems = _type.getTemplateGenerator().getTemplateSyntaxProblems();
    // An invalid type with no recorded problems still gets a message, so a non-null result always
    // means invalid.
    if (problems == null || problems.isEmpty()) {
      return "Unknown validation error";
    }

    final StringBuilder result = new StringBuilder();
    for (final TemplateParseException e : problems) {
      result.append(e).append('\n');
    }
    // Each problem goes on its own line; trim drops the last newline.
    return result.toString().trim();
  }

  private final ITemplateType _type;
}
