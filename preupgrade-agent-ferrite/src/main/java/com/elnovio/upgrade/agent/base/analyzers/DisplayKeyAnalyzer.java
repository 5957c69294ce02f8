/*
 * Rewrites Gosu display key references into calls on gw.api.locale.DisplayKey.get that take a
 * dotted string key. isTransformationConditionMet picks out the elements that refer to display
 * keys: uses statements, type literals, member-access chains, method calls and explicit "as
 * String" casts. getChildrenToTraverse tells the base traversal which children of each kind to
 * visit next. transform then removes the uses statement, suppresses the explicit type literal, or
 * records text changes on the TransformationBuilder. A key chain is walked from its outermost
 * access back to the displaykey root, and its segments are rendered into one string literal, with
 * index expressions concatenated in.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.pl.system.locale.DisplayKeyTypeLoader;
import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.common.text.ChangeBuilder;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.Suppression;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.internal.gosu.parser.Expression;
import gw.internal.gosu.parser.expressions.BeanMethodCallExpression;
import gw.internal.gosu.parser.expressions.Identifier;
import gw.internal.gosu.parser.expressions.ImplicitTypeAsExpression;
import gw.internal.gosu.parser.expressions.MemberAccess;
import gw.internal.gosu.parser.expressions.TypeAsExpression;
import gw.internal.gosu.parser.expressions.TypeLiteral;
import gw.internal.gosu.parser.statements.UsesStatement;
import gw.lang.parser.IExpression;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.IMemberAccessExpression;
import gw.lang.parser.expressions.IStringLiteralExpression;
import gw.lang.reflect.INamespaceType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DisplayKeyAnalyzer extends TraversingGosuUpgradeAnalyzer
{
  private static final String OLD_DISPLAY_KEY_API = "gw.api.domain.DisplayKey";
  private static final String NEW_DISPLAY_KEY_API = "gw.api.locale.DisplayKey";

  /**
   * A uses statement matches both new-style display key types and the old gw.api.domain.DisplayKey
   * class. A cast matches only when it is written explicitly, targets String and wraps a display
   * key reference; implicit coercions to String are excluded.
   */
  @Override
  protected boolean isTransformationConditionMet( final IParsedElement parsedElement, final TransformationBuilder builder )
  {
    if( parsedElement instanceof UsesStatement )
    {
      final IType type = TypeSystem.getByFullNameIfValid( ((UsesStatement)parsedElement).getTypeName() );

      return isDisplayKeyType( type ) || isOldDisplayKeyClass( type );
    }
    else if( parsedElement instanceof TypeLiteral )
    {
      return isDisplayKeyType( ((TypeLiteral)parsedElement).getType().getType() );
    }
    else if( parsedElement instanceof MemberAccess )
    {
      return isDisplayKeyReferenceExpression( (MemberAccess)parsedElement, true );
    }
    else if( parsedElement instanceof BeanMethodCallExpression )
    {
      return isDisplayKeyMethodCall( (BeanMethodCallExpression)parsedElement );
    }
    else if( parsedElement instanceof TypeAsExpression && !(parsedElement instanceof ImplicitTypeAsExpression) )
    {
      final TypeAsExpression typeAsExpression = (TypeAsExpression)parsedElement;

      return typeAsExpression.getType().equals( TypeSystem.get( String.class ) )
             && isDisplayKeyReferenceExpression( typeAsExpression.getLHS(), true );
    }
    else
    {
      return false;
    }
  }

  /**
   * Uses statements and type literals have nothing more to visit. A member access visits only its
   * bracket member expression, so an index inside displaykey.Foo[expr] is checked on its own.
   * Method calls visit their arguments, or nothing when the argument array is null. Any other
   * element type throws.
   */
  @Override
  protected Iterable<? extends IParsedElement> getChildrenToTraverse( final IParsedElement parsedElement )
  {
    if( parsedElement instanceof UsesStatement || parsedElement instanceof TypeLiteral )
    {
      return Collections.emptyList();
    }
    else if( parsedElement instanceof MemberAccess )
    {
      return Collections.singletonList( ((MemberAccess)parsedElement).getMemberExpression() );
    }
    else if( parsedElement instanceof BeanMethodCallExpression )
    {
      final BeanMethodCallExpression methodCall = (BeanMethodCallExpression)parsedElement;
      final Expression[] args = methodCall.getArgs();

      if( args == null )
      {
        return Collections.emptyList();
      }

      return Arrays.asList( args );
    }
    else if( parsedElement instanceof TypeAsExpression )
    {
      return Collections.singletonList( ((TypeAsExpression)parsedElement).getLHS() );
    }
    else
    {
      throw new AssertionError( "impossible element type: " + parsedElement.getClass().getName() );
    }
  }

  /**
   * Calls whose resolved owner is Object or String, such as toString or length on a key, are
   * ordinary calls and are left alone.
   */
  private static boolean isDisplayKeyMethodCall( final BeanMethodCallExpression methodCall )
  {
    if( methodCall.getMethodDescriptor() != null && methodCall.getMethodDescriptor().getOwnersType().equals( TypeSystem.get( Object.class ) ) )
    {
      return false;
    }

    if( methodCall.getMethodDescriptor() != null && methodCall.getMethodDescriptor().getOwnersType().equals( TypeSystem.get( String.class ) ) )
    {
      return false;
    }

    // a method call directly on a display key object
    if( isDisplayKeyReferenceExpression( methodCall.getRootExpression(), true ) )
    {
      return true;
    }

    // handle static getDisplayKeyValue calls on the old gw.api.domain.DisplayKey class
    return isOldDisplayKeyClass( methodCall.getRootExpression() )
           && methodCall.getMemberName().equalsIgnoreCase("getDisplayKeyValue");
  }

  /**
   * Recurses through root expressions down to a displaykey type literal or a display-key-typed
   * identifier. reflectiveOkay becomes false after a dotted step, so bracket steps are accepted
   * only on the outside of the chain. displaykey.A[x][y] matches: [y] and [x] pass with true, A
   * passes false down and displaykey matches. displaykey[x].A fails, because [x] is reached with
   * false.
   */
  private static boolean isDisplayKeyReferenceExpression( final Expression expression, final boolean reflectiveOkay )
  {
    if( expression instanceof MemberAccess )
    {
      final MemberAccess memberAccess = (MemberAccess)expression;

      if( isStringPropertyReference( memberAccess ) )
      {
        // properties owned by String are not display key references
        return false;
      }

      if( memberAccess.getMemberExpression() == null )
      {
        // e.g. displaykey.sub.Foo.property
        return isDisplayKeyReferenceExpression( memberAccess.getRootExpression(), false );
      }
      else
      {
        return reflectiveOkay && isDisplayKeyReferenceExpression( memberAccess.getRootExpression(), true );
      }
    }
    else if( expression instanceof TypeLiteral )
    {
      return isDisplayKeyRoot( (TypeLiteral)expression );
    }
    else if( expression instanceof Identifier )
    {
      return isDisplayKeyType( expression.getType() );
    }

    return false;
  }

  /**
   * Namespace roots are never treated as String property owners, so a dotted namespace segment is
   * not mistaken for a String property.
   */
  private static boolean isStringPropertyReference( final MemberAccess memberAccess )
  {
    return !(memberAccess.getRootType() instanceof INamespaceType)
           && memberAccess.getPropertyInfo() != null
           && memberAccess.getPropertyInfo().getOwnersType().equals( TypeSystem.get( String.class ) );
  }

  private static boolean isDisplayKeyRoot( final TypeLiteral type )
  {
    // The root is found by comparing against the type registered under the full name "displaykey".
    return type.getType().getType().equals( TypeSystem.getByFullName( "displaykey" ) );
  }

  private static boolean isDisplayKeyType( final IType type )
  {
    // New-style display key types are recognised by the loader that produced them, not by their
    // name.
    return type != null && (type.getTypeLoader() instanceof DisplayKeyTypeLoader);
  }

  private static boolean isOldDisplayKeyClass( final Expression expression )
  {
    return expression instanceof TypeLiteral && isOldDisplayKeyClass( ((TypeLiteral)expression).getType().getType() );
  }

  private static boolean isOldDisplayKeyClass( final IType type )
  {
    return type != null && type.equals( TypeSystem.getByFullName( OLD_DISPLAY_KEY_API ) );
  }

  /**
   * Uses statements and type literals are handled before the location check. Any other element
   * without a location produces no change.
   */
  @Override
  protected void transform( final IParsedElement parsedElement, final TransformationBuilder builder, final UsesUpgrader usesUpgrader )
  {
    if( parsedElement instanceof UsesStatement )
    {
      usesUpgrader.removeUses( ((UsesStatement)parsedElement).getTypeName() );
    }
    else if( parsedElement instanceof TypeLiteral )
    {
      builder.startChange()
        .suppress( new Suppression( GosuSpans.span( parsedElement ), "Explicit displaykey types no longer exist." ) )
        .finish();
    }
    else if( parsedElement.getLocation() == null )
    {
      return;
    }
    else
    {
      // The new API name is rendered through the uses upgrader, and ".get(" is appended as the
      // common prefix of every rewrite below.
      final String displayKeyDotGet = usesUpgrader.renderType( NEW_DISPLAY_KEY_API ) + ".get(";

      //noinspection ConstantConditions
      if( parsedElement instanceof MemberAccess )
      {
        generateTransformationsForMemberAccess( (MemberAccess)parsedElement,
                                                displayKeyDotGet, builder );
      }
      else if( parsedElement instanceof BeanMethodCallExpression )
      {
        generateTransformationsForMethodCall( (BeanMethodCallExpression)parsedElement, displayKeyDotGet, builder );
      }
      else if( parsedElement instanceof TypeAsExpression )
      {
        generateTransformationsForAsString( (TypeAsExpression)parsedElement, builder );
      }
      else
      {
        throw new AssertionError( "transform() should not have found: " + parsedElement.getClass().getName() );
      }
    }
  }

  /**
   * There are three shapes. A static call on the old class has its text from the call start up to
   * the first argument replaced, for example gw.api.domain.DisplayKey.getDisplayKeyValue("a.b") ->
   * gw.api.locale.DisplayKey.get("a.b"). A no-argument call on a key has its whole span replaced,
   * for example displaykey.A.B() -> DisplayKey.get("A.B"). A call with arguments keeps the
   * arguments, for example displaykey.A.B(x) -> DisplayKey.get("A.B", x).
   */
  private void generateTransformationsForMethodCall( final BeanMethodCallExpression methodCallExpression,
                                                     final String displayKeyDotGet,
                                                     final TransformationBuilder builder )
  {
    final Expression[] args = methodCallExpression.getArgs();

    if( isOldDisplayKeyClass( methodCallExpression.getRootExpression() ) )
    {
      // gw.api.domain.DisplayKey.getDisplayKeyValue("foo.bar.baz") -> gw.api.locale.DisplayKey.get("foo.bar.baz")

      final Expression firstArg = args[0];

      final int callOffset = methodCallExpression.getLocation().getOffset();
      final int argOffset = firstArg.getLocation().getOffset();

      assertPrimary( methodCallExpression );

      builder.startChange()
        .transform( new Span( callOffset, argOffset ), displayKeyDotGet )
        .finish();
    }
    else if( args == null || args.length == 0 )
    {
      generateKeyTransformation( GosuSpans.span( methodCallExpression ), displayKeyDotGet, ")",
                                 methodCallExpression, builder );
    }
    else
    {
      // the part of the call to the left of the first argument
      final Span first = GosuSpans.leftOf( GosuSpans.span( args[0] ), GosuSpans.span( methodCallExpression ) );

      generateKeyTransformation( first, displayKeyDotGet, ", ", methodCallExpression, builder );
    }
  }

  private void generateTransformationsForMemberAccess( final MemberAccess topLevel,
                                                       final String displayKeyDotGet,
                                                       final TransformationBuilder builder )
  {
    generateKeyTransformation( GosuSpans.span( topLevel ), displayKeyDotGet, ")", topLevel, builder );
  }

  /**
   * parts ends up ordered root-first because each step inserts at index 0. Literal bracket members
   * become plain segments, other bracket members stay as expressions, and dotted steps contribute
   * their member name. For example, the call displaykey.A[i].B() yields the parts A, i and B.
   * These are rendered as DisplayKey.get("A." + i + ".B"), with i passed through
   * GosuSpans.parenthesize.
   */
  private void generateKeyTransformation( final Span span, final String prefix, final String suffix,
                                          final IMemberAccessExpression topLevel, final TransformationBuilder builder )
  {
    // key segments (Strings) and index expressions, collected from the root outwards
    final List<Object> parts = new ArrayList<>();
    IMemberAccessExpression component = topLevel;
    IExpression rootExpression;

    while( true )
    {
      rootExpression = component.getRootExpression();

      final Expression memberExpression = component instanceof MemberAccess ? ((MemberAccess)component).getMemberExpression() : null;

      if( memberExpression instanceof IStringLiteralExpression )
      {
        parts.add( 0, ((IStringLiteralExpression)memberExpression).getValue() );
      }
      else if( memberExpression != null )
      {
        parts.add( 0, memberExpression );
      }
      else
      {
        parts.add( 0, component.getMemberName() );
      }

      if( !(rootExpression instanceof IMemberAccessExpression) )
      {
        break;
      }
      else
      {
        component = (IMemberAccessExpression)rootExpression;
      }
    }

    // Must be one of Identifier (if it's a local variable) or TypeLiteral

    if( rootExpression instanceof Identifier )
    {
      builder.startChange()
        .suppress( new Suppression( span, "Accessing sub-keys of display key objects stored in variables is no longer possible." ) )
        .finish();
      return;
    }
    else if( rootExpression instanceof TypeLiteral )
    {
      if( parts.isEmpty() )
      {
        throw new IllegalStateException( "bare 'displaykey' should not have been passed in" );
      }

      if( parts.get( 0 ) instanceof Expression )
      {
        throw new IllegalStateException( "'displaykey[expr]' should not be legal: " + parts );
      }

      // replacement holds literal text still waiting to be written. Each index expression flushes
      // it into the text to the left of that expression, and the expression's own text stays in
      // place. remainingSpan then shrinks to the text after it.
      final ChangeBuilder changeBuilder = builder.startChange();
      Span remainingSpan = span;
      StringBuilder replacement = new StringBuilder( prefix ).append( '"' ).append( (String)parts.get( 0 ) );

      for( int i = 1; i < parts.size(); i++ )
      {
        // A null replacement means the previous part was an index expression that closed the
        // literal. The next segment therefore opens a new concatenated literal that starts with a
        // dot.
        if( replacement == null )
        {
          replacement = new StringBuilder( " + \"." );
        }
        else
        {
          replacement.append( '.' );
        }

        final Object part = parts.get( i );

        if( part instanceof String )
        {
          replacement.append( (String)part );
        }
        else
        {
          final Expression expression = (Expression)part;
          final Span expressionSpan = GosuSpans.span( expression );

          // close the key literal before the index expression and concatenate the expression
          changeBuilder.transform( GosuSpans.leftOf( expressionSpan, remainingSpan ), replacement.append( "\" + " ).toString() );

          GosuSpans.parenthesize( changeBuilder, expression, expressionSpan );

          remainingSpan = GosuSpans.rightOf( expressionSpan, remainingSpan );

          replacement = null;
        }
      }

      // Whatever text is left, for example a closing "]" or "()", becomes the suffix, closing the
      // open literal first if one is pending. For displaykey.A.B[i], the "]" turns into ")",
      // giving DisplayKey.get("A.B." + i).
      if( replacement == null )
      {
        changeBuilder.transform( remainingSpan, suffix );
      }
      else
      {
        changeBuilder.transform( remainingSpan, replacement.append( '"' ).append( suffix ).toString() );
      }

      changeBuilder.finish();
    }
    else
    {
      throw new AssertionError( "impossible expression type encountered: " + rootExpression.getClass().getName() );
    }

    assertPrimary( topLevel );
  }

  /**
   * Called after each rewrite has been recorded. It throws IllegalStateException when GosuSpans
   * does not consider the expression primary.
   */
  private static void assertPrimary( final IExpression expression )
  {
    if( !GosuSpans.isPrimaryExpression( expression ) )
    {
      throw new IllegalStateException( "Must be primary exception already, got '" + expression.getClass() + "'!" );
    }
  }

  /**
   * Locations give inclusive extents, hence the +1 to get exclusive ends. For displaykey.Foo as
   * String, both starts are equal, so only the trailing " as String" is deleted. Empty gaps are
   * skipped so that no zero-length change is recorded.
   */
  private static void generateTransformationsForAsString( final TypeAsExpression typeAsExpression,
                                                          final TransformationBuilder builder )
  {
    // strip the "as String" wrapper, keeping only the inner expression
    final int startOfOuterExpression = typeAsExpression.getLocation().getOffset();
    final int startOfInnerExpression = typeAsExpression.getLHS().getLocation().getOffset();
    final int endOfInnerExpression = typeAsExpression.getLHS().getLocation().getExtent() + 1;
    final int endOfOuterExpression = typeAsExpression.getLocation().getExtent() + 1;

    final ChangeBuilder changeBuilder = builder.startChange();

    if( startOfOuterExpression != startOfInnerExpression )
    {
      changeBuilder.transform( new Span( startOfOuterExpression, startOfInnerExpression ), "" );
    }

    if( endOfInnerExpression != endOfOuterExpression )
    {
      changeBuilder.transform( new Span( endOfInnerExpression, endOfOuterExpression ), "" );
    }

    changeBuilder.finish();

    assertPrimary( typeAsExpression.getLHS() );
  }
}
