package com.elnovio.upgrade.smartmerge.merge;

/**
 * Merge types for files whose type cannot be determined; they provide no linker.
 */
public enum UnknownMergeType implements MergeType {

    FILE_TYPES_ARE_INCONSISTENT,
    FILE_TYPE_NOT_RECOGNIZED;

    /**
     * These types have no linker, so check the merge type before asking for one.
     */
    @Override
    public MergeNodeLinker linker() {
        throw new UnsupportedOperationException();
    }
}
