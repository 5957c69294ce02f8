/*
 * Classifies how a node changed across base, left and right: additions, deletions and edits by one
 * or both sides, user additions, and edit/delete clashes. isConflict covers ADDED_BOTH, EDIT_BOTH
 * and both edit/delete mixes; DELETED_BOTH is a deletion, not a conflict.
 */
package com.elnovio.upgrade.smartmerge.structure;

public enum MergeStatus
{
  UNCHANGED,
  ADDED_LEFT, ADDED_RIGHT, ADDED_BOTH, ADDED_USER,
  DELETED_LEFT, DELETED_RIGHT, DELETED_BOTH,
  EDIT_LEFT, EDIT_RIGHT, EDIT_BOTH,
  EDIT_LEFT_DELETE_RIGHT, DELETE_LEFT_EDIT_RIGHT;

  public boolean isConflict()
  {
    return this == ADDED_BOTH
      || this == EDIT_BOTH
      || this == EDIT_LEFT_DELETE_RIGHT
      || this == DELETE_LEFT_EDIT_RIGHT;
  }
  
  public boolean isDeletion() {
  	return this == DELETED_LEFT || this == DELETED_RIGHT ||
  			this == DELETED_BOTH;
  }
  
  public boolean isAddition() {
  	return this == ADDED_LEFT || this == ADDED_RIGHT ||
  			this == ADDED_BOTH || this == ADDED_USER;
  }
  
  public boolean isEditDeleteConflict() {
    return (this == EDIT_LEFT_DELETE_RIGHT) ||
        (this == DELETE_LEFT_EDIT_RIGHT);
 
  }
  
  /**
   * EDIT_BOTH is left out here; isConflict reports it instead.
   */
  public boolean isEdit() {
  	return this == EDIT_LEFT || this == EDIT_RIGHT;
  }
  
  public boolean isChangeMadeByLeft() {
  	return this == ADDED_LEFT || this == DELETED_LEFT ||
  			this == EDIT_LEFT;
  }
  
  public boolean isChangeMadeByRight() {
  	return this == ADDED_RIGHT || this == DELETED_RIGHT ||
  			this == EDIT_RIGHT;
  }
}
