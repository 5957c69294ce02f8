/*
 * Presentation returning the gutter icons, colour, strike-out flag and overlay icon given at
 * construction; tooltip and action keep the interface defaults of null.
 */
package com.elnovio.upgrade.smartmerge.editor;

import java.awt.Color;

import javax.swing.Icon;

public class SimplePresentation implements Presentation {
  private final Icon[] _gutterIcons;
  private final Color _color;
  private final boolean _strikeOut;
  private final Icon _overlayIcon;

  public SimplePresentation(Color color) {
    // The colour-only form has no icons and no strike-out.
    this(null, color, false, null);
  }

  public SimplePresentation(Icon[] gutterIcons, Color color, boolean strikeOut, Icon overlayIcon) {
    _gutterIcons = gutterIcons;
    _color = color;
    _strikeOut = strikeOut;
    _overlayIcon = overlayIcon;
  }

  @Override
  public Icon[] gutterIcons() {
    return _gutterIcons;
  }

  @Override
  public Icon getOverlayIcon() {
    return _overlayIcon;
  }

  @Override
  public Color getColor() {
    return _color;
  }

  @Override
  public boolean shouldStrikeOut() {
    return _strikeOut;
  }
}
