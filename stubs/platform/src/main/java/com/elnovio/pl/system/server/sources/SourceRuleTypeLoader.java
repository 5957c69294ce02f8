// Stand-in for the host platform (not available to this project): the rule type loader over the
// modules' config/rules folders (.gr files, named rules.<path>), listed afresh on every call; a rule
// is a Gosu class of the type system.
package com.elnovio.pl.system.server.sources;

import com.elnovio.pl.system.rule.RuleTypeLoader;

import gw.lang.reflect.IType;
import gw.lang.reflect.module.IModule;

import java.io.File;
import java.util.Map;
import java.util.Set;

public class SourceRuleTypeLoader extends RuleTypeLoader {
  private final ModuleSources _sources;

  public SourceRuleTypeLoader(ModuleSources sources) {
    _sources = sources;
  }

  private Map<String, File> rules() {
    return _sources.find("config/rules", "rules.", "gr");
  }

  public Set<String> getAllTypeNames() {
    return rules().keySet();
  }

  public IType getType(String name) {
    File file = rules().get(name);
    return file == null ? null : new SourceGosuClass(name, file, this);
  }

  public IModule getModule() {
    return null;
  }
}
