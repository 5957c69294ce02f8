/*
 * Runs one preupgrade step on one test source and returns the source's text afterwards. The source
 * is written into a "config" module under the given directory. The run then registers entity types
 * and the Gosu class loader, sets the release traits and installs a parser factory that returns
 * the test's parse tree, and calls UpgradeRunner. Type loaders are global and pushed once per JVM,
 * while the traits and the parser factory are replaced on every run. The shared CLASSES loader is
 * pointed at the current file before the step runs, and any Warning from the runner becomes an
 * AssertionError.
 */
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
import com.elnovio.upgrade.common.protocol.status.Warning;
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
import gw.fs.IFile;
import gw.lang.parser.statements.IClassStatement;
import gw.lang.reflect.gs.GosuClassTypeLoader;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.gs.IGosuClassRepository;
import gw.lang.reflect.gs.ISourceFileHandle;

import java.io.File;
import java.io.IOException;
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
 * of the program's text with the stand-in node classes. A warning from the run (a failed host)
 * fails the run.
 */
public final class StepRun {
  /**
   * Static, so the type loaders are pushed onto the global TypeSystem only by the first run in the
   * JVM, whichever instance makes it; later runs reuse them.
   */
  private static boolean hostReady;
  private final Release _release;
  /**
   * Called once per run in startHost, so the supplier can give each run its own traits object.
   */
  private final Supplier<ReleaseTraits> _traits;

  private final GosuSourceKind _kind;
  /**
   * For kind GosuClass this dotted name also sets the file path: "a.b.C" is written to
   * gsrc/a/b/C.gs. Programs always go to scripts/Script.gsp.
   */
  private final String _className;

  /** Runs steps over a Gosu program (kind GosuProgram) or a Gosu class (kind GosuClass) of the given name. */
  public StepRun(Release release, Supplier<ReleaseTraits> traits, GosuSourceKind kind, String className) {
    _release = release;
    _traits = traits;
    _kind = kind;
    _className = className;
  }

  public StepRun(Release release, Supplier<ReleaseTraits> traits, GosuSourceKind kind) {
    this(release, traits, kind, "scripts.Script");
  }

  public StepRun(Release release, Supplier<ReleaseTraits> traits) {
    this(release, traits, GosuSourceKind.GosuProgram);
  }

  /**
   * Writes the source as UTF-8 to the module, runs the step, and reads the same file back, so the
   * result is the text the step left on disk.
   */
  public String run(File dir, PreupgradeSteps step, String source, Function<String, IParsedElement> parser) throws Exception {
    startHost(parser);
    File module = new File(dir, "config");
    File program = new File(module, _kind == GosuSourceKind.GosuClass ? "gsrc/" + _className.replace('.', '/') + ".gs" : "scripts/Script.gsp");
    // Set before the file is written; the loader reads the file only when the class statement is
    // asked for its root, which happens during the run.
    CLASSES.set(program, _className, parser);
    program.getParentFile().mkdirs();
    Files.write(program.toPath(), source.getBytes(StandardCharsets.UTF_8));
    // Replaces the module list with the single module "config", so host sources that scan modules
    // only see this directory.
    ConfigFileAccess.INSTANCE.set(new ConfigFileAccess(Collections.singletonMap("config", module)));

    UpgradeParameters parameters = new UpgradeParameters();
    parameters.setTempDirectory(new File(dir, "tmp"));
    parameters.setHintsRelativePathRoot(dir);
    // Every source kind except this run's kind is skipped, so only the test's one file is
    // processed.
    Set<GosuSourceKind> others = EnumSet.allOf(GosuSourceKind.class);
    others.remove(_kind);
    parameters.addSkippedSources(others.toArray(new GosuSourceKind[0]));
    run(_release, parameters, step);
    return new String(Files.readAllBytes(program.toPath()), StandardCharsets.UTF_8);
  }

  /** Runs the step with the agent's UpgradeRunner; a warning from the run (a failed host) fails the run. */
  static void run(Release release, UpgradeParameters parameters, PreupgradeSteps step) throws Exception {
    // Only Warning statuses are kept; every other status is ignored.
    List<Object> warnings = new ArrayList<Object>();
    new UpgradeRunner(release, status -> {
      if (status instanceof Warning) {
        warnings.add(status);
      }
    }).run(new Step(parameters, step));
    // Checked after the run ends, so the error lists every warning rather than only the first.
    if (!warnings.isEmpty()) {
      throw new AssertionError(warnings.toString());
    }
  }

