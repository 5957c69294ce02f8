/*
 * Rewrites old logging API uses in Gosu code to SLF4J. The traversing base class asks
 * isTransformationConditionMet about each parsed element, and for each match it calls transform.
 * transform runs the same checks in the same order: logger type literals, logger factory calls,
 * category constructions, then category property accesses. Most matching and rewriting is handed
 * to LoggingUpgradeUtil. Only the constructor form, a new expression of a category type, is
 * rewritten here, into an SLF4J LoggerFactory.getLogger call that takes a string name.
 */
package com.elnovio.upgrade.agent.base;

import com.elnovio.upgrade.agent.base.analyzers.TraversingGosuUpgradeAnalyzer;
import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.common.text.ChangeBuilder;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.lang.parser.IExpression;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.IBeanMethodCallExpression;
import gw.lang.parser.expressions.IMemberAccessExpression;
import gw.lang.parser.expressions.INewExpression;
import gw.lang.parser.expressions.IStringLiteralExpression;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

/**
 * {@code UpgradeAnalyzer} for fixing of logging API calls.
 */
public class ObsoleteLoggingApiAnalyzerCarbon extends TraversingGosuUpgradeAnalyzer {

	/**
	 * Base category type, looked up by full name once per analyzer instance; every category test
	 * below is an assignability check against it.
	 */
	private final IType _loggerCategoryBase;

	/**
	 * Creates the {@code UpgradeAnalyzer}.
	 */
	public ObsoleteLoggingApiAnalyzerCarbon() {
		_loggerCategoryBase = TypeSystem.getByFullName("com.elnovio.logging.LoggerCategory");
	}

	@Override
	protected boolean isTransformationConditionMet(final IParsedElement element, final TransformationBuilder builder) {
		// && binds tighter than ||, so a type literal matches only when its parent does not itself
		// match; an enclosing element that is rewritten as a whole carries the literal with it.
		return (LoggingUpgradeUtil.isLoggerTypeLiteral(element) && !isTransformationConditionMet(element.getParent(), builder)
				|| LoggingUpgradeUtil.isLoggerFactoryExpression(_loggerCategoryBase, element)
				|| isCategoryAccessExpression(element)
				|| isCategoryCreationExpression(element));
	}

	/**
	 * A category property access counts only on its own: when its parent is a matching category
	 * construction, the construction is rewritten instead, so the access is not changed twice.
	 */
	private boolean isCategoryAccessExpression(final IParsedElement element) {
		if (!LoggingUpgradeUtil.isLoggerCategoryPropertyAccess(_loggerCategoryBase, element)) {
			return false;
		}
		IParsedElement parent = element.getParent();
		return parent == null || !isCategoryCreationExpression(parent);
	}

	private boolean isCategoryCreationExpression(final IParsedElement element) {
		if (!(element instanceof INewExpression)) {
			return false;
		}
		INewExpression newExpression = (INewExpression) element;
		if (!isLoggerCategory(newExpression.getReturnType())) {
			return false;
		}
		IExpression[] args = newExpression.getArgs();
		// Two-argument form: a parent category read through a category property, followed by a
		// string literal child name, e.g. new C(C.ROOT, "sub").
		final boolean twoArgsConstruction = args.length == 2
				&& isLoggerCategory(args[0].getType())
				&& LoggingUpgradeUtil.isLoggerCategoryPropertyAccess(_loggerCategoryBase, args[0])
				&& args[1] instanceof IStringLiteralExpression;
		// One-argument form takes only a string literal name; any other argument shape is not a
		// match.
		final boolean oneArgConstruction = args.length == 1
				&& args[0] instanceof IStringLiteralExpression;
		return oneArgConstruction || twoArgsConstruction;
	}

	@Override
	protected void transform(final IParsedElement element, final TransformationBuilder builder, final UsesUpgrader usesUpgrader) {
		// The branches follow the order of isTransformationConditionMet, so an element reaching
		// the final branch matched only as a category access.
		if (LoggingUpgradeUtil.isLoggerTypeLiteral(element)) {
			LoggingUpgradeUtil.transformLoggerTypeLiteral(element, builder, usesUpgrader);
		} else if (LoggingUpgradeUtil.isLoggerFactoryExpression(_loggerCategoryBase, element)) {
			LoggingUpgradeUtil.transformLoggerFactoryExpression((IBeanMethodCallExpression) element, builder, usesUpgrader);
		} else if (isCategoryCreationExpression(element)) {
			transformCategoryCreation((INewExpression) element, builder, usesUpgrader);
		} else {
			LoggingUpgradeUtil.transformCategoryAccess((IMemberAccessExpression) element, builder, usesUpgrader);
		}
	}

	private void transformCategoryCreation(final INewExpression element, final TransformationBuilder builder, final UsesUpgrader usesUpgrader) {
		ChangeBuilder changeBuilder = builder.startChange();
		IExpression[] args = element.getArgs();
		String converted;
		if (args.length == 2) {
			// Example: for new C(C.ROOT, "sub") the name is the logger name LoggingUpgradeUtil
			// derives for C.ROOT, then a dot, then the literal text, giving "<root name>.sub".
			converted = LoggingUpgradeUtil.getLoggerName((IMemberAccessExpression) args[0]) + "." + LoggingUpgradeUtil.getLiteral(args[1]);
		} else {
			converted = LoggingUpgradeUtil.getLiteral(args[0]);
		}
		// The whole constructor expression is replaced by a getLogger call on LoggerFactory as
		// rendered by usesUpgrader, e.g. LoggerFactory.getLogger("<root name>.sub").
		String replacement = usesUpgrader.renderType("org.slf4j.LoggerFactory") + ".getLogger(\"" + converted + "\")";
		changeBuilder.transform(GosuSpans.span(element), replacement);
		changeBuilder.finish();
	}

	private boolean isLoggerCategory(final IType type) {
		return _loggerCategoryBase.isAssignableFrom(type);
	}
}
