/*
 * Starts the standalone smart merge, after swapping in the standalone localization bundle and
 * installing the XML fold parser.
 */
package com.elnovio.upgrade.cmdline.smartmerge;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.editor.XmlFoldParser;

import java.util.ResourceBundle;

public class Main {
  public static void main(String ... args) {
    SmartMergeBundle.overrideLocalizationBundle(ResourceBundle.getBundle("l10n.SmartMergeStandaloneBundle"));
    XmlFoldParser.install();
    new SmartMergeCommandLineTool().run(args);
  }
}
