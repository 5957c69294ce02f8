// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.api.diff.schema;

import gw.api.diff.expression.PropertyLabelExpression;
import gw.api.diff.expression.PropertyValueExpression;

public class PropertyDisplayElement extends DiffTreeElement {
  public PropertyLabelExpression getLabel() { return new PropertyLabelExpression(getAttributeValue("label")); }
  public PropertyValueExpression getValue() { return new PropertyValueExpression(getAttributeValue("value")); }
}
