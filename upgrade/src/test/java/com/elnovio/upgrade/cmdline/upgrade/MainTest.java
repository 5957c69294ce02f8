/*
 * End-to-end tests of the upgrade command line. Each test builds a PC 9 source installation and a
 * PC 10 target installation under a fresh JUnit folder, then launches Main as a child java
 * process. It checks the exit status, the captured console output and the files left in the
 * temporary copy under the target. The helpers stack: upgrade appends "-t target source", run puts
 * the selection and enabling of the test step in front, and main spawns the process. The field
 * output always holds only the latest process's text, so each output assertion must follow the
 * call it checks.
 */
package com.elnovio.upgrade.cmdline.upgrade;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The upgrade program's jobs, each run as the user runs it: Main in its own JVM (it ends with
 * System.exit), wired by its Guice modules, on installations made here. The step is the test
 * resource steps/custom/rename-old-panel.step.yaml (disabled, so each run enables it).
 */
class MainTest {

    /**
     * Step id passed to --step and --enable-step; the skip test names the same step in camel case
     * as RenameOldPanel.
     */
    private static final String STEP = "rename-old-panel";
    /**
     * Path relative to an installation root; the test step turns its OldPanel element into
     * NewPanel, and results are read from the copy of this path under temp.
     */
    private static final String PCF = "modules/configuration/config/web/pcf/Panel.pcf";

    /**
     * A new folder for each test, which is also the child process's working directory.
     */
    @TempDir
    Path dir;
    private Path source;
    private Path target;
    private Path temp;
    /**
     * Combined stdout and stderr of the most recent main call, replaced by every call.
     */
    private String output;

    @BeforeEach
    void installations() throws IOException {
        // Same product code and a newer target, which the refusal test shows both checks require.
        source = installation("source", "PC", 9);
        target = installation("target", "PC", 10);
        // Where every mode writes its copy and where the assertions read results.
        temp = target.resolve("tmp/cfg-upgrade");
        write(source.resolve(PCF), "<PCF>\n  <OldPanel id=\"p\"/>\n</PCF>\n");
        // Gives the source a .git folder so that its exclusion by default can be checked.
        write(source.resolve("modules/configuration/.git/HEAD"), "ref\n");
    }

    @Test
    void createCopiesTheSourceIntoTempAndRunsTheSteps() throws Exception {
        // Create into an empty temp succeeds with status 0; 127 is the status these tests expect
        // for a refused run.
        assertEquals(0, upgrade());
        assertTrue(read(temp.resolve(PCF)).contains("<NewPanel id=\"p\"/>"), output);
        assertTrue(Files.exists(temp.resolve("modules/base/product.properties")));
        assertFalse(Files.exists(temp.resolve("modules/configuration/.git")), "excluded by default");
        // a second create finds the earlier work and refuses
        assertEquals(127, upgrade());
        assertTrue(output.contains("already holds files from an earlier upgrade"), output);
    }

    @Test
    void appendCopiesOnlyWhatTempLacks() throws Exception {
        // An older copy already in temp; append keeps it, so the step rewrites id "kept" rather
        // than the source's id "p".
        write(temp.resolve(PCF), "<PCF><OldPanel id=\"kept\"/></PCF>");
        // Exists only in the source, so append must copy it.
        write(source.resolve("modules/configuration/config/Other.pcf"), "<PCF/>");
        assertEquals(0, upgrade("--mode", "append"));
        assertTrue(read(temp.resolve(PCF)).contains("<NewPanel id=\"kept\"/>"), output);
        assertTrue(Files.exists(temp.resolve("modules/configuration/config/Other.pcf")));
    }

    @Test
    void overwriteCopiesOverTempAndKeepsTheRest() throws Exception {
        // Overwrite replaces this file from the source (id "p") but leaves extra.txt, which only
        // temp has.
        write(temp.resolve(PCF), "<PCF><OldPanel id=\"old\"/></PCF>");
        write(temp.resolve("extra.txt"), "x");
        assertEquals(0, upgrade("--mode", "overwrite"));
        assertTrue(read(temp.resolve(PCF)).contains("<NewPanel id=\"p\"/>"), output);
        assertTrue(Files.exists(temp.resolve("extra.txt")));
    }

