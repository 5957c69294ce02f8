/*
 * Matches an element under either its old or its new name by giving both names the same key.
 */
package com.elnovio.upgrade.smartmerge.merge.matcher;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class RenamedElement implements MatchKeyBuilder {

  private final String _oldName;
  private final String _newName;

  public RenamedElement(String oldName, String newName) {
    _oldName = oldName;
    _newName = newName;
  }

  @Override
  public Optional<MatchKey> create(MergeTreeIndex index, MergeNode node) {
    // Custom matching for renamed elements
    if (_newName.equals(node.getUnqualifiedName()) || _oldName.equals(node.getUnqualifiedName())) {
      // Only the unqualified name is compared. For example, old "foo" and new "bar" both give the
      // class name plus "@bar", so a node named foo in one tree can match one named bar in the
      // other.
      return Optional.of(new MatchKey(getClass().getName() + "@" + _newName));
    }
    return Optional.empty();
  }

  @Override
  public List<String> getHints() {
    return Collections.singletonList(SmartMergeBundle.message("merge.matchHint.RenamedElement", _oldName, _newName));
  }
}
