// Stand-in for the host platform (not available to this project): the coercer between primitive types.
package gw.lang.parser.coercers;

public class PrimitiveCoercer extends BaseCoercer {
  private static final PrimitiveCoercer INSTANCE = new PrimitiveCoercer();

  private PrimitiveCoercer() {
    super("Primitive");
  }

  public static PrimitiveCoercer instance() {
    return INSTANCE;
  }
}
