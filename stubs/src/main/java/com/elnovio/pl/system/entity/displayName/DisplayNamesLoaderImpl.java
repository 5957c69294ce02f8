// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.system.entity.displayName;

import java.io.InputStream;

public class DisplayNamesLoaderImpl {
  public static EntityNode parseEntity(InputStream in) { return DisplayNamesParser.parseEntity(in); }
}
