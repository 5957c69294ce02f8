/*
 * Lists the product releases in order. Neighbours, bounds and comparisons are all derived from
 * each constant's ordinal.
 */
package com.elnovio.upgrade.common.products;

public enum Release {
    /**
     * Declaration order defines isBefore and isAfter; inserting or reordering constants changes
     * both.
     */
    CARBON,
    DIAMOND,
    EMERALD,
    FERRITE,
    GRANITE,
    HALITE;

    static public final Release EARLIEST = values()[0];
    static public final Release LATEST = values()[values().length - 1];

    public Release nextRelease( ) {
            // The ends give null, for example HALITE.nextRelease() and CARBON.previousRelease(),
            // so callers must handle null.
            return (this.ordinal() < values().length - 1) ? values()[this.ordinal() + 1] : null;
    }
    public Release previousRelease() {
            return (this.ordinal() > 0) ? values()[this.ordinal() - 1] : null;
        }

    public boolean isBefore(Release another) {
        return this.ordinal() < another.ordinal();
    }
    public boolean isAfter(Release another) {
        return this.ordinal() > another.ordinal();
    }

}
