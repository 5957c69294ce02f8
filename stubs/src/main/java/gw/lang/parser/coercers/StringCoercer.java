// Stand-in for the host platform (not available to this project): the coercer of any value to a String.
package gw.lang.parser.coercers;

public class StringCoercer extends BaseCoercer {
  private static final StringCoercer INSTANCE = new StringCoercer();

  private StringCoercer() {
    super("String");
  }

  public static StringCoercer instance() {
    return INSTANCE;
  }
}
