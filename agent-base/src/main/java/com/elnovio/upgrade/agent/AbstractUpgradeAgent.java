package com.elnovio.upgrade.agent;

import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.InitTabCallback;
import com.elnovio.upgrade.agent.base.UpgradeRunner;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;
import com.elnovio.upgrade.agent.logging.UpgradeLoggers;
import com.elnovio.upgrade.bytecode.ClassPatcher;
import com.elnovio.upgrade.bytecode.ClassesPatcherProvider;
import com.elnovio.upgrade.common.products.Release;
import com.elnovio.upgrade.common.protocol.StatusCallback;
import com.elnovio.upgrade.common.protocol.UpgradeServer;
import com.elnovio.upgrade.common.protocol.commands.Step;
import com.elnovio.upgrade.common.protocol.status.AfterEnterRunLevel;
import com.elnovio.upgrade.common.protocol.status.AfterLeaveRunLevel;
import com.elnovio.upgrade.common.protocol.status.BeforeEnterRunLevel;
import com.elnovio.upgrade.common.protocol.status.BeforeLeaveRunLevel;
import com.elnovio.upgrade.common.protocol.status.Started;
import com.elnovio.upgrade.common.protocol.status.Starting;
import com.elnovio.upgrade.common.protocol.status.Status;

import gw.api.system.server.Runlevel;

import java.io.ByteArrayInputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.Arrays;
import java.util.Map;

/**
 * Provides an upgrade API visible to the upgrade tool.
 * Requires the agent to set up dependencies specific to the product.
 * Invokes the preupgrade steps that are communicated from the upgrade tool.
 * Implements an init tab callback to run the preupgrade steps once the
 * {@link Runlevel#NODAEMONS} runlevel is entered during startup.
 */
public abstract class AbstractUpgradeAgent implements InitTabCallback {

    private UpgradeServer _upgradeServer;

    /**
     * Installs a shutdown hook that halts the VM immediately instead of going through
     * a normal shutdown, installs the class patching transformer and connects to the
     * upgrade tool on the port given as agent argument.
     * The upgrade steps run on the {@link Runlevel#NODAEMONS} runlevel.
     */
    protected final void premainInternal(String agentArgs, final Instrumentation inst) throws Exception {
        try {

            // The same Runnable serves as the shutdown hook and is handed to the upgrade server,
            // so either path ends in an immediate halt.
            Runnable forciblyHaltRunnable = forciblyHaltRunnable();

            // A shutdown hook that calls halt stops the VM at once, so a normal exit never
            // completes the usual shutdown sequence.
            Runtime.getRuntime().addShutdownHook(new Thread(forciblyHaltRunnable));

            // Only classes loaded after this call go through the transformer, so it is installed
            // before the connection and startup callbacks load more classes.
            installTransformer(inst);

            // The agent argument must be a decimal port number. A null or non-numeric value throws
            // here, and the catch below halts the VM.
            int port = Integer.parseInt(agentArgs);

            _upgradeServer = UpgradeServer.init(port, forciblyHaltRunnable);

            _upgradeServer.sendStatus(new Starting());

            // This is registered last, so every runlevel callback sees an initialised
            // _upgradeServer.
            InitTab.addCallback(this);
        } catch (Throwable t) {
            // Any failure during setup stops the VM instead of letting the server start without
            // the agent.
            forciblyHalt(t);
        }
    }

