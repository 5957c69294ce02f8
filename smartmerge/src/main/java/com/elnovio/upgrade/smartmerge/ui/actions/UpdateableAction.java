/*
 * Lets an action recompute its enabled state from the current action mode and the source model
 * object.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;

public interface UpdateableAction {
  void updateEnabled(ActionModes mode, ModelObject source);
}
