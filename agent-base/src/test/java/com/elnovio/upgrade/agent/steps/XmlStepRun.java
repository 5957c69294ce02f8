package com.elnovio.upgrade.agent.steps;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.server.sources.ModuleSources;
import com.elnovio.pl.system.server.sources.PCFSchema;
import com.elnovio.pl.system.server.sources.SourceGXTypeLoader;
import com.elnovio.pl.system.server.sources.SourcePCFTypeLoader;
import com.elnovio.pl.system.server.sources.UncompiledSources;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.loader.PCFFileParser;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;
import com.elnovio.upgrade.common.products.Release;
import com.elnovio.upgrade.common.protocol.GosuSourceKind;
import com.elnovio.upgrade.common.protocol.PreupgradeSteps;
import com.elnovio.upgrade.common.protocol.UpgradeParameters;
import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.IGosuParserFactory;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.IProgramParser;
import gw.lang.parser.IScriptabilityModifier;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeSystem;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Runs one preupgrade step the way the agent does (UpgradeRunner, the release's analyzers) over one
 * XML source (a PCF page or a GX model) of an installation's configuration module, with the
 * stand-in server's type loaders over the installation (stubs/platform). Gosu in the PCF page's
 * code blocks is parsed by the test's parser, which builds the parse tree with the stand-in's node
 * classes. A warning from the run (a failed host) fails the run.
 */
public final class XmlStepRun {
  private final Release _release;
  private final Supplier<ReleaseTraits> _traits;

  public XmlStepRun(Release release, Supplier<ReleaseTraits> traits) {
    _release = release;
    _traits = traits;
  }

  public String run(File dir, PreupgradeSteps step, GosuSourceKind kind, String path, String source) throws Exception {
    return run(dir, step, kind, path, source, text -> {
      throw new UnsupportedOperationException("no Gosu in " + path);
    });
  }

  /** Writes the source at the path under modules/configuration (the module the root pom names), runs the step over its kind, returns the text after. */
  public String run(File dir, PreupgradeSteps step, GosuSourceKind kind, String path, String source,
                    Function<String, IParsedElement> parser) throws Exception {
    File file = new File(dir, "modules/configuration/" + path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), source.getBytes(StandardCharsets.UTF_8));
    Files.write(new File(dir, "pom.xml").toPath(), "<project><modules><module>modules/configuration</module></modules></project>".getBytes(StandardCharsets.UTF_8));
    ModuleSources sources = new ModuleSources(dir);
    ConfigFileAccess.INSTANCE.set(new ConfigFileAccess(sources.getModuleRoots()));
    Version.setAppName("ExampleCenter");
    PCFFileParser.setXmlNodeFactory(PCFSchema.nodeFactory());
    PLDependencies.setPCFService(new UncompiledSources.PCFs());
    GosuParserFactory.setParserFactory(new ParserFactory(parser));
    List<ITypeLoader> loaders = Arrays.asList(new SourcePCFTypeLoader(sources), new SourceGXTypeLoader(sources));
    loaders.forEach(TypeSystem::pushTypeLoader);
    try {
      ReleaseTraits.Instance.set(_traits.get());
      UpgradeParameters parameters = new UpgradeParameters();
      parameters.setTempDirectory(new File(dir, "tmp"));
      parameters.setHintsRelativePathRoot(dir);
      Set<GosuSourceKind> others = EnumSet.allOf(GosuSourceKind.class);
      others.remove(kind);
      parameters.addSkippedSources(others.toArray(new GosuSourceKind[0]));
      StepRun.run(_release, parameters, step);
    } finally {
      loaders.forEach(TypeSystem::removeTypeLoader);
    }
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  /** A parser whose parseProgram gives the program over the test's parse tree of its text; its settings are taken as given. */
  private static class ParserFactory implements IGosuParserFactory {
    private final Function<String, IParsedElement> _parser;

    ParserFactory(Function<String, IParsedElement> parser) {
      _parser = parser;
    }

    public IGosuParser createParser(String source, ISymbolTable symbols, IScriptabilityModifier modifier) {
      return (IGosuParser) Proxy.newProxyInstance(IGosuParser.class.getClassLoader(), new Class<?>[]{IGosuParser.class}, (proxy, method, args) -> {
        if (method.getName().startsWith("set")) {
          return null;
        }
        if (!method.getName().equals("parseProgram")) {
          throw new UnsupportedOperationException(method.getName());
        }
        return StepRun.program(_parser.apply(source));
      });
    }

    public IProgramParser createProgramParser() {
      throw new UnsupportedOperationException();
    }
  }
}
