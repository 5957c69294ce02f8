package com.elnovio.upgrade.smartmerge.editor;

import com.elnovio.upgrade.smartmerge.ui.actions.AbstractNodeAction;

import java.awt.Color;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

/**
 * How a model object is shown in the editor. Each default returns null or false, meaning nothing
 * is shown.
 */
public interface Presentation {

  @Nullable
  default Icon[] gutterIcons() {
    return null;
  }

  @Nullable
  default Icon getOverlayIcon() {
    return null;
  }
  @Nullable
  default String getTooltip() {
    return null;
  }

  @Nullable
  default Color getColor() {
    return null;
  }

  /**
   * Strike-out area that is covered by markup line.
   *
   * @return true if strike-out happens, false otherwise.
   */
  default boolean shouldStrikeOut() {
    return false;
  }

  @Nullable
  default AbstractNodeAction getAction() {
    return null;
  }
}
