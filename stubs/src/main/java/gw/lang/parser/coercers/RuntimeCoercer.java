// Stand-in for the host platform (not available to this project): the coercer whose conversion is chosen at run time.
package gw.lang.parser.coercers;

public class RuntimeCoercer extends BaseCoercer {
  private static final RuntimeCoercer INSTANCE = new RuntimeCoercer();

  private RuntimeCoercer() {
    super("Runtime");
  }

  public static RuntimeCoercer instance() {
    return INSTANCE;
  }
}
