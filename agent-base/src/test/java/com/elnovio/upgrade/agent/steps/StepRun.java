package com.elnovio.upgrade.agent.steps;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.system.server.Version;
import com.elnovio.upgrade.agent.base.UpgradeRunner;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;
import com.elnovio.upgrade.common.products.Release;
import com.elnovio.upgrade.common.protocol.GosuSourceKind;
import com.elnovio.upgrade.common.protocol.PreupgradeSteps;
import com.elnovio.upgrade.common.protocol.UpgradeParameters;
import com.elnovio.upgrade.common.protocol.commands.Step;
import gw.internal.gosu.parser.JavaType;
import gw.internal.gosu.parser.ParsedElement;
import gw.internal.gosu.parser.expressions.Program;
import gw.lang.parser.IExpression;
import gw.lang.parser.IStatement;
import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.IGosuParserFactory;
import gw.lang.parser.IParseResult;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.IProgramParser;
import gw.lang.parser.IScriptabilityModifier;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.expressions.IProgram;
import gw.lang.reflect.module.IModule;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeSystem;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Runs one preupgrade step the way the agent does (UpgradeRunner, the release's analyzers) over one
 * Gosu program (.gsp) in a config module. The Gosu parser is the test's: it builds the parse tree
 * of the program's text with the stand-in node classes.
 */
public final class StepRun {
  private static boolean hostReady;
  private final Release _release;
  private final Supplier<ReleaseTraits> _traits;

  public StepRun(Release release, Supplier<ReleaseTraits> traits) {
    _release = release;
    _traits = traits;
  }

  public String run(File dir, PreupgradeSteps step, String source, Function<String, IParsedElement> parser) throws Exception {
    startHost(parser);
    File module = new File(dir, "config");
    File program = new File(module, "scripts/Script.gsp");
    program.getParentFile().mkdirs();
    Files.write(program.toPath(), source.getBytes(StandardCharsets.UTF_8));
    ConfigFileAccess.INSTANCE.set(new ConfigFileAccess(Collections.singletonMap("config", module)));

    UpgradeParameters parameters = new UpgradeParameters();
    parameters.setTempDirectory(new File(dir, "tmp"));
    parameters.setHintsRelativePathRoot(dir);
    Set<GosuSourceKind> others = EnumSet.allOf(GosuSourceKind.class);
    others.remove(GosuSourceKind.GosuProgram);
    parameters.addSkippedSources(others.toArray(new GosuSourceKind[0]));
    List<Object> statuses = new ArrayList<Object>();
    new UpgradeRunner(_release, statuses::add).run(new Step(parameters, step));
    return new String(Files.readAllBytes(program.toPath()), StandardCharsets.UTF_8);
  }

  /** What the server's start does for the agent: product name, entity types, release traits, parser. */
  private void startHost(Function<String, IParsedElement> parser) {
    Version.setAppName("ExampleCenter");
    if (!hostReady) {
      TypeSystem.pushTypeLoader(new EntityTypes());
      hostReady = true;
    }
    ReleaseTraits.Instance.set(_traits.get());
    GosuParserFactory.setParserFactory(new IGosuParserFactory() {
      /** The Carbon parser: parseExpOrProgram gives the program expression over the statements. */
      public IGosuParser createParser(String source, ISymbolTable symbols, IScriptabilityModifier modifier) {
        return (IGosuParser) Proxy.newProxyInstance(IGosuParser.class.getClassLoader(), new Class<?>[]{IGosuParser.class}, (proxy, method, args) -> {
          if (!method.getName().equals("parseExpOrProgram")) {
            throw new UnsupportedOperationException(method.getName());
          }
          return program(parser.apply(source));
        });
      }

      public IProgramParser createProgramParser() {
        return (source, symbols, options) -> {
          IProgram program = program(parser.apply(source));
          return new IParseResult() {
            public IProgram getProgram() {
              return program;
            }

            public IParsedElement getParsedElement() {
              return program.getParsedElement();
            }
          };
        };
      }
    });
  }

  /** The program expression over the parsed statements (its one child); each release takes one of them. */
  private static Program program(IParsedElement statements) {
    ParsedElement root = (ParsedElement) statements;
    Program program = new Program() {
      public IExpression getExpression() { return this; }
      public IStatement getMainStatement() { return (IStatement) root; }
      public IParsedElement getParsedElement() { return root; }
    };
    program.setLocation(root.getLocation().getOffset(), root.getLocation().getLength());
    program.addChild(root);
    return program;
  }

  /** entity.* and typekey.* types of the host's data model, as types named by the test. */
  private static class EntityTypes implements ITypeLoader {
    public IType getType(String name) {
      return name.startsWith("entity.") || name.startsWith("typekey.") ? new EntityType(name) : null;
    }

    public Set<? extends CharSequence> getAllTypeNames() {
      return Collections.emptySet();
    }

    public IModule getModule() {
      return null;
    }
  }

  public static class EntityType extends JavaType {
    private final String _name;

    public EntityType(String name) {
      super(Object.class);
      _name = name;
    }

    public String getName() {
      return _name;
    }

    public String getNamespace() {
      return _name.substring(0, _name.lastIndexOf('.'));
    }
  }
}
