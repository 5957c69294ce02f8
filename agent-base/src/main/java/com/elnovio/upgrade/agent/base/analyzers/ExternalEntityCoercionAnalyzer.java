/*
 * Wraps calls to Java methods flagged as external so that their arguments and results pass through
 * the external class converter obtained from PLDependencies. The traversal calls transform for
 * each matching bean method call. Each call gets a fresh ExternalConverter, which builds text
 * pieces with an Indenter and inserts them around the call through one ChangeBuilder. The counter
 * is reset in upgrade and incremented per call, so each generated block parameter within one
 * upgrade gets a distinct name such as convertedArgs1 or convertedArgs2.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.coercions.JavaTypes;
import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;
import com.elnovio.upgrade.common.reflect.Reflection;
import com.elnovio.upgrade.common.text.ChangeBuilder;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.TransformationBuilder;
import com.elnovio.upgrade.common.util.Indenter;

import gw.internal.gosu.parser.JavaMethodInfo;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.IBeanMethodCallExpression;
import gw.lang.parser.expressions.IMemberAccessExpression;
import gw.lang.reflect.IMethodInfo;

import java.util.List;

public class ExternalEntityCoercionAnalyzer extends TraversingGosuUpgradeAnalyzer {
  public static final String PL_SYSTEM_DEPENDENCY_PLDEPENDENCIES_TYPENAME = "com.elnovio.pl.system.dependency.PLDependencies";
  private int _counter;

  @Override
  public void upgrade(IParsedElement parsedElement,
                      TransformationBuilder builder,
                      UsesUpgrader usesUpgrader,
                      GosuHost host) {
    // Reset before delegating to the traversal, so numbering starts again at convertedArgs1 for
    // every upgraded element.
    _counter = 0;
    super.upgrade(parsedElement, builder, usesUpgrader, host);
  }

  @Override
  protected boolean isTransformationConditionMet(IParsedElement parsedElement,
                                                 TransformationBuilder processor) {
    // A call qualifies only when its target is external and it either takes arguments or returns
    // something other than void.
    return parsedElement instanceof IBeanMethodCallExpression
        && isExternal((IBeanMethodCallExpression) parsedElement)
        && (hasArguments((IBeanMethodCallExpression) parsedElement)
            || hasReturnValue(parsedElement));
  }

  /**
   * Holds everything about one call and emits its rewrite. With arguments, obj.foo(a, b) becomes
   * an immediately called block: (\convertedArgs1: Object[] ->
   * PLDependencies.getExternalClassConverter().convertToInternal({obj.foo(convertedArgs1[0] as T0,
   * convertedArgs1[1] as T1)})[0])
   * (PLDependencies.getExternalClassConverter().convertToExternal({a, b}, {T0, T1})) as R, spread
   * over indented lines.
   */
  static class ExternalConverter {
    private final Indenter _indenter;
    private final IBeanMethodCallExpression _methodCall;
    private final List<String> _parameterTypes;
    private final Span _expressionSpan;
    private final boolean _hasReturnValue;
    private final boolean _hasArguments;
    private final String _argName;
    private final IParsedElement _parsedElement;
    private final UsesUpgrader _usesUpgrader;
    private final ChangeBuilder _builder;

    ExternalConverter(IParsedElement parsedElement, TransformationBuilder processor, UsesUpgrader usesUpgrader,
                      int counter, ChangeBuilder builder) {
      _parsedElement = parsedElement;
      _usesUpgrader = usesUpgrader;
      _builder = builder;
      // Generated lines are indented relative to the indentation of the call's own line.
      _indenter = new Indenter(GosuSpans.getExpressionIndent(processor.getText(), parsedElement));
      _methodCall = (IBeanMethodCallExpression) parsedElement;
      // Parameter types come from the release traits as strings. They drive both the casts inside
      // the block and the type list passed to convertToExternal, and their count, not the call's
      // argument types, sets _hasArguments.
      _parameterTypes = ReleaseTraits.Instance.get().getParameterTypes((IBeanMethodCallExpression) parsedElement);
      _expressionSpan = GosuSpans.span(_methodCall);
      _hasReturnValue = hasReturnValue(parsedElement);
      _hasArguments = _parameterTypes.size() > 0;
      _argName = "convertedArgs" + counter;
    }

    public void transform() {
      // With arguments, the result conversion is folded into the block; otherwise only the return
      // value is wrapped.
      if (_hasArguments) {
        renderReturnValueAndArgumentsConversion();
      } else if (_hasReturnValue) {
        renderReturnValueConversion();
      }
      GosuSpans.parenthesize(_builder, _methodCall);
    }

    /**
     * For a call with no parameter types, obj.bar() becomes convertToInternal({obj.bar()})[0] as
     * R, with the braces on their own indented line.
     */
    private void renderReturnValueConversion() {
      StringBuilder conversionStart = new StringBuilder();
      renderResultConversion(conversionStart);

      StringBuilder conversionEnd = new StringBuilder();
      renderResultConversionEnd(conversionEnd);

      _builder.prepend(_expressionSpan, conversionStart.toString());
      _builder.appendOuter(_expressionSpan, conversionEnd.toString());

      renderReturnValueCast();
    }

    private void renderReturnValueCast() {
      // When the call is the target of a further member access, the cast is wrapped as (... as
      // R).x so that the access applies to the cast result.
      boolean parens = _methodCall.getParent() instanceof IMemberAccessExpression;
      if (parens) _builder.prependOuter(_expressionSpan, "(");
      _builder.appendOuter(_expressionSpan, " as " + _parsedElement.getReturnType().getName());
      if (parens) _builder.appendOuter(_expressionSpan, ")");
    }

    private void renderReturnValueAndArgumentsConversion() {
      // Indexes the first and last argument, so the call must have at least one. Insertions at the
      // first argument land ahead of the original arguments; the type list and closing parenthesis
      // go after the last one.
      Span argSpan = GosuSpans.span(_methodCall.getArgs()[0]);
      Span argEndSpan = GosuSpans.span(_methodCall.getArgs()[_methodCall.getArgs().length - 1]);

      StringBuilder blockBody = new StringBuilder();
      renderBlockHeader(blockBody);
      if (_hasReturnValue) renderResultConversion(blockBody);

      StringBuilder blockCall = new StringBuilder();
      // The leading ) closes the original call right after the converted arguments, so the
      // original arguments end up inside convertToExternal instead.
      blockCall.append(")");
      if (_hasReturnValue) renderResultConversionEnd(blockCall);
      renderBlockCall(blockCall);

      StringBuilder blockCallEnd = new StringBuilder();
      renderBlockCallEnd(blockCallEnd);

      _builder.prepend(_expressionSpan, blockBody.toString());
      _builder.prepend(argSpan, getConvertedArgumentList(_parameterTypes));
      _builder.prepend(argSpan, blockCall.toString());
      _builder.appendOuter(argEndSpan, blockCallEnd.toString());

      if (_hasReturnValue) renderReturnValueCast();
    }


    /**
     * Closes the array of original arguments, adds the parameter type array as a second argument
     * and closes convertToExternal. The call's own closing parenthesis then ends the block
     * invocation.
     */
    private void renderBlockCallEnd(StringBuilder builder) {
      builder.append("},");
      _indenter.newLine(builder);
      builder.append("{").append(getJavaTypesArguments(_parameterTypes)).append("}");
      _indenter.newLineDecIndent(builder);
      builder.append(")");
    }

    /**
     * Joins the type names with commas, so [String, int] gives String, int and an empty list gives
     * an empty string.
     */
    private String getJavaTypesArguments(List<String> parameterTypes) {
      StringBuilder builder = new StringBuilder();
      for (String parameterType : parameterTypes) {
        if (builder.length()>0) builder.append(", ");
        builder.append(parameterType);
      }
      return builder.toString();
    }

    /**
     * Produces one cast element per parameter in parameter order; two types give convertedArgs1[0]
     * as T0, convertedArgs1[1] as T1.
     */
    private String getConvertedArgumentList(List<String> parameterTypes) {
      StringBuilder builder = new StringBuilder();
      for (int i = 0; i < parameterTypes.size(); i++) {
        if (builder.length() > 0) builder.append(", ");
        builder.append(_argName).append("[").append(i).append("]");
        builder.append(" as ").append(parameterTypes.get(i));
      }
      return builder.toString();
    }

    /**
     * Closes the block literal and opens its argument list, whose single argument is the
     * convertToExternal call.
     */
    private void renderBlockCall(StringBuilder builder) {
      _indenter.newLineDecIndent(builder);
      builder.append(") (");
      builder.append(_usesUpgrader.renderType(PL_SYSTEM_DEPENDENCY_PLDEPENDENCIES_TYPENAME))
          .append(".getExternalClassConverter().convertToExternal(");
      _indenter.newLineIncIndent(builder);
      builder.append("{");
    }

    /**
     * Starts the block literal, which takes the converted arguments as an Object array.
     */
    private void renderBlockHeader(StringBuilder header) {
      header.append("(\\").append(_argName).append(": Object[] ->");
      _indenter.newLineIncIndent(header);
    }

    /**
     * Opens convertToInternal and an array literal holding the original result;
     * renderResultConversionEnd must supply the matching } and ).
     */
    private void renderResultConversion(StringBuilder header) {
      header.append(_usesUpgrader.renderType(PL_SYSTEM_DEPENDENCY_PLDEPENDENCIES_TYPENAME))
          .append(".getExternalClassConverter().convertToInternal(");
      _indenter.newLineIncIndent(header);
      header.append("{");
    }

    /**
     * Closes the array and the convertToInternal call, then takes element 0 of its result.
     */
    private void renderResultConversionEnd(StringBuilder builder) {
      builder.append("}");
      _indenter.newLineDecIndent(builder);
      builder.append(")[0]");
    }
  }


  @Override
  protected void transform(IParsedElement parsedElement,
                           TransformationBuilder processor,
                           UsesUpgrader usesUpgrader) {
    // One change per call collects every insertion, and finish commits them together.
    ChangeBuilder builder = processor.startChange();

    ExternalConverter converter = new ExternalConverter(parsedElement, processor, usesUpgrader,
        ++_counter, builder);
    converter.transform();

    builder.finish();
  }

  private boolean hasArguments(IBeanMethodCallExpression parsedElement) {
    return parsedElement.getArgTypes().length > 0;
  }

  private static boolean hasReturnValue(IParsedElement parsedElement) {
    // Static because the nested converter also needs it; a primitive void return leaves no result
    // to convert.
    return parsedElement.getReturnType() != JavaTypes.pVOID;
  }

  private boolean isExternal(IBeanMethodCallExpression expression) {
    IMethodInfo info = expression.getMethodDescriptor();
    if (info instanceof JavaMethodInfo) {
      // Only Java method infos are inspected; their call handler's private _external field is read
      // reflectively and decides the match.
      return (Boolean) Reflection.readField(info.getCallHandler(), "_external");
    } else {
      return false;
    }
  }
}
