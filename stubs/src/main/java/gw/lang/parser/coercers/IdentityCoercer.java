// Stand-in for the host platform (not available to this project): the coercer that leaves a value as it is.
package gw.lang.parser.coercers;

public class IdentityCoercer extends BaseCoercer {
  private static final IdentityCoercer INSTANCE = new IdentityCoercer();

  private IdentityCoercer() {
    super("Identity");
  }

  public static IdentityCoercer instance() {
    return INSTANCE;
  }
}
