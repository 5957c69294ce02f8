// Stand-in for the host platform (not available to this project): base of the parser's statement classes.
package gw.internal.gosu.parser;

import gw.lang.parser.IStatement;

public abstract class Statement extends ParsedElement implements IStatement {
}
