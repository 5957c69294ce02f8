// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.system.workflow.engine.config;

import java.util.List;
import gw.xml.parser2.XMLNodeConvertible;

public interface WorkflowStep extends XMLNodeConvertible {
  List<?> getAsserts();
  List<?> getNotifications();
  WorkflowScript getEnter();
  WorkflowScript getExit();
}
