// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.lang.parser.resources;

public class Res {
  public static final ResourceKey MSG_FUNCTION_CASE_MISMATCH = new ResourceKey("MSG_FUNCTION_CASE_MISMATCH");
  public static final ResourceKey MSG_PROPERTY_CASE_MISMATCH = new ResourceKey("MSG_PROPERTY_CASE_MISMATCH");
  public static final ResourceKey MSG_TYPE_CASE_MISMATCH = new ResourceKey("MSG_TYPE_CASE_MISMATCH");
  public static final ResourceKey MSG_VAR_CASE_MISMATCH = new ResourceKey("MSG_VAR_CASE_MISMATCH");
}
