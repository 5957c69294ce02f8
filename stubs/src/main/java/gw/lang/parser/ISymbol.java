// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package gw.lang.parser;

import gw.lang.reflect.IType;

public interface ISymbol {
  String getName();
  IType getType();
  CaseInsensitiveCharSequence getCaseInsensitiveName();
}