  /** What the server's start does for the agent: product name, entity types, release traits, parser. */
  private void startHost(Function<String, IParsedElement> parser) {
    Version.setAppName("ExampleCenter");
    // Without this guard each run would push another pair of loaders onto the TypeSystem.
    if (!hostReady) {
      TypeSystem.pushTypeLoader(new EntityTypes());
      TypeSystem.pushTypeLoader(CLASSES);
      hostReady = true;
    }
    // Set on every run, because runs of different releases may follow one another in the same JVM.
    ReleaseTraits.Instance.set(_traits.get());
    GosuParserFactory.setParserFactory(new IGosuParserFactory() {
      /** The Carbon parser: parseExpOrProgram gives the program expression over the statements. */
      public IGosuParser createParser(String source, ISymbolTable symbols, IScriptabilityModifier modifier) {
        // A dynamic proxy that answers only parseExpOrProgram, with the test's tree wrapped by
        // program(); any other parser method throws with that method's name.
        return (IGosuParser) Proxy.newProxyInstance(IGosuParser.class.getClassLoader(), new Class<?>[]{IGosuParser.class}, (proxy, method, args) -> {
          if (!method.getName().equals("parseExpOrProgram")) {
            throw new UnsupportedOperationException(method.getName());
          }
          return program(parser.apply(source));
        });
      }

      public IProgramParser createProgramParser() {
        // The symbol table and options are ignored; the source alone decides the tree.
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
  static Program program(IParsedElement statements) {
    // The test's parser must return a ParsedElement subclass, otherwise this cast throws
    // ClassCastException.
    ParsedElement root = (ParsedElement) statements;
    Program program = new Program() {
      public IExpression getExpression() { return this; }
      public IStatement getMainStatement() { return (IStatement) root; }
      public IParsedElement getParsedElement() { return root; }
    };
    // The program covers exactly the span of the parsed statements, which are added as its only
    // child.
    program.setLocation(root.getLocation().getOffset(), root.getLocation().getLength());
    program.addChild(root);
    return program;
  }

  private static final Classes CLASSES = new Classes();

  /** The Gosu classes of the config module: the one class over the test's source file. */
  private static class Classes extends GosuClassTypeLoader {
    private File _file;
    private String _name;
    private Function<String, IParsedElement> _parser;

    void set(File file, String name, Function<String, IParsedElement> parser) {
      _file = file;
      _name = name;
      _parser = parser;
    }

    public Set<String> getAllTypeNames() {
      // A program file such as Script.gsp does not end with ".gs", so in program runs this loader
      // names no types and getType returns null.
      return _file.getName().endsWith(".gs") ? Collections.singleton(_name) : Collections.emptySet();
    }

    public IType getType(String name) {
      // The class proxy answers four methods by name; any other call throws
      // UnsupportedOperationException.
      return getAllTypeNames().contains(name) ? proxy(IGosuClass.class, method -> {
        switch (method) {
          case "getName": return name;
          case "isValid": return true;
          case "getSourceFileHandle": return (ISourceFileHandle) () -> new IFile() {
            public boolean isJavaFile() { return true; }
            public File toJavaFile() { return _file; }
          };
          // On this statement proxy, findRootParsedElement re-reads and re-parses the file on
          // every call, so it sees whatever text is on disk at that moment; all other methods
          // return null.
          case "getClassStatement": return proxy(IClassStatement.class, m -> m.equals("findRootParsedElement") ? parse() : null);
          default: throw new UnsupportedOperationException(method);
        }
      }) : null;
    }

    private IParsedElement parse() throws IOException {
      return _parser.apply(new String(Files.readAllBytes(_file.toPath()), StandardCharsets.UTF_8));
    }

    public IGosuClassRepository getRepository() { return null; }
    public IModule getModule() { return null; }
  }

  interface Answer {
    Object of(String method) throws Exception;
  }

  private static <T> T proxy(Class<T> type, Answer answer) {
    // The Answer is given only the method name, so overloads share one answer and the call
    // arguments are ignored.
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> answer.of(method.getName())));
  }

  /** entity.* and typekey.* types of the host's data model, as types named by the test. */
  private static class EntityTypes implements ITypeLoader {
    public IType getType(String name) {
      // Any name with one of these prefixes resolves, for example "entity.Claim". getAllTypeNames
      // is empty, so these types are found only by exact lookup.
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
      // Backed by Object.class; only the name and the namespace differ from that Java type.
      super(Object.class);
      _name = name;
    }

    public String getName() {
      return _name;
    }

    public String getNamespace() {
      // Everything before the last dot: "entity.Claim" gives "entity". EntityTypes only creates
      // names that start with a dotted prefix.
      return _name.substring(0, _name.lastIndexOf('.'));
    }
  }
}
