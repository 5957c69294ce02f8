// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.api.diff.schema;

import gw.api.diff.expression.EntityLabelExpression;

public class AbstractEntityElement extends DiffTreeElement {
  public EntityLabelExpression getLabel() { return new EntityLabelExpression(getAttributeValue("label")); }
}