    private static Runnable forciblyHaltRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                forciblyHalt(null);
            }
        };
    }

    /**
     * Prints the trace when given, waits 3 seconds before halting, and always exits with status 0.
     * An interrupt only cuts the wait short.
     */
    private static void forciblyHalt(Throwable t) {
        try {
            if (t != null) {
                t.printStackTrace();
                Thread.sleep(3000);
            }
        } catch (InterruptedException ignore) {

        } finally {
            Runtime.getRuntime().halt(0);
        }
    }

    private void installTransformer(final Instrumentation inst) {
        ClassesPatcherProvider provider = createProvider();
        final Map<String, ClassPatcher> patchers = provider.getPatchers();
        inst.addTransformer(new ClassFileTransformer() {

            @Override
            public byte[] transform(
                    ClassLoader loader,
                    String className,
                    Class<?> classBeingRedefined,
                    ProtectionDomain protectionDomain,
                    byte[] classfileBuffer) throws IllegalClassFormatException {

                // Patcher keys use dots for both package and nested separators, e.g.
                // "a/b/Outer$Inner" is looked up as "a.b.Outer.Inner".
                ClassPatcher patcher = patchers.get(className.replace('/', '.').replace('$', '.'));

                if (patcher != null) {
                    try {
                        return patcher.patch(new ByteArrayInputStream(classfileBuffer));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Returning null keeps the original bytes, so a failed patch leaves the
                        // class unpatched instead of failing its load.
                        return null;
                    }
                } else {
                    return null;
                }
            }
        });
    }

    @Override
    public void beforeEnterRunlevel(Runlevel runlevel) {
        _upgradeServer.sendStatus(new BeforeEnterRunLevel(runlevel.name()));
    }

    @Override
    public void afterEnterRunlevel(Runlevel runlevel) {
        _upgradeServer.sendStatus(new AfterEnterRunLevel(runlevel.name()));
        // Only NODAEMONS runs the steps. The VM is then halted, so startup never goes past this
        // runlevel.
        if (runlevel == Runlevel.NODAEMONS) {
            try {
                setupDependencies();

                runUpgradeSteps();

                forciblyHalt(null);
            } catch (Throwable t) {
                forciblyHalt(t);
            }
        }
    }

    @Override
    public void beforeLeaveRunlevel(Runlevel runlevel) {
        _upgradeServer.sendStatus(new BeforeLeaveRunLevel(runlevel.name()));
        // Leaving any runlevel is unexpected in this flow, so the VM is stopped.
        forciblyHalt(new IllegalStateException("Leaving " + runlevel));
    }

    @Override
    public void afterLeaveRunlevel(Runlevel runlevel) {
        _upgradeServer.sendStatus(new AfterLeaveRunLevel(runlevel.name()));
        forciblyHalt(new IllegalStateException("Left " + runlevel));
    }

    /**
     * Required by the InitTabCallback interface, this isn't used by the agent.
     */
    @Override
    public int compareTo(InitTabCallback o) {
        return 0;
    }

    /**
     * Sets up the product-specific dependencies used by the upgrade steps.
     */
    private void setupDependencies() throws Exception {
        initPluginTools();
        setupServiceToken();
        // Traits are set last, after plugin tools and the service token, just before any step
        // runs.
        ReleaseTraits.Instance.set(createTraits());
    }

    /**
     * Execute the preupgrade steps received from the upgrade server
     * until it has no more steps to send.
     * A failing step is logged and the next step is run.
     */
    private void runUpgradeSteps() throws Exception {

        _upgradeServer.sendStatus(new Started());

        StatusCallback callback = new StatusCallback() {
            @Override
            public void status(Status status) {
                _upgradeServer.sendStatus(status);
            }
        };

        UpgradeRunner upgradeRunner = new UpgradeRunner(getRelease(), callback);
        Step stepCommand;
        // A null step from the server ends the run.
        while ((stepCommand = _upgradeServer.receiveNextStep()) != null) {
            try {
                UpgradeLoggers.upgradeLogger().info("Running preupgrade step " + Arrays.toString(stepCommand.stepsInfo()));
                upgradeRunner.run(stepCommand);
            } catch (Exception e) {
                UpgradeLoggers.upgradeLogger().warn("Preupgrade step " + Arrays.toString(stepCommand.stepsInfo()) + " failed", e);
            }
        }
    }

    abstract protected ClassesPatcherProvider createProvider();

    abstract protected void initPluginTools();

    abstract protected void setupServiceToken();

    abstract protected Release getRelease();

    abstract protected ReleaseTraits createTraits();
}
