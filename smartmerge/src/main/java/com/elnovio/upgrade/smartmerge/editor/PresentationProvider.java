/*
 * Maps a model object to the Presentation used to display it.
 */
package com.elnovio.upgrade.smartmerge.editor;

import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;

public interface PresentationProvider {
  Presentation getPresentation(ModelObject modelObject);
}
