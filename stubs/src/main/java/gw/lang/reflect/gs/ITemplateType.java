// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package gw.lang.reflect.gs;

import gw.lang.parser.template.ITemplateGenerator;
import gw.lang.reflect.IType;

public interface ITemplateType extends IType {
  ITemplateGenerator getTemplateGenerator();
}
