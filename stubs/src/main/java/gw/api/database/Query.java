// Stand-in for the host platform (not available to this project): the query builder over an
// entity type (the agent tests whether a type is one).
package gw.api.database;

public class Query {
}
