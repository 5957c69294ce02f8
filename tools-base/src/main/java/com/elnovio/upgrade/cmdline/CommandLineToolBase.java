/*
 * Shared driver for command-line tools: run parses the arguments into the injected arguments
 * object, then either prints usage for help requests or hands the arguments to the subclass's
 * execute. Each failure is mapped to an exit status and logged. A present status ends the JVM
 * through exit.
 */
package com.elnovio.upgrade.cmdline;

import com.elnovio.upgrade.common.exception.DisplayableException;

import java.awt.HeadlessException;
import java.io.StringWriter;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.OptionHandlerFilter;
import org.kohsuke.args4j.ParserProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommandLineToolBase<ARGUMENTS extends CommandLineArgumentsBase> {
    protected final Logger logger = LoggerFactory.getLogger(getClass());
    protected final Logger consoleLogger = LoggerFactory.getLogger("console");
    protected final CmdlineResourceBundle bundle;
    /**
     * Read only when run builds the parser, so setUsageWidth must be called before run to take
     * effect.
     */
    protected int usageWidth = 120;

    private final ARGUMENTS arguments;

    public CommandLineToolBase(CmdlineResourceBundle bundle, ARGUMENTS arguments) {
        this.bundle = bundle;
        this.arguments = arguments;
    }

    protected abstract Optional<CommandLineExitStatus> execute(ARGUMENTS arguments) throws Exception;

    protected abstract Optional<String> usageHeader();

    public final void run(String... args) {

        CmdLineParser parser = new CmdLineParser(arguments, ParserProperties.defaults().withUsageWidth(usageWidth));

        // An empty result from the subclass leaves the JVM running instead of calling System.exit.
        execute(parser, args).ifPresent(this::exit);
    }

    @NotNull
    private Optional<CommandLineExitStatus> execute(CmdLineParser parser, String[] args) {
        try {
            parser.parseArgument(args);
            // Help and extra-options requests print usage and return OK without calling the
            // subclass; extra options also list the non-public options.
            if (arguments._help || arguments._extraOptions) {
                printUsage(parser, arguments._extraOptions);
                return Optional.of(CommandLineExitStatus.OK);
            } else {
                return execute(arguments);
            }
        } catch (CmdLineException e) {
            // Parse errors show the parser's message plus usage and always end as FAILED.
            showCommandLineArgumentError(arguments, parser, e);
            return Optional.of(CommandLineExitStatus.FAILED);
        } catch (CommandLineToolException e) {
            showCommandLineArgumentError(arguments, parser, e);
            // A tool exception carries its own exit status instead of FAILED.
            return Optional.of(e.exitStatus());
        } catch (DisplayableException e) {
            // The exception's display key and arguments are formatted through the bundle, so the
            // key must exist in it.
            logger.error(bundle.message(e.getDisplaykey(), e.getArgs()));
            return Optional.of(CommandLineExitStatus.FAILED);
        } catch (HeadlessException e) {
            reportError(e);
            return Optional.of(CommandLineExitStatus.HEADLESS);
        } catch (Exception e) {
            reportError(e);
            return Optional.of(CommandLineExitStatus.FAILED);
        }
    }

    private void showCommandLineArgumentError(ARGUMENTS arguments, CmdLineParser parser, Exception e) {
        logger.error(e.getLocalizedMessage());
        printUsage(parser, arguments._extraOptions);
    }

    void reportError(Throwable e) {
        logger.error(bundle.message("cmdline.failedWithException"), e);
    }

    private void printUsage(CmdLineParser parser, boolean extra) {
        StringWriter stringWriter = new StringWriter();
        this.usageHeader().ifPresent(header -> stringWriter.append(header).append("\n"));
        // Option descriptions are resolved through the bundle, and the optional header goes first
        // on its own line.
        parser.printUsage(stringWriter, bundle, extra ? OptionHandlerFilter.ALL : OptionHandlerFilter.PUBLIC);
        consoleLogger.info(stringWriter.toString());
    }

    protected final void exit(@NotNull CommandLineExitStatus exitStatus) {
        // Terminates the whole JVM, so nothing after a call to run executes once a status is
        // present.
        System.exit(exitStatus.value());
    }

    public void setUsageWidth(int usageWidth) {
        this.usageWidth = usageWidth;
    }
}
