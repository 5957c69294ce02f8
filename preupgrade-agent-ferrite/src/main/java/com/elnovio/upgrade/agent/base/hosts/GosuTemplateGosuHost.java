/*
 * Wraps a Gosu template type, looked up by full name when constructed, as an upgrade host. upgrade
 * hands the template's generator to GosuTemplateUpgradeUtil, getSourceFile finds the .gst resource
 * through the template type loader's repository, and getValidationError joins the template's
 * syntax problems into one message.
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

class GosuTemplateGosuHost implements GosuHost {
  private final ITemplateType _type;

  GosuTemplateGosuHost(String typeName) {
    _type = (ITemplateType) TypeSystem.getByFullName(typeName);
  }

  @Override
  public byte[] upgrade(CompositeAnalyzer analyzer, byte[] content) throws Exception {
    // The content is returned unchanged when the analyzer cannot upgrade Gosu, so no template
    // generator is fetched.
    if(!analyzer.canUpgradeGosu()) {
      return content;
    }

    ITemplateGenerator templateGenerator = _type.getTemplateGenerator();
    return GosuTemplateUpgradeUtil.upgradeTemplate(this, content, templateGenerator, analyzer);
  }

  @Override
  public File getSourceFile() {
    GosuTemplateTypeLoader typeLoader = (GosuTemplateTypeLoader) _type.getTypeLoader();
    IGosuClassRepository repository = typeLoader.getRepository();
    // The dotted type name becomes a resource path, for example "a.b.T" becomes "a/b/T.gst".
    URL resource = repository.findResource(_type.getName().replace('.', '/') + ".gst");
    // A template packed inside a jar has no file on disk, so the caller gets null.
    if("jar".equals(resource.getProtocol())) {
      return null; // cannot handle this case yet
    }
    try {
      return new File(resource.toURI());
    } catch(URISyntaxException e) {
      // A resource URL that cannot be turned into a URI is rethrown unchecked.
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String getName() {
    return _type.getName();
  }

  @Override
  public String getValidationError() {
    // Valid templates report null. Otherwise each syntax problem goes on its own line with the
    // trailing newline trimmed, or a fixed message is used when the generator lists none.
    if(_type.isValid()) {
      return null;
    }
    List<TemplateParseException> problems = _type.getTemplateGenerator().getTemplateSyntaxProblems();
    if(problems == null || problems.isEmpty()) {
      return "Unknown validation error";
    } else {
      StringBuilder result = new StringBuilder();
      for(TemplateParseException e : problems) {
        result.append(e).append('\n');
      }
      return result.toString().trim();
    }
  }
}
