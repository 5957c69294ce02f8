/*
 * Classifies how an item differs between versions; each constant carries a flag saying whether the
 * customer changed it.
 */
package com.elnovio.upgrade.plugin.merge;

/**
 * Indicates possible merge status
 */
public enum MergeStatus {
  UNMERGEABLE(false),

  GW_ADD(false),
  GW_EDIT(false),
  GW_DELETE(false),

  CUSTOMER_ADD(true),
  CUSTOMER_EDIT(true),
  CUSTOMER_DELETE(true),

  BOTH_ADD(true),
  BOTH_EDIT(true),
  CUST_EDIT_GW_DELETE(true),
  CUST_DELETE_GW_EDIT(true),
  NO_CHANGE(false);

  private boolean changedByCustomer;

  MergeStatus(final boolean changedByCustomer) {
    this.changedByCustomer = changedByCustomer;
  }

  /**
   * Only the three pure edit statuses count; CUST_EDIT_GW_DELETE and CUST_DELETE_GW_EDIT do not.
   */
  boolean isEdited() {
    return this == GW_EDIT || this == BOTH_EDIT || this == CUSTOMER_EDIT;
  }

  public boolean isBothAdd() {
    return this == BOTH_ADD;
  }

  public boolean isChangedByCustomer() {
    return changedByCustomer;
  }
}
