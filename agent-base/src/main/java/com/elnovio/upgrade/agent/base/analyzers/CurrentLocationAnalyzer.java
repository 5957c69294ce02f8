/*
 * Prefixes statement-level calls to location methods in PCF sources with "CurrentLocation.", so
 * commit() becomes CurrentLocation.commit(). isTransformationConditionMet first filters calls by
 * method name and then follows a chain of fields from the call's handler. transform casts without
 * checking, so it relies on receiving only elements that passed that test.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.pl.web.navigation.LocationConfigCodeGen;
import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.common.analyzers.spi.Supports;
import com.elnovio.upgrade.common.protocol.GosuSourceKind;
import com.elnovio.upgrade.common.reflect.Reflection;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.lang.parser.IParsedElement;
import gw.lang.parser.statements.IMethodCallStatement;

import java.util.HashSet;
import java.util.Set;

/**
 * Fixes places where previously UI methods were called directly and have been moved over to a specialized
 * class.
 */
@Supports(GosuSourceKind.PCF)
public class CurrentLocationAnalyzer extends TraversingGosuUpgradeAnalyzer {

  /**
   * Simple names of the methods that may be rewritten. A call whose name is missing here is
   * rejected before any reflection runs.
   */
  private static final Set<String> _LOCATION_METHODS = new HashSet<String>() {
    {
      add("getId");
      add("startEditing");
      add("commit");
      add("cancel");
      add("loadFromDB");
    }
  };

  @Override
  protected boolean isTransformationConditionMet(IParsedElement parsedElement, TransformationBuilder builder) {
    if (parsedElement instanceof IMethodCallStatement) {
      IMethodCallStatement methodCallStatement = (IMethodCallStatement) parsedElement;
      if (!_LOCATION_METHODS.contains(methodCallStatement.getMethodCall().getFunctionSymbol().getName())) {
        return false;
      }
      // Reads private fields by name: this$0 of the function symbol, then its _methodCallHandler,
      // then that handler's this$0. The call is accepted only when that last object is a
      // LocationConfigCodeGen, so an unrelated method that merely shares one of these names is not
      // rewritten.
      try {
        Object methodDefinition = Reflection.readField(methodCallStatement.getMethodCall().getFunctionSymbol(), "this$0");
        Object methodHandler = Reflection.readField(methodDefinition, "_methodCallHandler");
        return Reflection.readField(methodHandler, "this$0") instanceof LocationConfigCodeGen;
      } catch (IllegalStateException e) {
        return false;
      }
    }
    return false;
  }

  @Override
  protected void transform(IParsedElement parsedElement, TransformationBuilder builder, UsesUpgrader usesUpgrader) {
    IMethodCallStatement methodCallStatement = (IMethodCallStatement) parsedElement;
    // Inserts the prefix in front of the call's span only, so the arguments and the rest of the
    // statement stay as written.
    builder.startChange()
      .prepend(GosuSpans.span(methodCallStatement.getMethodCall()), "CurrentLocation.")
      .finish();
  }

}
