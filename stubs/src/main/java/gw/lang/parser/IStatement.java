// Stand-in for the host platform (not available to this project): a Gosu statement.
package gw.lang.parser;

public interface IStatement extends IParsedElement {
}
