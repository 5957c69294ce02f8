package com.elnovio.upgrade.steps;

/**
 * Ownership mark, set through StepMetadata.withOwner and read through owner().
 */
public enum Owner {

    /**
     * Denotes customer-owned upgrade step
     */
    Custom,

    /**
     * Denotes Elnovio-owned upgrade step
     */
    Elnovio,

    /**
     * Denotes an override of another upgrade step
     */
    Overriding
}
