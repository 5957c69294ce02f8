/*
 * Wires the inspections tool for Guice by binding the parser and serializer interfaces to their
 * implementations. The arguments object and message bundle are each bound as a single instance
 * created when the injector is built.
 */
package com.elnovio.upgrade.inspections.cli.convert;

import com.google.inject.AbstractModule;
import com.elnovio.upgrade.cmdline.CmdlineResourceBundle;
import com.elnovio.upgrade.common.util.MessageBundle;
import com.elnovio.upgrade.inspections.cli.CommandLineInspectionsArguments;

public class InspectionsConvertModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(CommandLineInspectionsArguments.class).asEagerSingleton();
        bind(MessageBundle.class).to(CmdlineResourceBundle.class).asEagerSingleton();
        bind(InspectionResultsParser.class).to(InspectionResultsParserImpl.class);
        bind(InspectionAggregatesSerializer.class).to(InspectionAggregatesSerializerImpl.class);
    }
}