    @Test
    void cleanDeletesTempFirst() throws Exception {
        // Clean must delete this temp-only file before copying.
        write(temp.resolve("extra.txt"), "x");
        assertEquals(0, upgrade("--mode", "clean"));
        assertFalse(Files.exists(temp.resolve("extra.txt")));
        assertTrue(read(temp.resolve(PCF)).contains("NewPanel"), output);
    }

    @Test
    void updateRunsTheStepsOnTempAsItIs() throws Exception {
        // Update with nothing in temp is refused.
        assertEquals(127, upgrade("--mode", "update"));
        assertTrue(output.contains("--mode update needs an earlier upgrade"), output);
        assertEquals(0, upgrade());
        // After a create, temp is edited and the source emptied; update must work from temp alone,
        // so the result carries id "t".
        write(temp.resolve(PCF), "<PCF><OldPanel id=\"t\"/></PCF>");
        write(source.resolve(PCF), "<PCF/>");
        assertEquals(0, upgrade("--mode", "update"), output);
        assertTrue(read(temp.resolve(PCF)).contains("<NewPanel id=\"t\"/>"), output);
    }

    @Test
    void dryRunReportsButWritesNothing() throws Exception {
        assertEquals(0, upgrade("--dry-run"));
        // The report names the path from below modules, starting at configuration.
        assertTrue(output.contains("Upgraded file 'configuration/config/web/pcf/Panel.pcf'"), output);
        // The copy is still made, yet the step's rewrite is not written, so the temp file keeps
        // OldPanel.
        assertTrue(read(temp.resolve(PCF)).contains("OldPanel"));
    }

    @Test
    void showDiffsPrintsTheChanges() throws Exception {
        assertEquals(0, upgrade("--show-diffs"));
        // The diff lines keep the two-space indent of the source file after their - or + sign.
        assertTrue(output.contains("-  <OldPanel id=\"p\"/>") && output.contains("+  <NewPanel id=\"p\"/>"), output);
    }

    @Test
    void stepsAreChosenByNameSkippedAndEnabled() throws Exception {
        // Calls main directly, so the step is enabled but not chosen, and skipping it by name
        // leaves the file unchanged.
        assertEquals(0, main("--skip-step", "RenameOldPanel", "--enable-step", STEP, "-t", target.toString(), source.toString()));
        assertTrue(read(temp.resolve(PCF)).contains("OldPanel"), "skipped");
        // a disabled step runs only when enabled, even when named by --step
        assertEquals(0, main("--mode", "clean", "--step", STEP, "-t", target.toString(), source.toString()));
        assertTrue(read(temp.resolve(PCF)).contains("OldPanel"), "disabled");
        // An unknown step name fails option checking with status 127.
        assertEquals(127, main("--step", "no-such-step", source.toString()));
        assertTrue(output.contains("is not a valid value for \"--step\""), output);
    }

    @Test
    void excludeLeavesMatchingFilesOut() throws Exception {
        write(source.resolve("modules/configuration/config/Skip.pcf"), "<PCF/>");
        // The pattern uses a glob: prefix; only the matching file is left out of the copy.
        assertEquals(0, upgrade("--exclude", "glob:**/Skip.pcf"));
        assertFalse(Files.exists(temp.resolve("modules/configuration/config/Skip.pcf")));
        assertTrue(Files.exists(temp.resolve(PCF)));
    }

    @Test
    void partialUpgradesABareConfigurationFolder() throws Exception {
        // A bare folder with no product.properties, so --from and --to supply the product and
        // versions.
        Path config = dir.resolve("cfg");
        write(config.resolve("config/web/pcf/Panel.pcf"), "<PCF><OldPanel id=\"c\"/></PCF>");
        Path out = dir.resolve("out");
        assertEquals(0, run("--partial", "--from", "PC-9.0.0", "--to", "PC-10.0.0", "-t", out.toString(), config.toString()));
        // The folder is copied under temp by its own name, cfg.
        assertTrue(read(out.resolve("tmp/cfg-upgrade/cfg/config/web/pcf/Panel.pcf")).contains("NewPanel"), output);
        // A base product.properties is written into temp, taking major version 9 from --from
        // PC-9.0.0.
        assertTrue(read(out.resolve("tmp/cfg-upgrade/modules/base/product.properties")).contains("product.majorversion=9"));
    }

