// Stand-in for the host platform (not available to this project): the result of a query, whose
// rows can be ordered (the agent tests whether a type is one).
package gw.api.database;

public interface IQueryResult {
}
