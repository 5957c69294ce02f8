// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.lang.reflect;

public @interface MethodCallValidator {
  String validatorClass();
}
