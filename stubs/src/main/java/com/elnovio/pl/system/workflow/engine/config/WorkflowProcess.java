// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.system.workflow.engine.config;

import java.io.File;
import com.elnovio.pl.system.expression.GosuExpression;
import java.util.List;
import gw.xml.parser2.XMLNodeConvertible;

public interface WorkflowProcess extends XMLNodeConvertible {
  List<WorkflowStep> getAllSteps();
  WorkflowScript getStart();
  WorkflowScript getFinish();
  GosuExpression getLocaleExpression();
  File getSourceFile();
  void verify(WorkflowProcessVerificationContext context);
  WorkflowContext getContext();
}
