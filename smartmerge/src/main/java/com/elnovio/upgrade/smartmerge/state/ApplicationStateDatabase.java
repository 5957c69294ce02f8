/*
 * Keeps the current ApplicationState in an AtomicReference and serves it as a View. update
 * atomically replaces the state with the updater's result. root builds a tree root node whose
 * reads and writes pass through a document view of this same database, so edits to that node land
 * in the stored state.
 */
package com.elnovio.upgrade.smartmerge.state;

import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.MergeNodeImpl;
import com.elnovio.upgrade.smartmerge.structure.storage.MergeDocument;
import com.elnovio.upgrade.smartmerge.structure.storage.MergeNodeKey;
import com.elnovio.upgrade.smartmerge.structure.storage.View;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

/**
 * Datastore for the application state.
 */
public final class ApplicationStateDatabase implements View<ApplicationState> {

    private final AtomicReference<ApplicationState> currentState = new AtomicReference<>();

    /**
     * Starts from a freshly constructed MergeDocument with no link or move source.
     */
    public ApplicationStateDatabase() {
        this(new MergeDocument());
    }

    public ApplicationStateDatabase(MergeDocument document) {
        currentState.set(new ApplicationState(document));
    }

    @Override
    public ApplicationState state() {
        return currentState.get();
    }

    @Override
    public ApplicationState update(Function<ApplicationState, ApplicationState> updater) {
        // updateAndGet may call the updater more than once when threads contend, so updaters
        // should not have side effects. The new state is returned.
        return currentState.updateAndGet(updater::apply);
    }

    public MergeNode root(LinkType linkType) {
        // The root id is read from the document current at this call. The node key stores only the
        // link type and that id, while the node reads document contents through the view.
        return new MergeNodeImpl(ApplicationState.mergeDocumentView(this),
                new MergeNodeKey(linkType, currentState.get().document().tree(linkType).rootId()));
    }
}
