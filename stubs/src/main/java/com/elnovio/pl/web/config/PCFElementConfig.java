// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.web.config;

import gw.xml.FileNameAndLineNumber;
import java.util.List;
import gw.xml.parser2.PLXMLNode;

public abstract class PCFElementConfig {
  public abstract List<PCFElementConfig> getChildren();
  public abstract PCFElementConfig getParent();
  public abstract FileNameAndLineNumber getFileAndLineNumber();
  public abstract String getId();
  public abstract PCFSymbolScope getSymbolScope();
  public abstract PLXMLNode getXMLNode();
  public abstract boolean isModalBaseClass();
}
