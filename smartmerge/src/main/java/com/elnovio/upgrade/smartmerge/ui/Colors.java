/*
 * Shared colour constants for the merge editors: light RGB backgrounds for node states such as
 * added, deleted, conflicting or unlinked, plus a red hint border and a pale yellow mark colour.
 * The private constructor blocks instantiation.
 */
package com.elnovio.upgrade.smartmerge.ui;

import java.awt.Color;

public final class Colors {
    public static final Color ADDED = new Color(0xe0, 0xff, 0xe0);
    public static final Color EDITED = new Color(0xe0, 0xff, 0xe0);
    public static final Color COMMENTED = new Color(0xf0, 0xf0, 0xf0);
    public static final Color DELETED = new Color(0xe0, 0xe0, 0xe0);
    public static final Color EDIT_DELETE = new Color(0xff, 0xe0, 0xe0);
    public static final Color CONFLICT = new Color(0xff, 0xe0, 0xe0);
    public static final Color NOT_LINKED = new Color(0xf0, 0xf0, 0xf0);
    public static final Color HINT_BORDER = Color.RED;
    public static final Color MARK_COLOR = new Color(0xff, 0xff, 0xaa);

    private Colors() {
    }
}
