// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.system.workflow.config;

import gw.xml.parser2.PLXMLNode;

public class WorkflowNode extends PLXMLNode {
}
