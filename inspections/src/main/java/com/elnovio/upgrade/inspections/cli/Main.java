/*
 * Entry point: builds a Guice injector from the convert module, gets the tool with its
 * dependencies wired in, and runs it on the raw arguments.
 */
package com.elnovio.upgrade.inspections.cli;

import com.google.inject.Guice;
import com.elnovio.upgrade.inspections.cli.convert.InspectionsConvertModule;

final class Main {
    public static void main(String... args) {
        CommandLineInspections instance = Guice.createInjector(new InspectionsConvertModule())
                .getInstance(CommandLineInspections.class);
        instance.run(args);
    }

    private Main() {
    }
}