    @Test
    void partialRunsTheModesCleanUp() throws Exception {
        Path config = dir.resolve("cfg");
        write(config.resolve("config/web/pcf/Panel.pcf"), "<PCF/>");
        // A stale file where the partial copy of cfg goes, which clean mode must delete.
        Path stale = dir.resolve("out/tmp/cfg-upgrade/cfg/stale.txt");
        write(stale, "x");
        assertEquals(0, run("--partial", "--from", "PC-9.0.0", "--to", "PC-10.0.0", "--mode", "clean",
                "-t", dir.resolve("out").toString(), config.toString()), output);
        assertFalse(Files.exists(stale));
    }

    @Test
    void listStepsPrintsTheStepsByOwner() throws Exception {
        assertEquals(0, main("--list-steps"));
        // Steps are listed under a heading per owner, with their attributes in backquotes and
        // Disabled shown for the test step.
        assertTrue(output.contains("# Available steps: Custom\n## RenameOldPanel `Custom, 10.0.0, PL, Disabled`"), output);
    }

    @Test
    void helpPrintsTheUsage() throws Exception {
        // -h prints the usage with its options; -X output also lists the mode choices.
        assertEquals(0, main("-h"));
        assertTrue(output.startsWith("Usage: upgrade [options] <PATH>") && output.contains("--step <STEP>"), output);
        assertEquals(0, main("-X"));
        assertTrue(output.contains("--mode [create | append | overwrite | clean | update]"), output);
    }

    @Test
    void refusesOtherProductsNewerSourcesAndOverlappingTemp() throws Exception {
        // The product code differs (BC against PC) and is refused.
        assertEquals(127, run("-t", target.toString(), installation("bc", "BC", 9).toString()));
        assertTrue(output.contains("The target product PC differs from the source product BC"), output);
        assertEquals(127, run("-t", target.toString(), installation("newer", "PC", 11).toString()));
        assertTrue(output.contains("The source version 11.0.0 must not be newer than the target version 10.0.0"), output);
        // Source made inside the target's temp folder, so the two paths overlap.
        Path inTemp = installation("target/tmp/cfg-upgrade/old", "PC", 9);
        assertEquals(127, run("--mode", "clean", "-t", target.toString(), inTemp.toString()));
        assertTrue(output.contains("must not lie inside each other"), output);
    }

    /**
     * Upgrades source into target with the given options and the test step chosen and enabled.
     */
    private int upgrade(String... options) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList(options));
        // The source path goes last as the positional argument, after any options.
        args.addAll(Arrays.asList("-t", target.toString(), source.toString()));
        return run(args.toArray(new String[0]));
    }

    private int run(String... options) throws Exception {
        // The step options come first; every run call therefore chooses and enables the test step
        // whatever the caller adds.
        List<String> args = new ArrayList<>(Arrays.asList("--step", STEP, "--enable-step", STEP));
        args.addAll(Arrays.asList(options));
        return main(args.toArray(new String[0]));
    }

    private int main(String... args) throws Exception {
        // Runs the same java binary and classpath as the tests, preferring the classpath Maven
        // Surefire sets and falling back to java.class.path.
        List<String> command = new ArrayList<>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                Main.class.getName()));
        command.addAll(Arrays.asList(args));
        // redirectErrorStream merges stderr into stdout, so output holds error messages too.
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        // Reads all the output before waitFor, so the child cannot block on a full pipe.
        output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return process.waitFor();
    }

    /**
     * Writes a minimal base product.properties, with the code as name and code and the version
     * major.0.0, plus an empty configuration folder; name may be a nested path.
     */
    private Path installation(String name, String code, int major) throws IOException {
        Path root = dir.resolve(name);
        write(root.resolve("modules/base/product.properties"), "product.name=" + code + "\nproduct.code=" + code
                + "\nproduct.majorversion=" + major + "\nproduct.minorversion=0\nproduct.patchversion=0\n");
        Files.createDirectories(root.resolve("modules/configuration"));
        return root;
    }

    private static void write(Path file, String text) throws IOException {
        // Creates parent folders, so tests can write to deep paths without setup.
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    private static String read(Path file) throws IOException {
        return Files.readString(file);
    }
}
