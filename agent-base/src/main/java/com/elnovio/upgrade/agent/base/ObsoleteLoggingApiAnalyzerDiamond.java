/*
 * Rewrites old logging API uses in Gosu code to SLF4J, taking the category base type and the
 * logger factory types from ReleaseTraits. For each element the base class visits,
 * isTransformationConditionMet decides whether it matches. transform then dispatches it, in the
 * same order, to the literal, factory, category creation or category access rewrite. Here a
 * category is created by a static getLogger call on a logger factory type. That rewrite keeps the
 * call but swaps its receiver for LoggerFactory and its arguments for one quoted name.
 */
package com.elnovio.upgrade.agent.base;

import com.elnovio.upgrade.agent.base.analyzers.TraversingGosuUpgradeAnalyzer;
import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;
import com.elnovio.upgrade.common.text.ChangeBuilder;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.internal.gosu.parser.expressions.BeanMethodCallExpression;
import gw.lang.parser.IExpression;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.IBeanMethodCallExpression;
import gw.lang.parser.expressions.IMemberAccessExpression;
import gw.lang.parser.expressions.IStringLiteralExpression;
import gw.lang.reflect.IMetaType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

/**
 * {@code UpgradeAnalyzer} for fixing of logging API calls.
 */
public class ObsoleteLoggingApiAnalyzerDiamond extends TraversingGosuUpgradeAnalyzer {

	private final IType _loggerCategoryBase;
	/**
	 * Factory types whose static getLogger calls count as category creations; isLoggerFactory
	 * accepts any type assignable to one of them.
	 */
	private final IType[] _loggerFactories;
	/**
	 * SLF4J Logger type; a category creation's first argument must return this type or a subtype
	 * of it.
	 */
	private final IType _logger;

	/**
	 * Creates the {@code UpgradeAnalyzer}.
	 */
	public ObsoleteLoggingApiAnalyzerDiamond() {
		_loggerCategoryBase = ReleaseTraits.Instance.get().getLoggerCategoryBaseType();
		_loggerFactories = ReleaseTraits.Instance.get().getLoggerFactories();
		_logger = TypeSystem.getByFullName("org.slf4j.Logger");
	}

	@Override
	protected boolean isTransformationConditionMet(final IParsedElement element, final TransformationBuilder builder) {
		// Same precedence as the literal check in the other clauses: a type literal matches only
		// when its parent does not, and a category access is excluded when it sits within a logger
		// factory expression, which is rewritten whole.
		return (LoggingUpgradeUtil.isLoggerTypeLiteral(element) && !isTransformationConditionMet(element.getParent(), builder)
				|| LoggingUpgradeUtil.isLoggerFactoryExpression(_loggerCategoryBase, element)
				|| isCategoryAccessExpression(element) && !LoggingUpgradeUtil.isChildOfLoggerFactoryExpression(_loggerCategoryBase, element)
				|| isCategoryCreationExpression(element));
	}

	private boolean isCategoryAccessExpression(final IParsedElement element) {
		if (!LoggingUpgradeUtil.isLoggerCategoryPropertyAccess(_loggerCategoryBase, element)) {
			return false;
		}
		/* Skip a category access that is an argument of a category creation call, since that call is
		 * transformed as a whole. */
        BeanMethodCallExpression getLoggerMethodCallExpression = ReleaseTraits.Instance.get().getMethodCallForArgument(element);
        return getLoggerMethodCallExpression == null || !isCategoryCreationExpression(getLoggerMethodCallExpression);
	}

