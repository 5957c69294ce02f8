// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.api.diff.schema;

import gw.api.diff.expression.SectionLabelExpression;

public class AbstractSectionElement extends DiffTreeElement {
  public SectionLabelExpression getLabel() { return new SectionLabelExpression(getAttributeValue("label")); }
}
