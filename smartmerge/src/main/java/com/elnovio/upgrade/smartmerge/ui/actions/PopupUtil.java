/*
 * Finds the text-tree Range at a character position in an editor, going from the editor to its
 * document's TextTree and calling findAt with the flag set to true.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.editor.TextTreeDocument;
import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.texttree.Range;
import com.elnovio.upgrade.smartmerge.texttree.TextTree;

public class PopupUtil {

  public static Range getRangeAt(TextTreeEditor editor, int pos) {
    TextTreeDocument document = editor.getDocument();
    TextTree textTree = document.getTextTree();
    return textTree.findAt(pos, true);
  }

}
