// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.web.config.codegen.method;

public interface JavaMethodCall extends AbstractMethodCall {
}
