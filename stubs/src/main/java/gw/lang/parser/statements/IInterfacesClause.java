// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package gw.lang.parser.statements;

import gw.lang.parser.IParsedElement;

public interface IInterfacesClause extends IParsedElement {
}
