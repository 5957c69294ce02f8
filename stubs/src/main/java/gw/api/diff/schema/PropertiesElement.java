// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.api.diff.schema;

import gw.api.diff.expression.ParentExpression;

public class PropertiesElement extends DiffTreeElement {
  public ParentExpression getParentPath() { return new ParentExpression(getAttributeValue("parentpath")); }
}
