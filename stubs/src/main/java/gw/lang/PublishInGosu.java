// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.lang;

public @interface PublishInGosu {
}
