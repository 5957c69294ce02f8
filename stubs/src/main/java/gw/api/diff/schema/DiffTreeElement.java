// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.api.diff.schema;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;

public class DiffTreeElement extends PLXMLNode {
  public SchemaValidationResults validateSchema() { return new SchemaValidationResults(); }
}
