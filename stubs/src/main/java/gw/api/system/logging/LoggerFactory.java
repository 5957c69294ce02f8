// Stand-in for the host platform (not available to this project): the host's public logger
// factory; the agent only names it (type lookup and assignability).
package gw.api.system.logging;

public class LoggerFactory {
}
