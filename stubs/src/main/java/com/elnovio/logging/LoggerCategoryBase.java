// Stand-in for the host platform (not available to this project): the base type of the host's
// logger category holders; the agent only names it (type lookup and assignability).
package com.elnovio.logging;

public class LoggerCategoryBase {
}
