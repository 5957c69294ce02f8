// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.pl.system.expression.GosuExpression;
import gw.xml.parser2.XMLNodeConvertible;
import gw.lang.reflect.IType;

public interface WorkflowSymbol extends XMLNodeConvertible {
  GosuExpression getExpression();
  String getName();
  IType getType();
}
