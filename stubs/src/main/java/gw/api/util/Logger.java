// Stand-in for the host platform (not available to this project): the host's older public logger
// API, whose static forCategory the agent rewrites; the agent only names the type.
package gw.api.util;

public class Logger {
}
