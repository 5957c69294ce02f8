/*
 * Holds an immutable snapshot of the merge document together with the keys of a pending link
 * source and move source. Each with-method returns a new snapshot that changes exactly one of the
 * three parts. mergeDocumentView adapts a View of the whole state into a View of just the
 * document. Code that edits the document through that view therefore writes into the state holder
 * and leaves both sources untouched.
 */
package com.elnovio.upgrade.smartmerge.state;

import com.elnovio.upgrade.smartmerge.structure.storage.MergeDocument;
import com.elnovio.upgrade.smartmerge.structure.storage.MergeNodeKey;
import com.elnovio.upgrade.smartmerge.structure.storage.View;

import java.util.function.Function;

public class ApplicationState {

    private final MergeDocument _document;
    /**
     * Null until withLinkSource sets it, because the public constructor starts with no source.
     */
    private final MergeNodeKey _linkSource;
    /**
     * Also starts as null and is only replaced through withMoveSource.
     */
    private final MergeNodeKey _moveSource;

    public ApplicationState(MergeDocument document) {
        this(document, null, null);
    }

    private ApplicationState(MergeDocument document, MergeNodeKey linkSource, MergeNodeKey moveSource) {
        _document = document;
        _linkSource = linkSource;
        _moveSource = moveSource;
    }

    public MergeDocument document() {
        return _document;
    }

    public MergeNodeKey linkSource() {
        return _linkSource;
    }

    public MergeNodeKey moveSource() {
        return _moveSource;
    }

    public ApplicationState withDocument(MergeDocument document) {
        return new ApplicationState(document, _linkSource, _moveSource);
    }

    public ApplicationState withLinkSource(MergeNodeKey linkSource) {
        return new ApplicationState(_document, linkSource, _moveSource);
    }

    public ApplicationState withMoveSource(MergeNodeKey moveSource) {
        return new ApplicationState(_document, _linkSource, moveSource);
    }

    public static View<MergeDocument> mergeDocumentView(View<ApplicationState> state) {
        return new MergeDocumentView(state);
    }

    /**
     * Holds no document of its own: every read and write goes through the wrapped state view.
     */
    private static class MergeDocumentView implements View<MergeDocument> {
        private final View<ApplicationState> _stateHolder;

        public MergeDocumentView(View<ApplicationState> stateHolder) {
            _stateHolder = stateHolder;
        }

        @Override
        public MergeDocument state() {
            // Reads through on every call, so it reflects the holder's latest state rather than
            // the state at construction time.
            return _stateHolder.state().document();
        }

        @Override
        public MergeDocument update(Function<MergeDocument, MergeDocument> updater) {
            // The document updater runs inside the holder's update, so the document change and the
            // rebuilt state form one update of the holder. The document returned is taken from the
            // state the holder reports after that update.
            return _stateHolder.update(previousState ->
                    previousState.withDocument(updater.apply(previousState.document())))
                    .document();
        }

        /**
         * Two views are equal when they wrap equal state holders. Views made by separate
         * mergeDocumentView calls over one holder therefore compare equal, and hashCode follows
         * the same rule.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            MergeDocumentView that = (MergeDocumentView) o;
            return _stateHolder.equals(that._stateHolder);
        }

        @Override
        public int hashCode() {
            return _stateHolder.hashCode();
        }
    }
}
