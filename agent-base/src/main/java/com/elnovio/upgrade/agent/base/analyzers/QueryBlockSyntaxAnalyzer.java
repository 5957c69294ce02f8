/*
 * Rewrites Gosu query blocks passed either to ordering methods on query results or to select on a
 * query into explicit column-based query syntax. For a select block, it gathers the columns the
 * block reads from its argument: plain property chains, and static DBFunction calls over such
 * chains. It then prepends a column list built from QuerySelectColumns and Paths.make and turns
 * each column use in the block into a positional getColumn read. For an order block, the whole
 * block is replaced by one column path. transform relies on the calling method that
 * isTransformationConditionMet already required, opens one change on the builder and finishes it
 * after the edits are recorded.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.pl.system.gosu.QueryExpressionFeatureFilter;
import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;
import com.elnovio.upgrade.common.text.ChangeBuilder;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.TransformationBuilder;
import com.elnovio.upgrade.common.util.Indenter;
import com.elnovio.upgrade.common.util.UpgradeCommonCollectionUtil;

import gw.api.database.DBFunction;
import gw.entity.IEntityType;
import gw.internal.gosu.parser.expressions.BeanMethodCallExpression;
import gw.lang.parser.IExpansionPropertyInfo;
import gw.lang.parser.IExpression;
import gw.lang.parser.IParseTree;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.ISymbol;
import gw.lang.parser.expressions.IBeanMethodCallExpression;
import gw.lang.parser.expressions.IBlockExpression;
import gw.lang.parser.expressions.IFieldAccessExpression;
import gw.lang.parser.expressions.IIdentifierExpression;
import gw.lang.parser.expressions.IMemberAccessExpression;
import gw.lang.parser.expressions.IMemberExpansionExpression;
import gw.lang.parser.expressions.ITypeAsExpression;
import gw.lang.reflect.IMetaType;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class QueryBlockSyntaxAnalyzer extends TraversingGosuUpgradeAnalyzer {
    /**
     * Names of query result methods whose block argument is treated as an ordering key; a block
     * passed to any other method of those result types is left alone.
     */
    private static final Set<String> ORDER_METHODS =
                UpgradeCommonCollectionUtil.immutableSet(new String[]{
                    "orderBy", "thenBy", "orderByDescending", "thenByDescending"});

    /**
     * Types are resolved once per analyzer instance through the type system; the order check
     * accepts either result type as the call root, the select check only Query and types
     * assignable to it.
     */
    private final IType _queryBeanResultType = TypeSystem.getByFullName("gw.api.database.IQueryBeanResult");
    private final IType _queryResultType = TypeSystem.getByFullName("gw.api.database.IQueryResult");
    private final IType _queryType = TypeSystem.getByFullName("gw.api.database.Query");

    @Override
    protected boolean isTransformationConditionMet(final IParsedElement parsedElement, TransformationBuilder builder) {
        if (!(parsedElement instanceof IBlockExpression)) {
            return false;
        }

        // A candidate is a block that is an argument of a method call found through ReleaseTraits;
        // a block that is not a call argument yields null and is skipped.
        final BeanMethodCallExpression callingMethod = ReleaseTraits.Instance.get().getMethodCallForArgument(parsedElement);
        return callingMethod != null &&
                (isOrderMethodCall(callingMethod) || isSelectMethodCall(callingMethod));
    }

    private boolean isSelectMethodCall(final BeanMethodCallExpression methodCall) {
        // Example: query.select(\ r -> r.Name) matches when the call's root type is Query or a
        // type assignable to it; a select on an unrelated type is ignored.
        return methodCall.getMemberName().equals("select") && _queryType.isAssignableFrom(methodCall.getRootType());
    }

    private boolean isOrderMethodCall(final BeanMethodCallExpression methodCall) {
        return ORDER_METHODS.contains(methodCall.getMemberName()) &&
                (_queryBeanResultType.isAssignableFrom(methodCall.getRootType()) ||
                 _queryResultType.isAssignableFrom(methodCall.getRootType()));
    }

    @Override
    protected void transform(final IParsedElement parsedElement, TransformationBuilder builder, final UsesUpgrader usesUpgrader) {
        final IBlockExpression blockExpression = (IBlockExpression) parsedElement;

        final BeanMethodCallExpression callingMethod =
                ReleaseTraits.Instance.get().getMethodCallForArgument(parsedElement);

        // The indenter starts at the indentation of the block's expression, so the generated
        // column list lines up with the surrounding code.
        final Indenter indenter = new Indenter(GosuSpans.getExpressionIndent(builder.getText(), blockExpression));

        // All edits for one block go into a single change, closed by finish after either branch;
        // the dispatch needs callingMethod to be non-null, which the condition check ensures.
        final ChangeBuilder changeBuilder = builder.startChange();

        if (isOrderMethodCall(callingMethod)) {
            transformOrderExpression(blockExpression, changeBuilder, indenter, usesUpgrader);
        } else {
            transformSelectExpression(blockExpression, changeBuilder, indenter, usesUpgrader);
        }
        changeBuilder.finish();
    }

    /**
     * Turns query.select(\ r -> ...) into query.select({columns}).transformQueryRow(\ r -> ...),
     * keeping the block body but reading each column by position.
     */
    private void transformSelectExpression(final IBlockExpression blockExpression, final ChangeBuilder changeBuilder, Indenter indenter, UsesUpgrader usesUpgrader) {
        final List<DBFunctionCall> dbFuncs = getDbFunctionCallExpressions(blockExpression);
        // Passing dbFuncs lets the field scan drop property chains that sit inside a DBFunction
        // call, so such a chain becomes one function column and not also a plain column.
        final List<IFieldAccessExpression> fields = getFieldAccessExpressions(blockExpression, dbFuncs);

        // The text goes in front of the block, so the existing opening parenthesis of select now
        // encloses the column list, and the added closing parenthesis ends that call before
        // transformQueryRow opens a new one around the block.
        final String call = "{" + getSelectArgs(dbFuncs, fields, usesUpgrader, indenter) + "}).transformQueryRow(";
        changeBuilder.prepend(GosuSpans.span(blockExpression), call);

        // The block must declare at least one argument; its first argument is the row variable
        // named in every getColumn read.
        final ISymbol blockArgSymbol = (ISymbol) blockExpression.getArgs().get(0);
        // Indices must follow the order getSelectArgs writes columns: plain fields take 0 to n-1,
        // then DBFunction calls take n onward. Example: with fields r.Name and r.Age and one
        // DBFunction.Sum call, they read getColumn(0), getColumn(1) and getColumn(2).
        for (int i=0; i<fields.size(); ++i) {
            final IFieldAccessExpression field = fields.get(i);
            replaceFieldAccessExpressionWithColumnAccess(changeBuilder, usesUpgrader, blockArgSymbol,
                    field.getReturnType(), field, i);
        }
        for (int i=0; i<dbFuncs.size(); ++i) {
            final DBFunctionCall dbFunc = dbFuncs.get(i);
            // A function column keeps the cast type when one was found, else the type of the chain
            // it wraps, and the whole function call expression is replaced, not just its argument.
            replaceFieldAccessExpressionWithColumnAccess(changeBuilder, usesUpgrader, blockArgSymbol,
                    (dbFunc._typeAs != null ? dbFunc._typeAs : dbFunc._fieldAccessExpression.getType()),
                    dbFunc._methodCall, i+fields.size());
        }
    }

    /**
     * The read is cast back to the original static type and parenthesized, so code around it still
     * type-checks; for example a String field at index 1 becomes r.getColumn(1) cast to the
     * rendered String type.
     */
    private void replaceFieldAccessExpressionWithColumnAccess(ChangeBuilder changeBuilder, UsesUpgrader usesUpgrader, ISymbol blockArgSymbol, IType fieldAccessExpressionType, IExpression expressionToReplace, int index) {
        final Span span = GosuSpans.span(expressionToReplace);

        // When the expression already sits inside an as cast, that cast supplies the type, so no
        // second cast or parentheses are added.
        if (!(expressionToReplace.getParent() instanceof ITypeAsExpression)) {
            changeBuilder.append(span, " as " + usesUpgrader.renderType(fieldAccessExpressionType.getName()));
            GosuSpans.parenthesize(changeBuilder, expressionToReplace, span);
        }

        String columnAccessExpression = blockArgSymbol.getName() + ".getColumn(" + index + ")";

        // Entity columns are loaded back through QueryUtils.loadBean from the column value cast to
        // Key, so the block still sees an entity.
        if (fieldAccessExpressionType instanceof IEntityType) {
            final String upgradeQueryUtilsType = usesUpgrader.renderType("gw.api.upgrade.QueryUtils");
            final String keyType = usesUpgrader.renderType("gw.pl.persistence.core.Key");

            columnAccessExpression = upgradeQueryUtilsType + ".loadBean(" + columnAccessExpression + " as " + keyType + ")";
        }

        changeBuilder.transform(span, columnAccessExpression);
    }

    /**
     * Writes the column list one entry per line, separated by commas: plain field paths first,
     * then DBFunction columns. The firstLine flag is shared by both loops so no comma leads the
     * list, even when there are no plain fields. With both lists empty only the opening and
     * closing line breaks are written.
     */
    private String getSelectArgs(final List<DBFunctionCall> dbFuncs, final List<IFieldAccessExpression> fields, UsesUpgrader usesUpgrader, Indenter indenter) {
        final StringBuilder result = new StringBuilder();
        boolean firstLine = true;

        indenter.newLineIncIndent(result);
        for (final IFieldAccessExpression field : fields) {
            if (!firstLine) {
                result.append(",");
                indenter.newLine(result);
            }
            firstLine = false;
            result.append(renderColumnPath(field, usesUpgrader));
        }

        for (final DBFunctionCall call : dbFuncs) {
            if (!firstLine) {
                result.append(",");
                indenter.newLine(result);
            }
            firstLine = false;
            result.append(renderDbFunctionCall(call, usesUpgrader));
        }
        indenter.newLineDecIndent(result);

        return result.toString();
    }

    /**
     * Example: DBFunction.Sum over r.Amount with cast type T renders as
     * QuerySelectColumns.dbFunction(DBFunction.Sum(Paths.make(...)).Cast(T)); without a cast the
     * Cast part is left out. The function name is copied from the matched call.
     */
    private String renderDbFunctionCall(final DBFunctionCall call, UsesUpgrader usesUpgrader) {
        final String querySelectColumnType = usesUpgrader.renderType("gw.api.database.QuerySelectColumns");
        final String dbFunctionType = usesUpgrader.renderType("gw.api.database.DBFunction");

        String function = querySelectColumnType + ".dbFunction(" + dbFunctionType + "." + call._methodCall.getMemberName() + "(" + renderMakePath(call._fieldAccessExpression, usesUpgrader) + ")";

        if (call._typeAs != null) {
            function += ".Cast(" + usesUpgrader.renderType(call._typeAs.getName()) + ")";
        }
        return function + ")";
    }

    /**
     * An order block is replaced whole by one column path. Exactly one plain field must be found;
     * a block reading no field, several fields, or a field only inside a DBFunction call throws
     * IllegalStateException.
     */
    private void transformOrderExpression(final IBlockExpression blockExpression, final ChangeBuilder builder, final Indenter indenter, final UsesUpgrader usesUpgrader) {
        final List<DBFunctionCall> dbFuncs = getDbFunctionCallExpressions(blockExpression);
        final List<IFieldAccessExpression> fields = getFieldAccessExpressions(blockExpression, dbFuncs);

        if (fields.size() != 1) {
            throw new IllegalStateException("Could not find field to order by in " + blockExpression);
        }

        final StringBuilder result = new StringBuilder();
        indenter.newLineIncIndent(result);
        result.append(renderColumnPath(fields.get(0), usesUpgrader));
        indenter.newLineDecIndent(result);

        builder.transform(GosuSpans.span(blockExpression), result.toString());
    }

    /**
     * QuerySelectColumns.path wraps the Paths.make path built from the whole property chain.
     */
    private String renderColumnPath(final IFieldAccessExpression fieldExpr, UsesUpgrader usesUpgrader) {
        final String querySelectColumns = usesUpgrader.renderType("gw.api.database.QuerySelectColumns");
        return querySelectColumns + ".path(" + renderMakePath(fieldExpr, usesUpgrader) + ")";
    }

    private String renderMakePath(final IFieldAccessExpression fieldExpr, UsesUpgrader usesUpgrader) {
        final String paths = usesUpgrader.renderType("gw.api.path.Paths");
        return paths + ".make(" + getPathCallArguments(fieldExpr, usesUpgrader) + ")";
    }

    /**
     * Builds the path steps innermost first by recursing into the root while it is also a field
     * access. Example: for r.Policy.Account, the outer step is PolicyType#Account and its root
     * r.Policy gives RowType#Policy, so the result is "RowType#Policy, PolicyType#Account", with
     * each type name rendered through the upgrader.
     */
    private String getPathCallArguments(final IFieldAccessExpression fieldExpr, UsesUpgrader usesUpgrader) {
        String path = usesUpgrader.renderType(fieldExpr.getRootType().getName())
                + "#" + fieldExpr.getMemberName();

        if (fieldExpr.getRootExpression() instanceof IFieldAccessExpression) {
            return getPathCallArguments((IFieldAccessExpression) fieldExpr.getRootExpression(), usesUpgrader) + ", " + path;
        } else {
            return path;
        }
    }

    /**
     * Finds every identifier in the block bound to its first argument and keeps the outermost
     * accepted property chain rooted there. Each use counts on its own, so a property read twice
     * yields two entries and thus two columns. Rejected chains and chains inside a DBFunction call
     * are dropped; results keep the order in which getContainedParsedElementsByType fills the
     * list.
     */
    public List<IFieldAccessExpression> getFieldAccessExpressions(final IBlockExpression blockExpression,
                                                                  final List<DBFunctionCall> dbFuncs) {
        final ISymbol blockArgSymbol = (ISymbol) blockExpression.getArgs().get(0);
        final List<IFieldAccessExpression> fields = new ArrayList<IFieldAccessExpression>();

        final ArrayList<IIdentifierExpression> elements = new ArrayList<IIdentifierExpression>();
        blockExpression.getContainedParsedElementsByType(IIdentifierExpression.class, elements);

        for (IIdentifierExpression element : elements) {
            if (element.getSymbol().equals(blockArgSymbol)) {
                final IFieldAccessExpression fieldExpr = getFieldAccessExpression(element);
                if (fieldExpr != null && !isDBFunctionChild(fieldExpr, dbFuncs)) {
                    fields.add(fieldExpr);
                }
            }
        }

        return fields;
    }

    /**
     * Collects static DBFunction calls whose argument is a column rooted at the block argument.
     * Cast calls are skipped here because getDbFunctionCall folds a Cast found among a call's
     * children into that call as its type.
     */
    private List<DBFunctionCall> getDbFunctionCallExpressions(final IBlockExpression blockExpression) {
        final List<DBFunctionCall> dbFuncs = new ArrayList<DBFunctionCall>();
        final ISymbol blockArgSymbol = (ISymbol) blockExpression.getArgs().get(0);

        final ArrayList<IBeanMethodCallExpression> methodCalls = new ArrayList<IBeanMethodCallExpression>();
        blockExpression.getContainedParsedElementsByType(IBeanMethodCallExpression.class, methodCalls);

        for (IBeanMethodCallExpression methodCall: methodCalls) {
            if (isDBFunctionCall(methodCall) && !"Cast".equals(methodCall.getMemberName())) {
                final DBFunctionCall dbCall = getDbFunctionCall(methodCall, blockArgSymbol);
                if (dbCall != null) {
                    dbFuncs.add(dbCall);
                }
            }
        }

        return dbFuncs;
    }

    /**
     * Climbs from an identifier to the outermost field access of its chain. Returns null when the
     * identifier's parent is not a member access, or when any step without parse exceptions is
     * rejected by the query feature filter. It also returns null when the chain is the root of a
     * method call, or when a non-expansion chain ends on an array property.
     */
    public static IFieldAccessExpression getFieldAccessExpression(final IIdentifierExpression expression) {
        if (!(expression.getParent() instanceof IMemberAccessExpression)) {
            return null;
        }

        IParsedElement parent = expression.getParent();
        // Each pass checks the current element against the filter, then stops unless its parent is
        // another field access; steps with parse exceptions skip the filter check.
        while (true) {
            if (!parent.hasParseExceptions()) {
                // For a member expansion, the filter is asked about the component type of the root
                // and the delegate property, not the expansion property itself.
                if (parent instanceof IMemberExpansionExpression) {
                    IType rootType = ((IFieldAccessExpression)parent).getRootType();
                    rootType = rootType.getComponentType();
                    IPropertyInfo propertyInfo = ((IFieldAccessExpression)parent).getPropertyInfo();
                    propertyInfo = ((IExpansionPropertyInfo)propertyInfo).getDelegate();
                    if (!QueryExpressionFeatureFilter.instance().acceptFeature(rootType, propertyInfo)) {
                        return null;
                    }
                } else if (parent instanceof IFieldAccessExpression) {
                    if (!QueryExpressionFeatureFilter.instance().acceptFeature(
                            ((IFieldAccessExpression)parent).getRootType(), ((IFieldAccessExpression)parent).getPropertyInfo())) {
                        return null;
                    }
                }
            }
            if (!(parent.getParent() instanceof IFieldAccessExpression)) {
                break;
            }
            parent = parent.getParent();
        }

        // After the loop, parent is the outermost element reached; if it is not a field access,
        // there is no column.
        if (parent instanceof IFieldAccessExpression) {
            final IFieldAccessExpression field = (IFieldAccessExpression) parent;
            if (field.getParent() instanceof IBeanMethodCallExpression &&
                ((IBeanMethodCallExpression) field.getParent()).getRootExpression() == parent) {
                // A field used as the root of a method call is not a column.
                return null;
            }

            // Expansions are exempt from this array check.
            if (!(parent instanceof IMemberExpansionExpression) && ((IFieldAccessExpression)parent).getPropertyInfo().getFeatureType().isArray()) {
                // Cannot handle multiple columns selection
                return null;
            }

            return field;
        } else {
            return null;
        }
    }

    /**
     * True when the field or any ancestor up to the tree root is the very call node of one of the
     * DBFunction calls; nodes are compared by identity.
     */
    private static boolean isDBFunctionChild(final IFieldAccessExpression field, final List<DBFunctionCall> dbCalls) {
        for (IParsedElement parent = field; parent != null; parent = parent.getParent()) {
            if (findByMethodCallElement(dbCalls, parent)) {
                return true;
            }
        }
        return false;
    }

    static boolean findByMethodCallElement(List<DBFunctionCall> dbCalls, IParsedElement element) {
        for (DBFunctionCall dbCall: dbCalls) {
            if (dbCall._methodCall == element) {
                return true;
            }
        }
        return false;
    }

    /**
     * One DBFunction column: the function call node to replace, its cast type or null, and the
     * outermost property chain rooted at the block argument that serves as its argument.
     */
    static class DBFunctionCall {
        public final IBeanMethodCallExpression _methodCall;
        public final IType _typeAs;
        public final IFieldAccessExpression _fieldAccessExpression;
        public DBFunctionCall(IBeanMethodCallExpression methodCall, IType typeAs, IFieldAccessExpression fieldAccessExpression) {
            _methodCall = methodCall;
            _typeAs = typeAs;
            _fieldAccessExpression = fieldAccessExpression;
        }
    }

    /**
     * Takes the first as-expression or DBFunction.Cast call among the call's children as the cast
     * type, then searches that cast's children for the column instead. The first field access
     * child is the column; it must have no parse exceptions, be rooted at the block argument and
     * pass getFieldAccessExpression, or the result is null.
     */
    private static DBFunctionCall getDbFunctionCall(final IBeanMethodCallExpression methodCall, final ISymbol blockArgSymbol) {
        List<IParseTree> childrenOfDBFunction = ReleaseTraits.Instance.get().getMethodCallChildren(methodCall);
        IType typeAs = null;
        for (IParseTree iParseTree : childrenOfDBFunction) {
            if (iParseTree.getParsedElement() instanceof ITypeAsExpression) {
                final ITypeAsExpression asExpr = (ITypeAsExpression)iParseTree.getParsedElement();
                typeAs = asExpr.getType();
                childrenOfDBFunction = asExpr.getLocation().getChildren();
                break;
            } else if (iParseTree.getParsedElement() instanceof IBeanMethodCallExpression) {
                final IBeanMethodCallExpression potentialCastCall =
                        (IBeanMethodCallExpression) iParseTree.getParsedElement();
                if (isDBFunctionCall(potentialCastCall) && "Cast".equals(potentialCastCall.getMemberName())) {
                    typeAs = potentialCastCall.getFunctionType().getReturnType();
                    childrenOfDBFunction = ReleaseTraits.Instance.get().getMethodCallChildren(
                            potentialCastCall);
                    break;
                }
            }
        }

        IFieldAccessExpression columnExpression = null;
        for (IParseTree iParseTree : childrenOfDBFunction) {
            if (iParseTree.getParsedElement() instanceof IFieldAccessExpression) {
                columnExpression = (IFieldAccessExpression) iParseTree.getParsedElement();
                break;
            }
        }
        if (columnExpression == null) {
            return null; // function argument is not a column
        }

        if (!columnExpression.hasParseExceptions() ) {
            // find the identifier at the root of the column expression

            IExpression root = columnExpression.getRootExpression();
            // Walks member accesses down to the root; a chain not rooted at an identifier is not
            // a column. It runs only when the column expression has no parse exceptions.
            while (root instanceof IMemberAccessExpression) {
                root = ((IMemberAccessExpression)root).getRootExpression();
            }
            if (!(root instanceof IIdentifierExpression)) {
                return null;
            }
            final IIdentifierExpression identifier = (IIdentifierExpression) root;
            if (identifier.getSymbol().equals(blockArgSymbol)) {
                // The stored chain is the one getFieldAccessExpression builds from the identifier;
                // a null result, such as a property the filter rejects, drops the whole call.
                if (getFieldAccessExpression(identifier) != null) {
                    return new DBFunctionCall(methodCall, typeAs, getFieldAccessExpression(identifier));
                }
            }
        }
        return null;
    }

    /**
     * A call counts only when it is a static method called on the DBFunction type itself, as in
     * DBFunction.Sum(...), with each link of the check non-null.
     */
    private static boolean isDBFunctionCall(final IBeanMethodCallExpression methodCall) {
        return methodCall.getRootType() instanceof IMetaType &&
               ((IMetaType)methodCall.getRootType()).getType() != null &&
               ((IMetaType)methodCall.getRootType()).getType().equals(TypeSystem.get(DBFunction.class)) &&
               methodCall.getFunctionType() != null &&
               methodCall.getFunctionType().getMethodInfo() != null &&
               methodCall.getFunctionType().getMethodInfo().isStatic();
    }
}
