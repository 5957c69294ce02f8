/*
 * Sends one feature's content to an external three-way merge tool and writes the result back into
 * the model. It is enabled only when the content's merge status is ADDED_BOTH or EDIT_BOTH.
 * performUndoableAction gathers base, left and right values for the node and calls merge, which
 * writes them to files in a new temporary directory. The tool answers through a callback. On
 * success, a separate undoable action stores the merged text, marks it KEPT, rebuilds the document
 * and moves the caret to the content.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.ExternalMergeTool;
import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.MergeStatus;
import com.elnovio.upgrade.smartmerge.structure.Mergeable;
import com.elnovio.upgrade.smartmerge.structure.Resolution;
import com.elnovio.upgrade.smartmerge.structure.storage.CoalesceCondition;
import com.elnovio.upgrade.smartmerge.structure.text.FeatureContentPointer;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;
import com.elnovio.upgrade.smartmerge.texttree.Range;
import com.elnovio.upgrade.smartmerge.ui.UIUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.Action;

import org.jetbrains.annotations.Nullable;

public class MergeAction extends AbstractNodeAction {

    /**
     * File name suffixes. When the tool supports no separate result file, the base file gets _SAVE
     * and is the file read back as the merged text; left and right always get _DO_NOT_SAVE.
     */
    private static final String _DO_NOT_SAVE = "_DO_NOT_SAVE";
    private static final String _SAVE = "_SAVE";

    private final ExternalMergeTool _externalMergeTool;

    public MergeAction(TextTreeEditor editor, ExternalMergeTool externalMergeTool) {
        super(editor);
        _externalMergeTool = externalMergeTool;
        String name = SmartMergeBundle.message("menu.mergeContent");
        putValue(Action.NAME, name);
        putValue(Action.SHORT_DESCRIPTION, name);
    }

    @Override
    public void updateEnabled(ModelObject source) {
        boolean enabled = false;
        if (source instanceof FeatureContentPointer) {
            MergeStatus status = ((FeatureContentPointer) source).getContent().getMergeStatus();
            enabled = status == MergeStatus.ADDED_BOTH || status == MergeStatus.EDIT_BOTH;
        }
        setEnabled(enabled);
    }

    @Override
    protected boolean performUndoableAction(Range range, int pos) {
        // The cast relies on updateEnabled, which enables this action only for a
        // FeatureContentPointer.
        FeatureContentPointer pointer = (FeatureContentPointer) range.getSource();

        MergeNode node = pointer.getMergeNode();
        MergeNode baseNode = node.getLink(LinkType.BASE);
        MergeNode leftNode = node.getLink(LinkType.LEFT);
        // A missing side link is treated as unchanged from base, so that side gets the base value.
        if (leftNode == null) {
            leftNode = baseNode;
        }
        MergeNode rightNode = node.getLink(LinkType.RIGHT);
        if (rightNode == null) {
            rightNode = baseNode;
        }
        String base = getValueForNode(baseNode, pointer);
        String left = getValueForNode(leftNode, pointer);
        String right = getValueForNode(rightNode, pointer);

        merge(base, left, right, pointer);
        // No model change happens here; any change comes later in the callback's own undoable
        // action.
        return false;
    }

    /**
     * A missing node, a getter that yields null, or a null value all give "", so the tool still
     * receives a file.
     */
    private String getValueForNode(MergeNode node, FeatureContentPointer pointer) {
        return Optional.ofNullable(node)
                .map(pointer.getGetter())
                .map(Mergeable::getValue)
                .orElse("");
    }

    void merge(String base, String left, String right, FeatureContentPointer contentPointer) {
        try {
            Path tempDir = Files.createTempDirectory("CONTENT_MERGE");
            // Registered before the files; deleteOnExit removes entries in reverse order of
            // registration, so the files go first and the directory is then empty when it is
            // deleted.
            tempDir.toFile().deleteOnExit();
            String baseSuffix = _externalMergeTool.isResultFileSupported() ? _DO_NOT_SAVE : _SAVE;
            File baseFile = createFile(tempDir, LinkType.BASE.name(), base, baseSuffix);
            // Prefilled with the content's current text, so the tool starts from what the merge
            // editor already shows.
            File resultFile = _externalMergeTool.isResultFileSupported()
                    ? createFile(tempDir, "RESULT_", contentPointer.getText(), "")
                    : null;
            // May run after merge has returned; the model changes only when the tool reports true.
            Consumer<Boolean> callback = (result) -> {
                if (result) {
                    _editor.getDocument().executeUndoableAction(CoalesceCondition.NEVER, () -> {
                        Mergeable content = contentPointer.getContent();
                        // Reads the result file if one was created, otherwise the base file;
                        // readFile yields null if that read fails.
                        content.setValue(readFile(baseFile, resultFile));
                        content.setResolution(Resolution.KEPT);
                        _editor.getDocument().rebuildFromModel(contentPointer.getMergeNode());
                        _editor.navigateTo(contentPointer, 0);
                        return true;
                    });
                }
            };
            // Left and right files are created inline; only the base file and the result file are
            // kept for the callback to read.
            _externalMergeTool.merge(baseFile,
                    createFile(tempDir, LinkType.LEFT.name(), left, _DO_NOT_SAVE),
                    createFile(tempDir, LinkType.RIGHT.name(), right, _DO_NOT_SAVE),
                    resultFile,
                    callback
            );
        } catch (Exception e) {
            // A failure to create files or to start the tool is printed and shown to the user, and
            // the model is left unchanged.
            e.printStackTrace();
            UIUtil.showError(e);
        }
    }

    @Nullable
    private String readFile(File baseFile, File result) {
        try {
            return Files.readString((result != null ? result : baseFile).toPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private File createFile(Path tempDir, String prefix, String content, String suffix) throws IOException {
        // The name is prefix plus suffix, for example "BASE" + "_SAVE" gives BASE_SAVE and the
        // result file is named RESULT_; text is written as UTF-8.
        Path temporaryFile = tempDir.resolve(prefix + suffix);
        temporaryFile.toFile().deleteOnExit();
        Files.write(temporaryFile, content.getBytes(StandardCharsets.UTF_8));
        return temporaryFile.toFile();
    }
}
