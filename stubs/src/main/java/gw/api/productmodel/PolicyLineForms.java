// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.api.productmodel;

public abstract class PolicyLineForms extends ProductModelClass {
}