	/**
	 * Accepts getLogger(category) and getLogger(category, "literal"), where category is a category
	 * property access of Logger type; e.g. F.getLogger(C.ROOT, "sub") with F a logger factory.
	 */
	private boolean isCategoryCreationExpression(final IParsedElement element) {
		if (!(element instanceof IBeanMethodCallExpression)) {
			return false;
		}
		final IBeanMethodCallExpression methodCall = (IBeanMethodCallExpression) element;
		if (!isGetLoggerCall(methodCall)) {
			return false;
		}
		final IExpression[] args = methodCall.getArgs();
		// Checking the count first keeps the reads of args[0] and args[1] below in range.
		if (args.length != 1 && args.length != 2) {
			return false;
		}
		if (!_logger.isAssignableFrom(args[0].getReturnType())) {
			return false;
		}
		if (!LoggingUpgradeUtil.isLoggerCategoryPropertyAccess(_loggerCategoryBase, args[0])) {
			return false;
		}
		if (args.length == 2 && !(args[1] instanceof IStringLiteralExpression)) {
			return false;
		}
		return true;
	}

	@Override
	protected void transform(final IParsedElement element, final TransformationBuilder builder, final UsesUpgrader usesUpgrader) {
		if (LoggingUpgradeUtil.isLoggerTypeLiteral(element)) {
			LoggingUpgradeUtil.transformLoggerTypeLiteral(element, builder, usesUpgrader);
		} else if (LoggingUpgradeUtil.isLoggerFactoryExpression(_loggerCategoryBase, element)) {
			LoggingUpgradeUtil.transformLoggerFactoryExpression((IBeanMethodCallExpression) element, builder, usesUpgrader);
		} else if (isCategoryCreationExpression(element)) {
			transformCategoryCreation((IBeanMethodCallExpression) element, builder, usesUpgrader);
		} else {
			LoggingUpgradeUtil.transformCategoryAccess((IMemberAccessExpression) element, builder, usesUpgrader);
		}
	}

	private void transformCategoryCreation(final IBeanMethodCallExpression element, final TransformationBuilder builder, final UsesUpgrader usesUpgrader) {
		final IExpression[] args = element.getArgs();
		final String converted;
		final Span span;
		// Two arguments are replaced as one span from the start of the first to the end of the
		// second, so the comma between them is replaced too.
		if (args.length == 2) {
			converted = LoggingUpgradeUtil.getLoggerName((IMemberAccessExpression) args[0]) + "." + LoggingUpgradeUtil.getLiteral(args[1]);
			Span spanStart = GosuSpans.span(args[0]);
			Span spanEnd = GosuSpans.span(args[1]);
			span = new Span(spanStart.getStart(), spanEnd.getEnd());
		} else {
			// One argument: only the derived logger name, quoted.
			converted = LoggingUpgradeUtil.getLoggerName((IMemberAccessExpression) args[0]);
			span = GosuSpans.span(args[0]);
		}
		// Both edits go into one change, so e.g. F.getLogger(C.ROOT, "sub") becomes
		// LoggerFactory.getLogger("<root name>.sub").
		ChangeBuilder changeBuilder = builder.startChange();
		changeBuilder.transform(span, "\"" + converted + "\"");
		changeBuilder.transform(GosuSpans.span(element.getRootExpression()), usesUpgrader.renderType("org.slf4j.LoggerFactory"));
		changeBuilder.finish();
	}

	private boolean isGetLoggerCall(final IBeanMethodCallExpression methodCallExpression) {
		// A call qualifies only if it is named getLogger, its receiver is a type (an IMetaType)
		// whose inner type is a logger factory, and its resolved method is static; the null checks
		// end the chain before any cast or dereference.
		return methodCallExpression.getMemberName().equals("getLogger")
				&& methodCallExpression.getRootType() instanceof IMetaType
				&& ((IMetaType) methodCallExpression.getRootType()).getType() != null
				&& isLoggerFactory(((IMetaType) methodCallExpression.getRootType()).getType())
				&& methodCallExpression.getMethodDescriptor() != null
				&& methodCallExpression.getMethodDescriptor().isStatic();
	}

	private boolean isLoggerFactory(final IType type) {
		// Linear scan that returns true at the first factory the type is assignable to, and false
		// when the array is empty.
		for (IType factory : _loggerFactories) {
			if (factory.isAssignableFrom(type)) {
				return true;
			}
		}
		return false;
	}
}
