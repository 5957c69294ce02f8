// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.commons.system.gx;

import java.net.URL;

public interface GXModellerXMLModel {
  String getName();
  URL getBlueprintURL();
}
