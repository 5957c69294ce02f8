// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.web.schema.current;

public class LocationEntryPointNode extends PCFNode {
  public static final String SIGNATURE = "signature";
}
