/*
 * Supplies a merge tree parsed from a file on disk by the merge type's serializer, titled with the
 * file name plus a suffix.
 */
package com.elnovio.upgrade.smartmerge;

import com.elnovio.upgrade.smartmerge.merge.MergeType;
import com.elnovio.upgrade.smartmerge.structure.MergeSource;
import com.elnovio.upgrade.smartmerge.structure.storage.MergeNodeTree;

import java.io.File;
import java.nio.file.Files;

public class FileMergeTreeSource implements MergeTreeSource {

  private final File _file;
  private final String _suffix;
  private final MergeType _mergeType;

  public FileMergeTreeSource(File file,
                             String suffix,
                             MergeType mergeType) {
    _file = file;
    _suffix = suffix;
    _mergeType = mergeType;
  }

  @Override
  public MergeNodeTree parseNode() throws Exception {
    // The whole file is reread on every call, so each parse sees the current disk content; the
    // absolute path doubles as the source location given to the parser.
    MergeNodeTree parsedNode = _mergeType.serializer().parse(
            MergeSource.byteMergeSource(Files.readAllBytes(_file.toPath()), getLocation()));
    return parsedNode;
  }

  @Override
  public String getTitle() {
    return _file.getName() + " " + _suffix;
  }

  @Override
  public String getLocation() {
    return _file.getAbsolutePath();
  }
}
