/*
 * Rewrites each outermost Gosu query expression into chained calls on the database Query API, as
 * replacement source text. The traversal offers every parsed element, but only a query with no
 * enclosing query qualifies, so nested queries are rendered inside their root's text rather than
 * on their own. Before rendering, the whole query tree is searched for an exists clause whose
 * in-expression is a bare identifier; if one is found, the span is marked suppressed with a
 * message instead. Otherwise an Evaluator recursively walks the query and its where clause,
 * appending to one shared buffer, and its text replaces the query's span.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.upgrade.agent.base.analyzers.coercions.JavaTypes;
import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;
import com.elnovio.upgrade.common.text.Suppression;
import com.elnovio.upgrade.common.text.TransformationBuilder;
import com.elnovio.upgrade.common.util.Indenter;

import gw.lang.parser.IExpression;
import gw.lang.parser.IParseTree;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.IBooleanLiteralExpression;
import gw.lang.parser.expressions.IConditionalExpression;
import gw.lang.parser.expressions.IFieldAccessExpression;
import gw.lang.parser.expressions.IIdentifierExpression;
import gw.lang.parser.expressions.IQueryExpression;
import gw.lang.parser.expressions.IQueryPathExpression;
import gw.lang.parser.expressions.IWhereClauseConditionalAndExpression;
import gw.lang.parser.expressions.IWhereClauseConditionalOrExpression;
import gw.lang.parser.expressions.IWhereClauseEqualityExpression;
import gw.lang.parser.expressions.IWhereClauseExistsExpression;
import gw.lang.parser.expressions.IWhereClauseParenthesizedExpression;
import gw.lang.parser.expressions.IWhereClauseRelationalExpression;
import gw.lang.parser.expressions.IWhereClauseUnaryExpression;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FindToQueryAnalyzer extends TraversingGosuUpgradeAnalyzer {
  /**
   * Persistence key type of the current release, read once per analyzer instance; an entity
   * compared with a value of this type gets no cast.
   */
  private IType _persistenceKey = ReleaseTraits.Instance.get().getPersistentKeyType();

  protected boolean isTransformationConditionMet(IParsedElement parsedElement, TransformationBuilder builder) {
    return parsedElement instanceof IQueryExpression &&
           isRootQuery((IQueryExpression) parsedElement);
  }

  protected void transform(IParsedElement parsedElement,
                           TransformationBuilder builder,
                           UsesUpgrader usesUpgrader) {

    IQueryExpression queryExpression = (IQueryExpression) parsedElement;
    // Only the root query reaches here, and the check descends through every nested query and
    // clause, so a single path-less exists anywhere suppresses the whole expression.
    if (hasEmptyPathsInExists(queryExpression)) {
      builder.startChange().suppress(new Suppression
        (GosuSpans.span(queryExpression), "Part of this expression cannot be transformed automatically because it uses a subquery that has no property path.")).finish();
    } else {
      // The Evaluator does all its rendering in its constructor, so getQuery only reads the
      // finished text.
      Evaluator evaluator = new Evaluator(queryExpression, builder, usesUpgrader);
      builder.startChange().transform(GosuSpans.span(queryExpression), evaluator.getQuery()).finish();
    }
  }

  private boolean hasEmptyPathsInExists(IParsedElement parsedElement) {
    if (parsedElement instanceof IWhereClauseExistsExpression) {
      return hasEmptyPathInWhereExists((IWhereClauseExistsExpression) parsedElement);
    } else if (parsedElement != null && parsedElement.getLocation() != null) {
      for (IParseTree child : parsedElement.getLocation().getChildren()) {
        if (hasEmptyPathsInExists(child.getParsedElement())) return true;
      }
    }
    return false;
  }

  private boolean hasEmptyPathInWhereExists(IWhereClauseExistsExpression existsExpression) {
    // An identifier delegate means the in-expression names the query variable itself with no
    // property after it, so the subselect rendering has no property name to use.
    return existsExpression.getInExpression().getDelegate() instanceof IIdentifierExpression;
  }

  private boolean isRootQuery(IQueryExpression queryExpression) {
    return getParentQuery(queryExpression) == null;
  }

  private static IQueryExpression getParentQuery(IExpression expression) {
    // Returns the nearest enclosing query, walking up through where clauses and any other parents;
    // null means the expression is a root query.
    IParsedElement parent = expression.getParent();
    while (parent != null) {
      if (parent instanceof IQueryExpression)
        return (IQueryExpression) parent;
      else
        parent = parent.getParent();
    }
    return null;
  }

  /**
   * Renders one root query as text. All build methods append to _result in call order, so the
   * order of calls is the order of the output; _indenter tracks nesting for line breaks, and
   * _paramIndex keeps block parameter names distinct across the whole query.
   */
  class Evaluator {
    private final IQueryExpression _queryExpression;
    private final TransformationBuilder _builder;
    private final UsesUpgrader _usesUpgrader;
    private final StringBuilder _result = new StringBuilder();
    private final Indenter _indenter;
    private String _relopType;
    private String _inOperationType;
    private int _paramIndex = 0;

    Evaluator(IQueryExpression queryExpression, TransformationBuilder builder, UsesUpgrader usesUpgrader) {
      _queryExpression = queryExpression;
      _builder = builder;
      _usesUpgrader = usesUpgrader;
      // The indent is taken from the query's position in the source so inserted lines line up with
      // the surrounding code.
      _indenter = new Indenter(GosuSpans.getExpressionIndent(builder.getText(), _queryExpression));
      buildQueryExpression(_queryExpression);
      // Only the root gets select(); nested queries built through buildStandaloneExpression end
      // after make(...), their joins and their conditions.
      _result.append(".select()");
    }

    private void buildQueryExpression(IQueryExpression queryExpression) {
      _result.append(getQueryType())
        .append(".make(")
        .append(_usesUpgrader.renderType(queryExpression.getInExpression().getRootType().getName()))
        .append(")");
      // Each access path segment becomes a join; an access path with segments a and b gives
      // .join("a").join("b").
      for (String accessPath : queryExpression.getInExpression().getAccessPath()) {
        _result.append(".join(\"").append(accessPath).append("\")");
      }
      if (queryExpression.getWhereClauseExpression() != null) {
        buildWhereClauseExpression(queryExpression.getWhereClauseExpression());
      }
    }

    /**
     * Dispatches by node type; each branch appends a chained call such as .compare(...) to
     * whatever receiver is already in the buffer, either the query or a block parameter written by
     * buildSimplified. Any other node type is rejected.
     */
    private void buildWhereClauseExpression(IExpression e) {
      if (e instanceof IWhereClauseEqualityExpression) buildEqualityExpression((IWhereClauseEqualityExpression) e);
      else if (e instanceof IWhereClauseConditionalOrExpression)
        buildBinaryExpression((IConditionalExpression) e, "or");
      else if (e instanceof IWhereClauseConditionalAndExpression)
        buildBinaryExpression((IConditionalExpression) e, "and");
      else if (e instanceof IWhereClauseRelationalExpression) buildRelExpression((IWhereClauseRelationalExpression) e);
      else if (e instanceof IWhereClauseParenthesizedExpression)
        buildParenthesizedExpression((IWhereClauseParenthesizedExpression) e);
      else if (e instanceof IWhereClauseExistsExpression) buildExistsExpression((IWhereClauseExistsExpression) e);
      else if (e instanceof IWhereClauseUnaryExpression) buildUnaryExpression((IWhereClauseUnaryExpression) e);
      else throw new IllegalStateException("Unexpected expression type: " + e);
    }

    /**
     * Renders an operand: a path becomes a quoted property name, a boolean becomes its literal, a
     * nested query is rendered recursively, and anything else is copied from the source text
     * unchanged.
     */
    private void buildStandaloneExpression(IExpression e) {
      if (e instanceof IQueryPathExpression) buildPath((IQueryPathExpression) e);
      else if (e instanceof IBooleanLiteralExpression) buildBoolean((IBooleanLiteralExpression) e);
      else if (e instanceof IQueryExpression) buildQueryExpression((IQueryExpression) e);
      else addAsIs(e);
    }

    private void buildBoolean(IBooleanLiteralExpression e) {
      _result.append(e.getValue() ? "true" : "false");
    }

    private void buildUnaryExpression(IWhereClauseUnaryExpression expression) {
      // The operand is rendered without the unary wrapper; negation appears only where a child
      // checks isNotExpressionChild and chooses CompareNotIn.
      buildWhereClauseExpression(expression.getExpression());
    }

    /**
     * Example: for an in-expression with path a.b, the items are [a, b]; the output is
     * .subselect("a", <InOperation>.CompareIn, Query.make(<type of a>), "<ID property of a's
     * type>") followed by .join("b"), then the exists where clause. Paths of more than one item go
     * on their own indented lines.
     */
    private void buildExistsExpression(IWhereClauseExistsExpression expr) {
      List<PathItem> pathItems = getPathItems(expr.getInExpression());
      if (pathItems.isEmpty()) throw new IllegalStateException("Property path can not be empty");
      if (pathItems.size() > 1) _indenter.newLineIncIndent(_result);
      buildExistsSubselect(expr, pathItems);
      buildExistsJoins(pathItems);
      if (expr.getWhereClauseExpression() != null) {
        buildWhereClauseExpression(expr.getWhereClauseExpression());
      }
      if (pathItems.size() > 1) _indenter.newLineDecIndent(_result);
    }

    private void buildExistsJoins(List<PathItem> pathItems) {
      Iterator<PathItem> iterator = pathItems.iterator();
      // The first item was consumed by the subselect; the emptiness check in buildExistsExpression
      // guarantees it exists, so this next() cannot fail.
      iterator.next(); //skip first item
      while (iterator.hasNext()) {
        PathItem item = iterator.next();
        _indenter.newLine(_result);
        _result.append(".join(").append("\"").append(item._propertyInThis).append("\")");
      }
    }

    private void buildExistsSubselect(IWhereClauseExistsExpression expr, List<PathItem> pathItems) {
      _result.append(".subselect(");
      _result.append("\"").append(pathItems.get(0)._propertyInThis).append("\"");
      // A not directly around the exists clause turns it into CompareNotIn.
      _result.append(", ").append(getInOperationType()).append(isNotExpressionChild(expr) ? ".CompareNotIn" : ".CompareIn");
      _result.append(", ").append(getQueryType()).append(".make(").append(_usesUpgrader.renderType(pathItems.get(0)._entity)).append(")");
      _result.append(", ").append("\"").append(pathItems.get(0)._propertyInQuery).append("\"");
      _result.append(")");
    }

    /**
     * Walks from the outermost field access down to the root, inserting each item at the front, so
     * the list comes out root-first: a.b.c yields items for a, b, then c. Each item holds the
     * member name, the ID property of the member's type and that type's name.
     */
    private List<PathItem> getPathItems(IQueryPathExpression expr) {
      List<PathItem> result = new ArrayList<PathItem>();
      IExpression delegate = expr.getDelegate();
      while (delegate != null && !(delegate instanceof IIdentifierExpression)) {
        if (delegate instanceof IFieldAccessExpression) {
          IFieldAccessExpression fieldAccessExpression = (IFieldAccessExpression) delegate;
          result.add(0, new PathItem(fieldAccessExpression.getMemberName(),
                                     getIdPropertyName(fieldAccessExpression.getType()),
                                     fieldAccessExpression.getType().getName()));
          delegate = fieldAccessExpression.getRootExpression();
        }
      }
      return result;
    }

    private boolean isNotExpressionChild(IExpression expr) {
      return expr.getParent() != null && expr.getParent() instanceof IWhereClauseUnaryExpression;
    }

    private String getIdPropertyName(IQueryExpression query) {
      IType type = query.getInExpression().getType();
      return getIdPropertyName(type);
    }

    private String getIdPropertyName(IType type) {
      // Unwraps arrays of any depth, so a Foo[][] property resolves to Foo; the element type must
      // be an entity type or the cast fails.
      while (type.isArray())
        type = type.getComponentType();
      return ((IEntityTypeInternal) type).getIDProperty().getName();
    }

    private void buildRelExpression(IWhereClauseRelationalExpression expression) {
      // contains and startsWith map to .contains(lhs, rhs, false) and .startsWith(lhs, rhs,
      // false), always with false as the third argument.
      if (isContainsExpression(expression) || isStartsWithExpression(expression)) {
        _result.append(isContainsExpression(expression) ? ".contains(" : ".startsWith(");
        buildStandaloneExpression(expression.getLHS());
        _result.append(", ");
        buildStandaloneExpression(expression.getRHS());
        _result.append(", false)");
      } else if (isInExpression(expression)) {
        buildInExpression(expression);
      } else {
        _result.append(".compare(");
        buildStandaloneExpression(expression.getLHS());
        _result.append(", ").append(getRelopType()).append(".").append(getRelop(expression.getOperator()));
        _result.append(", ");
        buildRHS(expression);
        _result.append(")");
      }
    }

    private void buildInExpression(IWhereClauseRelationalExpression expression) {
      // A right side that yields a subquery becomes a subselect comparing the left path with the
      // subquery's in-path; any other right side becomes a compareIn call.
      IQueryExpression subQuery = (IQueryExpression) ReleaseTraits.Instance.get().getQuerySubExpression(expression.getRHS());
      if (subQuery != null) {
        _result.append(".subselect(");
        buildStandaloneExpression(expression.getLHS());
        _result.append(", ").append(getInOperationType()).append(isNotExpressionChild(expression) ? ".CompareNotIn" : ".CompareIn");
        _result.append(", ");
        buildStandaloneExpression(subQuery);
        _result.append(", ");
        // For a subquery over its own root variable this renders the ID property name of the
        // subquery's type.
        buildPath(subQuery.getInExpression());
        _result.append(")");
      } else {
        _result.append(".compareIn(");
        buildStandaloneExpression(expression.getLHS());
        _result.append(", ");
        buildStandaloneExpression(expression.getRHS());
        _result.append(")");
      }
    }

    private boolean isContainsExpression(IWhereClauseRelationalExpression expression) {
      return expression.getOperator().equalsIgnoreCase("contains");
    }

    private boolean isStartsWithExpression(IWhereClauseRelationalExpression expression) {
      return expression.getOperator().equalsIgnoreCase("startswith");
    }

    private boolean isInExpression(IWhereClauseRelationalExpression expression) {
      return expression.getOperator().equalsIgnoreCase("in");
    }

    /**
     * Only the four ordering operators reach here; equality goes through buildEqualityExpression,
     * and contains, startsWith and in are handled before this is called.
     */
    private String getRelop(String operator) {
      if (operator.equals(">")) return "GreaterThan";
      else if (operator.equals(">=")) return "GreaterThanOrEquals";
      else if (operator.equals("<")) return "LessThan";
      else if (operator.equals("<=")) return "LessThanOrEquals";
      else throw new IllegalStateException("Unknown relation operator " + operator);
    }

    private void buildParenthesizedExpression(IWhereClauseParenthesizedExpression expression) {
      buildWhereClauseExpression(expression.getExpression());
    }

    /**
     * Example: a != b with both sides paths becomes .compare("a", <Relop>.NotEquals, "b").
     */
    private void buildEqualityExpression(IWhereClauseEqualityExpression expression) {
      _result.append(".compare(");
      buildStandaloneExpression(expression.getLHS());
      _result.append(", ").append(getRelopType()).append(expression.isEquals() ? ".Equals" : ".NotEquals");
      _result.append(", ");
      buildRHS(expression);
      _result.append(")");
    }

    private void buildRHS(IConditionalExpression expression) {
      buildStandaloneExpression(expression.getRHS());
      if (isTypeCastingRequired(expression)) {
        _result.append(" as ").append(_usesUpgrader.renderType(expression.getLHS().getType().getName()));
      }
    }

    /**
     * A cast to the left side's type is added only when the right side's type is not assignable to
     * it, is not the primitive void type, and is not an entity compared with a persistence key.
     */
    private boolean isTypeCastingRequired(IConditionalExpression expression) {
      return !expression.getLHS().getType().isAssignableFrom(expression.getRHS().getType()) &&
             expression.getRHS().getType() != JavaTypes.pVOID &&
             !isEntityReferencedById(expression);
    }

    /**
     * No cast is needed when an entity is compared with a value of the persistence key type.
     */
    private boolean isEntityReferencedById(IConditionalExpression expression) {
      return expression.getLHS().getType().getName().startsWith("entity.") &&
             expression.getRHS().getType().equals(_persistenceKey);
    }

    /**
     * Example: a and b becomes .and(\r -> { then r.compare(...) and r.compare(...) on separate
     * indented lines, then }). Nested and/or blocks get r1, r2 and so on, so inner block
     * parameters never shadow outer ones. The doubled backslash in the Java literal writes a
     * single backslash, Gosu's block syntax.
     */
    private void buildBinaryExpression(IConditionalExpression conditionalExpression, String operation) {
      String paramName = getUniqueParamName();
      _result.append(".").append(operation).append("(\\").append(paramName).append(" -> {");
      _indenter.newLineIncIndent(_result);
      buildSimplified(conditionalExpression.getLHS(), conditionalExpression, paramName);
      _indenter.newLine(_result);
      buildSimplified(conditionalExpression.getRHS(), conditionalExpression, paramName);
      _indenter.newLineDecIndent(_result);
      _result.append("})");
    }

    private void buildSimplified(IExpression e, IConditionalExpression prevExpression, String paramName) {
      // Children of the same node class as their parent are flattened into the same block: a chain
      // a and b and c, built from two nested and-nodes, renders three lines in one .and block
      // instead of a second nested block.
      if (e.getClass() == prevExpression.getClass()) {
        IConditionalExpression conditionalExpression = (IConditionalExpression) e;
        buildSimplified(conditionalExpression.getLHS(), conditionalExpression, paramName);
        _indenter.newLine(_result);
        buildSimplified(conditionalExpression.getRHS(), conditionalExpression, paramName);
      } else {
        // Each leaf condition is prefixed by the block parameter so its chained call applies to
        // it, for example r.compare(...).
        _result.append(paramName);
        buildWhereClauseExpression(e);
      }
    }

    private void addAsIs(IExpression e) {
      // Copies the expression's original source text verbatim, such as a literal or a variable
      // reference.
      _result.append(GosuSpans.span(e).substringOf(_builder.getText()));
    }

    private void buildPath(IQueryPathExpression expression) {
      _result.append('"');
      // A path with no property after the root variable refers to the entity itself, so it is
      // named by its ID property.
      if (expression.getDelegate() instanceof IIdentifierExpression) {
        _result.append(getIdPropertyName(expression.getType()));
      } else appendPath(expression.getDelegate(), expression.getPropertyInfo());
      _result.append('"');
    }

    public String getQuery() {
      return _result.toString();
    }

    public String getRelopType() {
      if (_relopType == null) {
        // Rendered once per Evaluator and reused for every comparison.
        _relopType = _usesUpgrader.renderType("gw.api.database.Relop");
      }
      return _relopType;
    }

    public String getQueryType() {
      // Returned fully qualified, unlike Relop and InOperation, which go through renderType.
      return "gw.api.database.Query";
    }

    private String getInOperationType() {
      if (_inOperationType == null) {
        _inOperationType = _usesUpgrader.renderType("gw.api.database.InOperation");
      }
      return _inOperationType;
    }

    String getUniqueParamName() {
      // Yields r, r1, r2 and so on in call order; the counter is never reset within an Evaluator.
      String result = _paramIndex == 0 ? "r" : "r" + _paramIndex;
      _paramIndex++;
      return result;
    }

    /**
     * Appends property path specified in the given expression.
     *
     * @param expression     property path
     * @param propertyInfo if the value is not null, its display name is appended
     * @return true if any properties are appended
     */
    boolean appendPath(IExpression expression, IPropertyInfo propertyInfo) {
      if (!(expression instanceof IFieldAccessExpression))
        return false;
      final IFieldAccessExpression fae = (IFieldAccessExpression) expression;
      // Recursion reaches the root-most field access first, so names are written left to right and
      // a dot is added only after something was written; inner levels get null and so use their
      // own property info.
      if (appendPath(fae.getRootExpression(), null)) {
        _result.append('.');
      }
      _result.append(propertyInfo != null ? propertyInfo.getDisplayName() : fae.getPropertyInfo());

      return true;
    }
  }

  /**
   * One step of an exists path: the property name on the outer side, the ID property name of the
   * target entity, and the target entity type's name used for Query.make.
   */
  private static class PathItem {
    public final String _propertyInThis;
    public final String _propertyInQuery;
    public final String _entity;

    private PathItem(String propertyInThis, String propertyInQuery, String entity) {
      _propertyInThis = propertyInThis;
      _propertyInQuery = propertyInQuery;
      _entity = entity;
    }
  }
}
