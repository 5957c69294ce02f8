/*
 * Entry point that builds a mutable text tree by letting the given Mapping expand the root object
 * into nodes.
 */
package com.elnovio.upgrade.smartmerge.texttree;

import com.elnovio.upgrade.smartmerge.texttree.impl.TextNodeContainer;
import com.elnovio.upgrade.smartmerge.texttree.spi.Mapping;

public final class TextMapping {

  public static MutableTextTree buildMapping(Mapping provider, Object root) {
    return new TextNodeContainer(provider, root);
  }

}
