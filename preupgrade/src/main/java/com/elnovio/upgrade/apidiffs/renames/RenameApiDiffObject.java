/*
 * Carries a rename's common API diff parameters, handled by ApiDiffObject, plus the RenameType the
 * generator reads from the changed-from object.
 */
package com.elnovio.upgrade.apidiffs.renames;

import com.elnovio.upgrade.apidiffs.commons.ApiDiffObject;
import com.elnovio.upgrade.apidiffs.commons.CommonApiDiffParams;

public class RenameApiDiffObject extends ApiDiffObject {

  private RenameType renameType;

  public RenameApiDiffObject(CommonApiDiffParams commonApiDiffParams, RenameType renameType) {
    super(commonApiDiffParams);
    this.renameType = renameType;
  }

  public RenameType getRenameType() {
    return renameType;
  }

}
