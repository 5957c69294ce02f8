// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.system.workflow.engine.config;

import com.elnovio.pl.system.expression.GosuExpression;
import gw.xml.parser2.XMLNodeConvertible;

public interface WorkflowTriggerAvailable extends XMLNodeConvertible {
  GosuExpression getTest();
}
