/*
 * Rewrites query types over an entity into gw.api.database.IQueryBeanResult<Entity> in Gosu
 * source, in XML type-reference attributes and in PCF search panels. A Gosu element first passes
 * through a traversing type analyzer, which replaces query type literals. It then passes through a
 * coercion analyzer, which adds casts where an implicit coercion downcasts a query bean result to
 * a query. XML and PCF nodes go only to the type analyzer. Both inner classes share the outer
 * ReleaseTraits object, which decides what counts as a query type and gives its entity type, and
 * they share createQueryBeanResultType, which builds the replacement text.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.pl.system.expression.PebblesIntrinsicTypeReference;
import com.elnovio.pl.web.config.AnonymousMethod;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.GosuMethodCall;
import com.elnovio.pl.web.config.codegen.method.JavaMethodCall;
import com.elnovio.pl.web.search.SearchPanelWidgetConfig;
import com.elnovio.upgrade.agent.base.analyzers.coercions.CoercionSite;
import com.elnovio.upgrade.agent.base.analyzers.coercions.CoercionsUpgrader;
import com.elnovio.upgrade.agent.base.analyzers.coercions.Decoercer;
import com.elnovio.upgrade.agent.base.analyzers.spi.GosuUpgradeAnalyzer;
import com.elnovio.upgrade.agent.base.analyzers.spi.PCFUpgradeAnalyzer;
import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.base.analyzers.spi.XMLUpgradeAnalyzer;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;
import com.elnovio.upgrade.agent.pcf.PCFUtil;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.internal.gosu.parser.expressions.TypeLiteral;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.ITypeAsExpression;
import gw.lang.parser.expressions.ITypeLiteralExpression;
import gw.lang.parser.statements.IUsesStatement;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.xml.parser2.PLXMLNode;

import java.util.Map;

/**
 * Updates uses of query types for an entity to the
 * <code>gw.api.database.IQueryBeanResult&lt;anyEntity&gt;</code> type where needed.
 */
public final class QueryToQueryBeanResultAnalyzer implements GosuUpgradeAnalyzer, XMLUpgradeAnalyzer, PCFUpgradeAnalyzer {

    /**
     * Inner (non-static) instances, so each one reads this analyzer's _traits and calls its
     * createQueryBeanResultType.
     */
    private final QueryToQueryBeanResultTypeAnalyzer _typeAnalyzer = new QueryToQueryBeanResultTypeAnalyzer();
    private final QueryToQueryBeanResultCoercionAnalyzer _coercionAnalyzer = new QueryToQueryBeanResultCoercionAnalyzer();

    /**
     * Fetched once when the analyzer is built. Every check for query types, entity types, PCF
     * expression types and search panel result types goes through it.
     */
    private final ReleaseTraits _traits = ReleaseTraits.Instance.get();

    @Override
    public void upgrade(final IParsedElement parsedElement, final TransformationBuilder builder, UsesUpgrader usesUpgrader, GosuHost host) {
        // Type literals are handled before coercion casts are added, and both analyzers record
        // their edits in the same builder.
        _typeAnalyzer.upgrade(parsedElement, builder, usesUpgrader, host);
        _coercionAnalyzer.upgrade(parsedElement, builder, usesUpgrader, host);
    }

    @Override
    public void upgrade(PLXMLNode node, GosuHost host) {
        _typeAnalyzer.upgrade(node, host);
    }

    @Override
    public void upgrade(PCFElementConfig config, PLXMLNode node) {
        _typeAnalyzer.upgrade(config, node);
    }

    /**
     * Builds the replacement type text from the entity's relative name; for an entity named Claim
     * it returns gw.api.database.IQueryBeanResult<Claim>. The caller must pass a non-null entity
     * type.
     */
    private String createQueryBeanResultType(IType entityType) {
        return "gw.api.database.IQueryBeanResult<" + entityType.getRelativeName() + ">";
    }

    /**
     * Handles written type references: Gosu type literals through the inherited traversal,
     * type-reference attributes of XML nodes, and the search expression of PCF search panels.
     */
    private class QueryToQueryBeanResultTypeAnalyzer extends TraversingGosuUpgradeAnalyzer implements XMLUpgradeAnalyzer, PCFUpgradeAnalyzer {

        @Override
        public void upgrade(PLXMLNode node, GosuHost host) {
            // Only attributes that PCFUtil reports as type references are rewritten; all other
            // attributes keep their values.
            for (Map.Entry<String, String> attribute : node.getAttributes().entrySet()) {
                if (PCFUtil.isTypeRefAttribute(node, attribute.getKey())) {
                    node.setAttributeValue(attribute.getKey(), upgradeType(attribute.getValue()));
                }
            }
        }

        private String upgradeType(String typeName) {
            // Resolves the trimmed text to a type. If it is not a query type, getQueryEntityType
            // gives null and the original, untrimmed text is returned unchanged.
            IType type = (IType) PebblesIntrinsicTypeReference.create(typeName.trim()).get();
            IType entityType = _traits.getQueryEntityType(type);
            if (entityType != null) {
                return createQueryBeanResultType(entityType);
            }
            return typeName;
        }

