// Stand-in for the host platform (not available to this project): a host type that the agent looks up
// by name only (TypeSystem.getByFullName), to compare other types with it.
package gw.api.util;

public class Logger {
}
