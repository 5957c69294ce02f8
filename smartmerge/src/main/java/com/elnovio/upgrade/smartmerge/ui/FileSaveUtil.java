/*
 * Saves the merged text of a PersistingTextTreeEditor to disk and guards closing with a save
 * prompt. save first checks for unresolved conflicts. saveTo then writes to the path stored in the
 * editor's FULL_PATH_PROPERTY client property, or, when none is given, to a path picked in a
 * native Save dialog. close asks about saving only for dirty, editable editors, and choosing Save
 * goes back through save. A successful write clears the dirty flag and stores the path, so later
 * saves and dialogs reuse it.
 */
package com.elnovio.upgrade.smartmerge.ui;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.editor.PersistingTextTreeEditor;
import com.elnovio.upgrade.smartmerge.ui.actions.Actions;

import java.awt.FileDialog;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class FileSaveUtil {
    /**
     * Client property key under which the editor keeps the Path of its last saved file; it is read
     * both to skip the dialog and to prefill it.
     */
    public static final String FULL_PATH_PROPERTY = "TextEditorPane.fileFullPath";

    /**
     * Saves the result of the merge into the file on disk.
     *
     * @param editor       the document
     * @param promptForTarget whether to show Save As dialog
     * @return true if the file was saved
     */
    public static boolean save(PersistingTextTreeEditor editor, boolean promptForTarget) {
        // Passing null makes saveTo show the dialog, so Save As ignores any stored path.
        Path path = promptForTarget ? null : (Path) editor.getClientProperty(FULL_PATH_PROPERTY);
        return Actions.warnUnresolvedConflicts(editor) &&
                saveTo(editor, path);
    }

    /**
     * Run the logic when user clicked on close button.
     * This checks for unsaved changes, and asks whether to save them.
     *
     * @return true if can proceed with closing the document, false if we should go back to editing.
     */
    public static boolean close(PersistingTextTreeEditor editor) {
        // Short-circuit order: a clean or read-only editor closes without any dialog, and the user
        // is asked only otherwise.
        return !editor.isDirty() ||
                !editor.isEditable() ||
                askWhetherToSave(editor);
    }

    private static boolean saveTo(PersistingTextTreeEditor editor, Path path) {
        if (path == null) {
            path = showFileDialog(editor);
        }

        if (path != null) {
            try {
                // The whole result is written as a single line, so the file ends with the platform
                // line separator, and an existing file is replaced.
                Files.write(path, Collections.singletonList(editor.getTextResult()), StandardCharsets.UTF_8);
                editor.setDirty(false);
                editor.putClientProperty(FULL_PATH_PROPERTY, path);
                return true;
            }
            catch (IOException e) {
                JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, editor);
                JOptionPane.showMessageDialog(frame, SmartMergeBundle.message("message.save.failed", e.getLocalizedMessage()),
                        SmartMergeBundle.message("message.save.failed.title"), JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
        } else {
            return false;
        }

    }

    private static Path showFileDialog(PersistingTextTreeEditor editor) {
        JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, editor);
        FileDialog dialog = new FileDialog(frame, null, FileDialog.SAVE);
        updateDefaultPath(editor, dialog);
        dialog.setVisible(true);
        // getFile is null when the user cancels the dialog, which makes the save return false
        // without writing or showing an error.
        if (dialog.getFile() == null) {
            return null;
        } else {
            // When the dialog gives no directory, the chosen name resolves against the working
            // directory.
            Path path = Paths.get(dialog.getDirectory() != null ? dialog.getDirectory() : ".");
            return path.resolve(dialog.getFile());
        }
    }

    private static void updateDefaultPath(PersistingTextTreeEditor editor, FileDialog dialog) {
        Path path = (Path) editor.getClientProperty(FULL_PATH_PROPERTY);
        if (path != null) {
            // A bare file name such as "merge.xml" has no parent, so the dialog opens in ".";
            // otherwise it opens in the absolute parent folder with the old name preselected.
            String defaultPath = path.getParent() == null ? "." : path.getParent().toAbsolutePath().toString();
            dialog.setDirectory(defaultPath);
            dialog.setFile(path.getFileName().toString());
        }
    }

    private static boolean askWhetherToSave(PersistingTextTreeEditor editor) {
        JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, editor);
        int option = JOptionPane.showOptionDialog(
                frame,
                SmartMergeBundle.message("dirty.confirmation"),
                SmartMergeBundle.message("dialog.title"),
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                SmartMergeIcons.QUESTION_ICON,
                new String[] {
                        SmartMergeBundle.message("dirty.confirmation.save"),
                        SmartMergeBundle.message("dirty.confirmation.dontsave"),
                        SmartMergeBundle.message("dirty.confirmation.cancel")},
                null);
        // Save reuses the stored path, and a first-time save still shows the dialog; closing goes
        // ahead only if the save succeeded. Don't save (NO) allows closing, while Cancel or
        // dismissing the dialog keeps the editor open.
        if (option == JOptionPane.YES_OPTION) {
            return save(editor, false);
        } else
            return option != JOptionPane.CANCEL_OPTION && option != JOptionPane.CLOSED_OPTION;
    }
}
