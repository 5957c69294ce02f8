package com.elnovio.upgrade.cmdline;

import com.elnovio.upgrade.cmdline.util.CodeLocationUtil;
import com.elnovio.upgrade.common.exception.DisplayableException;

import java.awt.HeadlessException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.OptionHandlerFilter;
import org.kohsuke.args4j.ParserProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command line based tool.
 *
 * @param <ARGUMENTS> the type of the arguments class.
 */
public abstract class CommandLineToolBase<ARGUMENTS extends CommandLineArgumentsBase> {
  protected final Logger logger = LoggerFactory.getLogger(getClass());
  protected final Logger consoleLogger = LoggerFactory.getLogger("console");

  final CmdlineResourceBundle bundle;
  /**
   * This is read only when run builds the parser, so setUsageWidth must be called before run.
   */
  private int usageWidth = 120;

  public CommandLineToolBase(CmdlineResourceBundle bundle) {this.bundle = bundle;}

  /**
   * Creates the instance containing the tool's command line arguments. This allows subclasses to load {@link Option} and {@link Argument}s into a
   * subclass of {@link CommandLineArgumentsBase}
   * to provide the client with the ability to provide the arguments in any order.
   *
   * @param defaultProperties default properties
   *
   * @return an instance of {@link CommandLineArgumentsBase}
   */
  protected abstract ARGUMENTS createArguments(final Properties defaultProperties);

  /**
   * Executes the command line tool.
   *
   * @param args the parsed command line arguments.
   *
   * @return a command line exit status or {@code Optional.empty()} when considering a successful execution.
   */
  protected abstract Optional<CommandLineExitStatus> execute(ARGUMENTS args);

  /**
   * Prints the tool's usage heading.
   */
  protected abstract void printUsageHeader();

  /**
   * Runs the tool within the boundaries of the method {@link System#exit(int)}. The <b>only</b> place in any command line based tool
   * where calling {@link System#exit(int)} should be called.
   *
   * @param args the command line arguments to be parsed.
   */
  public final void run(final String... args) {
    // Defaults are loaded before parsing, so values given on the command line override them.
    final ARGUMENTS arguments = createArguments(loadDefaultProperties());
    final CmdLineParser parser = new CmdLineParser(arguments, ParserProperties.defaults().withUsageWidth(usageWidth));

    try {
      parser.parseArgument(args);

      // -X prints every option, including the hidden ones, not only the public ones.
      if (arguments._help || arguments._extraOptions) {
        printUsage(parser, arguments._extraOptions);
        exit(CommandLineExitStatus.OK);
      }
      else {
        // An empty result means success, and run then returns without calling System.exit.
        execute(arguments).ifPresent(this::exit);
      }
    }
    catch (final CmdLineException e) {
      showCommandLineArgumentError(arguments, parser, e);
      exit(CommandLineExitStatus.FAILED);
    }
    catch (final CommandLineToolException e) {
      showCommandLineArgumentError(arguments, parser, e);
      exit(e.exitStatus());
    }
    catch (final DisplayableException e) {
      logger.error(bundle.message(e.getDisplaykey(), e.getArgs()));
      exit(CommandLineExitStatus.FAILED);
    }
    catch (final HeadlessException e) {
      // A test rule can make exit throw SecurityException from inside the try. Rethrowing it first
      // stops it being logged as a failure.
      handleExceptionThrownBySystemExitRule(e);
      reportError(e);
      exit(CommandLineExitStatus.HEADLESS);
    }
    catch (final Exception e) {
      handleExceptionThrownBySystemExitRule(e);

      reportError(e);
      exit(CommandLineExitStatus.FAILED);
    }
  }

  /**
   * Parse errors and tool exceptions both print the message followed by the usage.
   */
  private void showCommandLineArgumentError(final ARGUMENTS arguments, final CmdLineParser parser, final Exception e) {
    logger.error(e.getLocalizedMessage());
    printUsage(parser, arguments._extraOptions);
  }

  protected void println(final String message) {
    consoleLogger.info(message);
  }

  void reportError(final Throwable t) {
    logger.error(bundle.message("cmdline.failedWithException"), t);
  }

  /*
   * Rethrows the SecurityException raised when a test rule intercepts System.exit, so it is not reported as a failure.
   */
  private void handleExceptionThrownBySystemExitRule(final Exception e) {
    // The class is matched by name, so no test library is needed on the class path.
    if (e instanceof SecurityException && e.getClass().getName().endsWith(".CheckExitCalled")) {
      throw (SecurityException)e;
    }
  }

  /**
   * Loads the default properties from the {@code upgrade.properties} file, found in the {@code tools/etc} directory.
   *
   * @return loaded properties
   */
  @NotNull
  private Properties loadDefaultProperties() {
    final Properties props = new Properties();

    try {
      // A missing file leaves the properties empty. IO errors are logged, not thrown, so the tool
      // still runs without defaults.
      final Path toolsPath = CodeLocationUtil.findCodeLocation(CommandLineToolBase.class).getParent().getParent().getParent();
      final Path upgradeProperties = toolsPath.resolve("etc/upgrade.properties");

      if (Files.isRegularFile(upgradeProperties)) {
        try (final InputStream in = Files.newInputStream(upgradeProperties)) {
          props.load(in);
        }
      }
    }
    catch (final IOException e) {
      logger.error(bundle.message("cmdline.propertiesIOException", e));
    }

    return props;
  }

  private void printUsage(final CmdLineParser parser, final boolean extra) {
    printUsageHeader();

    final StringWriter stringWriter = new StringWriter();
    // The bundle also supplies the localized usage texts, such as "cmdline.help".
    parser.printUsage(stringWriter, bundle, extra ? OptionHandlerFilter.ALL : OptionHandlerFilter.PUBLIC);
    consoleLogger.info(stringWriter.toString());
  }

  /**
   * This is the only System.exit call; every exit path goes through it.
   */
  protected final void exit(@NotNull final CommandLineExitStatus exitStatus) {
    System.exit(exitStatus.value());
  }

  void setUsageWidth(int usageWidth) {
    this.usageWidth = usageWidth;
  }
}
