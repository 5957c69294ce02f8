/*
 * Turns the parser's rename entries into RenameApiDiffObject instances. createApiDiffObjects keeps
 * the changes that start with "rename" and strips that prefix plus its following character. The
 * same parser then builds the common params from the rest, and the rename type is read from the
 * changed-from object.
 */
package com.elnovio.upgrade.apidiffs.generators;

import com.elnovio.upgrade.apidiffs.ApiDiffTxtFileParser;
import com.elnovio.upgrade.apidiffs.commons.ChangedObject;
import com.elnovio.upgrade.apidiffs.commons.CommonApiDiffParams;
import com.elnovio.upgrade.apidiffs.renames.RenameApiDiffObject;
import com.elnovio.upgrade.apidiffs.renames.RenameType;

import java.util.List;
import java.util.stream.Collectors;

public class RenameApiDiffChangesGenerator {

  private final ApiDiffTxtFileParser parser;

  public RenameApiDiffChangesGenerator(ApiDiffTxtFileParser parser) {
    this.parser = parser;
  }

  public List<RenameApiDiffObject> createApiDiffObjects() {
    return parser.getApiChanges()
        .stream()
        .filter(apiChange -> apiChange.startsWith("rename"))
        .map(this::removeOperationName)
        .map(this::createRenameApiDiffObject)
        .collect(Collectors.toList());
  }

  private String removeOperationName(String apiChange) {
    // Skips the six prefix characters plus one separator, so "rename X" becomes "X"; the input
    // must hold at least one character after the prefix or substring throws.
    return apiChange.substring("rename".length() + 1);
  }

  private RenameApiDiffObject createRenameApiDiffObject(String apiChange) {
    CommonApiDiffParams commonApiDiffParams = parser.getApiDiffParams(apiChange);
    ChangedObject changedObject = commonApiDiffParams.getChangedFrom();
    RenameType renameType = changedObject.getRenameType();

    return new RenameApiDiffObject(commonApiDiffParams, renameType);
  }
}
