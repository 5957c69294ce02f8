// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package com.elnovio.pl.web.config;

import gw.lang.reflect.IType;

public interface IPCFType extends IType {
  PCFElementConfig getConfig();
  PCFTypeParseResultsException getParseResultsException();
}