        /**
         * Finds the type a PCF method call evaluates to from its method pointer. Calls that are
         * neither Gosu nor Java method calls give the error type. The pointer is expected to be an
         * AnonymousMethod.
         */
        private IType getBaseMethodCallType(BaseMethodCall method) {
            IMethodCallHandler handler;
            if (method instanceof GosuMethodCall) {
                handler = ((GosuMethodCall) method).getMethodPtr();
            }
            else if (method instanceof JavaMethodCall) {
                handler = ((JavaMethodCall) method).getMethodPtr();
            }
            else {
                return TypeSystem.getErrorType();
            }
            return _traits.getPCFTraits().getExpressionType((AnonymousMethod) handler);
        }

        @Override
        public void upgrade(PCFElementConfig config, PLXMLNode node) {
            // Only search panels are handled here; the type of the search expression is compared
            // with the panel's declared results type.
            if (config instanceof SearchPanelWidgetConfig) {
                SearchPanelWidgetConfig searchConfig = (SearchPanelWidgetConfig) config;
                IType realType = getBaseMethodCallType(searchConfig.getSearch());
                upgradeExpression(node, _traits.getSearchPanelResultsType(searchConfig), realType);
            }
        }

        /**
         * type is the declared results type and exprType is the actual type of the search
         * expression. The search attribute is rewritten only when the traits classify this pair as
         * a downcast from a query bean result to a query.
         */
        private void upgradeExpression(PLXMLNode node, IType type, IType exprType) {
            if (_traits.isDowncastingQueryBeanResultToQueryCoercion(type, exprType)) {
                IType queryEntityType = _traits.getQueryEntityType(type);
                String value = node.getAttributeValue("search");
                // Wraps the existing expression in parentheses and appends a cast. For example,
                // "find()" becomes "(find()) as gw.api.database.IQueryBeanResult<Claim>". The entity
                // comes from the declared results type.
                node.setAttributeValue("search", "(" + value + ") as " + createQueryBeanResultType(queryEntityType));
            }
        }

        /**
         * Selects type literals that name a query over an entity. Two cases are excluded and keep
         * their text: literals that are the target of an 'as' on an array, and literals anywhere
         * inside a uses statement.
         */
        @Override
        protected boolean isTransformationConditionMet(IParsedElement parsedElement, TransformationBuilder builder) {
            return parsedElement instanceof TypeLiteral &&
                   getEntityType((ITypeLiteralExpression) parsedElement) != null &&
                   !isArrayToQueryCoercion(parsedElement) &&
                   !isInUsesStatement(parsedElement);
        }

        /**
         * Walks up the parent chain. It stops at the first uses statement it finds, or at the
         * root, whose parent is null.
         */
        private boolean isInUsesStatement(final IParsedElement parsedElement) {
            if (parsedElement == null) {
                return false;
            }
            if (parsedElement instanceof IUsesStatement) {
                return true;
            }
            return isInUsesStatement(parsedElement.getParent());
        }

        private boolean isArrayToQueryCoercion(final IParsedElement parsedElement) {
            // Only the direct parent is checked, so a literal nested deeper inside an 'as'
            // expression does not count as an array-to-query coercion.
            if (parsedElement.getParent() instanceof ITypeAsExpression) {
                ITypeAsExpression typeAs = (ITypeAsExpression) parsedElement.getParent();
                // An "as" expression whose LHS is an array is treated as an Array to Query coercion.
                if (typeAs.getLHS().getType().isArray()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Unwraps the literal's type to the underlying IType and asks the traits for its entity;
         * null means the literal is not a query type.
         */
        private IType getEntityType(ITypeLiteralExpression literal) {
            return _traits.getQueryEntityType(literal.getType().getType());
        }

        @Override
        protected void transform(IParsedElement parsedElement, TransformationBuilder builder, UsesUpgrader usesUpgrader) {
            // The condition check has already ensured that the entity type is non-null. The uses
            // upgrader decides how the qualified name is written, and that text replaces the
            // literal's whole source span.
            IType entityType = getEntityType((ITypeLiteralExpression) parsedElement);
            String typeName = usesUpgrader.renderType(createQueryBeanResultType(entityType));
            builder.startChange().transform(GosuSpans.span(parsedElement), typeName).finish();
        }

    }

    /**
     * Adds explicit casts at implicit coercions that the traits classify as a downcast from a
     * query bean result to a query.
     */
    private class QueryToQueryBeanResultCoercionAnalyzer extends AbstractCoercionsAnalyzer {

        /**
         * Casts the coerced expression to IQueryBeanResult of the entity of the coercion's target
         * query type. isReal reports every site as real.
         */
        private final Decoercer QUERY_DECOERCER = new Decoercer() {
            @Override
            public String name() {
                return "QueryDecoercer";
            }

            @Override
            public void transform(CoercionsUpgrader up) {
                IType queryEntityType = _traits.getQueryEntityType(up.site().getToType());
                up.cast(createQueryBeanResultType(queryEntityType));
            }

            @Override
            public boolean isReal(CoercionSite site) {
                return true;
            }
        };

        @Override
        protected boolean transformCoercion(CoercionsUpgrader upgrader) {
            CoercionSite site = upgrader.site();
            // Explicit coercions are left alone. The return value tells whether this site got a
            // cast.
            if (site.isImplicitCoercion() && _traits.isDowncastingQueryBeanResultToQueryCoercion(site.getToType(), site.getFromType())) {
                QUERY_DECOERCER.transform(upgrader);
                return true;
            }
            return false;

        }
    }


}
