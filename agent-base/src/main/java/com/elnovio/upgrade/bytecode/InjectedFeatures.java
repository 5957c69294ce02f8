package com.elnovio.upgrade.bytecode;

/**
 * Names of the synthesized fields that the GW classes are patched to
 * receive.
 */
public final class InjectedFeatures {

  private InjectedFeatures() {
  }

  /**
   * Each value must equal the literal name passed to injectField in FerriteCodePatcherProvider, or
   * reads and writes miss the field.
   */
  public static final String 
    STATEMENT_FLAG_COPY = "statementFlagCopy",
    METHOD_BODY_COPY = "methodBodyCopy",
    PARSED_EXPRESSION_COPY = "parsedExpressionCopy",
    INFERRED_FLAG = "inferredExpression";

}
