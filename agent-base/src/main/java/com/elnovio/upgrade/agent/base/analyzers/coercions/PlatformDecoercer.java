/*
 * Rewrites Gosu coercion sites into explicit code, with one enum constant per kind of coercion.
 * Each constant's transform emits the replacement text through the CoercionsUpgrader's helpers.
 * These include casts, member calls, coercer calls, constructors and direct text replacement.
 * isReal returns true by default, and several constants override it to mark sites that need no
 * rewrite. Some constants hand their work to others: StringBuffer delegates to StringBuilder, and
 * CollectionToArray delegates to NumericDecoercer when the target element type is primitive.
 */
package com.elnovio.upgrade.agent.base.analyzers.coercions;

import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.agent.gosu.GosuUtil;
import com.elnovio.upgrade.common.text.Span;

import gw.config.CommonServices;
import gw.internal.gosu.parser.CompoundType;
import gw.internal.gosu.parser.expressions.StringLiteral;
import gw.lang.parser.IExpression;
import gw.lang.parser.expressions.IMemberAccessExpression;
import gw.lang.reflect.IEnumType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

public enum PlatformDecoercer implements Decoercer {

  /**
   * <pre>i</pre> => <pre>i</pre>
   */
  Identity {
    public void transform(final CoercionsUpgrader up) {
      up.cast();
    }

    public boolean isReal(final CoercionSite site) {
      // Only implicit coercions count here, and only when a coercer exists between the two types.
      // When findCoercer finds none, the conversion is treated as a plain cast and the site is not
      // real.
      return site.isImplicitCoercion() && !isTypeIsCast(site);
    }

    boolean isTypeIsCast(final CoercionSite site) {
      return CommonServices.getCoercionManager().findCoercer(site.getToType(), site.getFromType(), false) == null;
    }
  },

  /**
   * <pre>i</pre> => <pre>i.cast<Integer></pre>
   */
  Runtime {
    public void transform(final CoercionsUpgrader up) {
      // The target type's name goes into the generic argument, so a target of Integer produces the
      // coercer call cast<Integer>.
      up.coercerCall("cast<" + up.site().getToType().getName() + ">");
    }

    public boolean isReal(final CoercionSite site) {
      // Sites whose target is a CompoundType are not real, so no cast<...> is ever written with
      // such a type's name.
      return !(site.getToType() instanceof CompoundType);
    }
  },

  /**
   * <pre>a</pre> => <pre>a.toSet()</pre>
   * <pre>a</pre> => <pre>a.toList()</pre>
   * <pre>a</pre> => <pre>a.toList() as Foo</pre>
   * <pre>a as Foo</pre> => <pre>a.toList() as Foo</pre>
   */
  ArrayToCollection {
    public void transform(final CoercionsUpgrader up) {
      final IType toType = up.site().getToType();
      // Generic types are compared so that a parameterized target such as Set<String> still
      // matches Set and gets toSet().
      if (TypeSystem.get(Set.class).isAssignableFrom(toType.getGenericType())) {
        up.memberCall("toSet()");
      } else {
        final IType componentType = up.site().getFromType().getComponentType();
        final IType collectionComponentType = GosuUtil.collectionElementType(toType);
        // A bare toList() is written only when List fits the target's generic type and the element
        // types are equal. For example, String[] to List<String> becomes a.toList().
        if (toType.getGenericType().isAssignableFrom(TypeSystem.get(List.class)) && componentType.equals(collectionComponentType)) {
          up.memberCall("toList()");
        } else if (up.site().isImplicitCoercion()) {
          // For an implicit coercion whose target differs, the cast is added explicitly, for
          // example a.toList() as Foo.
          up.memberCall("toList() as " + toType.getName());
        } else {
          // The site is explicit, so the source text to the right of the from span (such as " as
          // Foo") is copied from the builder and kept after toList().
          final Span asSpan = GosuSpans.rightOf(up.site().getFromSpan(), up.site().getExpressionSpan());
          up.memberCall("toList()" + asSpan.substringOf(up.builder().getText()));
        }
      }
    }
  },

  /**
   * <pre>a</pre> => <pre>a.asQuery()</pre>
   */
  ArrayToEntityQuery {
    public void transform(final CoercionsUpgrader up) {
      up.memberCall("asQuery()");
    }
  },

  /**
   * <pre>entitybeanresult</pre> => <pre>querybeanresult</pre>
   *
   * No change is needed.
   */
  QueryBeanResultToQuery {

      // Query bean results already fit the target, so the source text is left unchanged.
      @Override
      public void transform(CoercionsUpgrader up) {
      }
  },

  /**
   * <pre>a</pre> => <pre>a.makeArray()</pre>
   */
  CollectionToArray {
    public void transform(final CoercionsUpgrader up) {
      final IType toType = up.site().getToType();
      final IType fromElement = GosuUtil.collectionElementType(up.site().getFromType());
      final IType toElement = GosuUtil.collectionElementType(toType);
      if (toElement.isPrimitive()) {
        // Primitive element targets go to the numeric decoercer for that primitive type instead of
        // makeArray.
        NumericDecoercer.forPrimitiveType(toElement).transform(up);
      } else {
        if (toElement.isAssignableFrom(fromElement) && !(fromElement instanceof CompoundType)) {
          // constructArray is used only when the source elements fit the target element type and
          // are not a CompoundType. Otherwise the generic makeArray<component> coercer is called.
          up.constructArray();
        } else {
          up.coercerCall("makeArray<" + GosuUtil.arrayComponentType(toType) + ">");
        }
      }
    }

    public boolean isReal(final CoercionSite site) {
      // Collection-to-array sites that CoercionsUtil marks as ignorable are not real, so transform
      // is not applied to them.
      return !CoercionsUtil.shouldIgnoreCollectionToArrayCoercion(site);
    }
  },

  /**
   * <pre>lock</pre> => <pre>lock as IMonitorLock</pre>
   */
  IMonitorLock {
    public void transform(final CoercionsUpgrader up) {
      up.cast();
    }
  },

  /**
   * <pre>i</pre> => <pre>i.makeDateFrom()</pre>
   */
  Date {
    public void transform(final CoercionsUpgrader up) {
      up.coercerCall("makeDateFrom");
    }
  },

  /**
   * <pre>'now()'</pre> => <pre>DBFunction.Cast<Type>'now()'</pre>
   */
  DbCastDecoercer {
    public void transform(final CoercionsUpgrader up) {
      up.staticMethodCall("gw.api.database.DBFunction", "Cast<" + up.site().getToType().getName() + ">");
    }
  },

  /**
   * <pre>anyNumber</pre> => <pre>anyNumber.makeCurrencyAmountFrom()</pre>
   */
  NumericToCurrencyAmount {
    public void transform(final CoercionsUpgrader up) {
      up.coercerCall("makeCurrencyAmountFrom");
    }
  },

  /**
   * Same as {@link #StringBuilder}.
   */
  StringBuffer {
    public void transform(final CoercionsUpgrader up) {
      StringBuilder.transform(up);
    }
  },

  /**
   * <pre>s</pre> => <pre>new StringBuilder(s)</pre>
   */
  StringBuilder {
    public void transform(final CoercionsUpgrader up) {
      final IType fromType = up.site().getFromType();
      // A String source maps directly onto a constructor. Any other source is wrapped as new
      // <rendered type>( … ), with the type name rendered by the UsesUpgrader, and then
      // cast("String") is applied.
      if (fromType.equals(JavaTypes.STRING)) {
        up.construct();
      } else {
        final Span fromSpan = up.site().getFromSpan();
        final IType toType = up.site().getToType();
        up.builder().prepend(fromSpan, "new " + up.usesUpgrader().renderType(toType.getName()) + "(");
        up.builder().append(fromSpan, ")");
        up.cast("String");
      }
    }
  },

  /**
   * <pre>c</pre> => <pre>c as String</pre>
   */
  String {
    public void transform(final CoercionsUpgrader up) {
      up.cast("String");
    }

    public boolean isReal(final CoercionSite site) {
      // Explicit coercions are real only when the target is CharSequence. Any implicit coercion is
      // real.
      return site.isImplicitCoercion() || site.getToType().equals(JavaTypes.CHAR_SEQUENCE);
    }
  },

  /**
   * <pre>s</pre> => <pre>new String[] {s}</pre>
   */
  StringToArray {
    public void transform(final CoercionsUpgrader up) {
      final IType componentType = up.site().getToType().getComponentType();
      // Only String, char and Character component types are handled. For any other component type
      // the site is left untouched.
      if (componentType.equals(TypeSystem.get(String.class))) {
        up.wrap("new String[] {", "}");
      } else if (componentType.equals(TypeSystem.get(char.class))) {
        up.memberCall("toCharArray()");
      } else if (componentType.equals(TypeSystem.get(Character.class))) {
        // Character[] needs boxed elements, so the char array is turned into a list and then into
        // a typed array, with null-safe access along the chain.
        up.memberCall("toCharArray()?.toList()?.toTypedArray()");
      }
    }
  },

  /**
   * <pre>s</pre> => <pre>new EncryptedString(s)</pre>
   */
  StringToEncryptedString {
    public void transform(final CoercionsUpgrader up) {
      up.construct();
    }
  },

  /**
   * <pre>s</pre> => <pre>Type.get(s)</pre>
   */
  StringToTypekey {
    public void transform(final CoercionsUpgrader up) {
      final String value = GosuUtil.getLiteralValue(up.site().getFromExpression());
      final IType toType = up.site().getToType();
      if (value != null) {
        final IEnumType enumType = (IEnumType) toType;
        // The typekey code is uppercased and prefixed. Characters that cannot appear in a Java
        // identifier become underscores, so a code "in-progress" gives TC_IN_PROGRESS.
        final String literal = "TC_" + makeValidJavaIdentifierPart(enumType.getEnumValue(value).getCode().toUpperCase());
        replaceWithLiteral(up, literal);
      } else if (GosuUtil.isTypeKeyCodeMemberAccess(up.site().getFromExpression(), toType)) {
        dropCodeAccess(up);
      } else {
        lookupTypekey(up);
      }
    }

    private String makeValidJavaIdentifierPart(final String s) {
      return s.replaceAll("[^\\p{javaJavaIdentifierPart}]", "_");
    }

    public boolean isReal(final CoercionSite site) {
      final String value = GosuUtil.getLiteralValue(site.getFromExpression());
      // A non-literal source is always real. A literal is real only when the target is an enum
      // type that has a value for that string.
      if (value == null) return true;
      final IType toType = site.getToType();
      return toType instanceof IEnumType && ((IEnumType) toType).getEnumValue(value) != null;
    }

    private void replaceWithLiteral(final CoercionsUpgrader up, final String literal) {
      String retval = literal;
      final String toTypeName = up.site().getToType().getName();
      // The literal is qualified as Type.TC_X only when the site says the type name is needed.
      if (up.site().isTypeNameRequired()) {
        retval = toTypeName + '.' + retval;
      }
      final int end = up.site().getExpressionSpan().getEnd();
      // If an identifier character directly follows the replaced expression, a space is appended
      // so that the new literal does not merge with the next token.
      if (end < up.builder().getText().length() && Character.isJavaIdentifierPart(up.builder().getText().charAt(end))) {
        retval += ' ';
      }
      up.replaceWithText(retval);
    }

    private void dropCodeAccess(final CoercionsUpgrader up) {
      final IMemberAccessExpression memberAccess = (IMemberAccessExpression) up.site().getFromExpression();
      // This is the span from the end of the root expression to the end of the member access, such
      // as ".Code", and it is removed.
      final Span span = GosuSpans.rightOf(GosuSpans.span(memberAccess.getRootExpression()), GosuSpans.span(memberAccess));
      up.builder().transform(span, "");
    }

    private void lookupTypekey(final CoercionsUpgrader up) {
      final String toTypeName = up.site().getToType().getName();
      final Span span = up.site().getFromSpan();
      // "Type.get" is prepended and parentheses are forced around the source, giving Type.get(s).
      up.builder().prepend(span, toTypeName + ".get");
      up.forceParens();
    }
  },

  /**
   * <pre>"NAME"</pre> => <pre>EnumClass.NAME</pre>
   */
  StringToApacheEnum {
    @Override
    public void transform(final CoercionsUpgrader up) {
      final IExpression expr = GosuUtil.skipParenthesesDown(up.site().getFromExpression());
      // Only a string literal, once surrounding parentheses are skipped, can be matched to a
      // constant. Anything else leaves the site unchanged.
      if (!(expr instanceof StringLiteral))
        return;
      final String name = ((StringLiteral) expr).getValue();
      final Class<?> backingClass = ((IJavaType) up.site().getToType()).getBackingClass();
      final String fieldName = findApacheEnumLiteral(backingClass, name);
      // If no constant has that name, nothing is replaced.
      if (fieldName != null) {
        up.replaceWithText(backingClass.getName() + "." + fieldName);
      }
    }

    private String findApacheEnumLiteral(final Class<?> backingClass, final String name) {
      // The class's public fields whose type is the class itself are scanned. Each constant's
      // private iName from commons-lang Enum is read reflectively, and the first field whose iName
      // equals the literal is returned.
      for (Field field : backingClass.getFields()) {
        if (field.getType().equals(backingClass)) {
          try {
            final Object constant = field.get(null);
            final Field iNameField = org.apache.commons.lang.enums.Enum.class.getDeclaredField("iName");
            iNameField.setAccessible(true);
            final Object iName = iNameField.get(constant);
            if (!name.equals(iName)) {
              continue;
            }
          } catch (Exception e) {
            // Any reflection failure, such as a missing iName field or denied access, becomes an
            // IllegalStateException.
            throw new IllegalStateException(e);
          }
          return field.getName();
        }
      }
      // Returning null signals "no match" to transform, which then leaves the code alone.
      return null;
    }
  },

  /**
   * <pre>e</pre> => <pre>e.ID</pre>
   */
  Key {
    public void transform(final CoercionsUpgrader up) {
      // The coercion from entity to key becomes a read of the entity's ID member.
      up.memberCall("ID");
    }
  };

  /**
   * Subclasses should override to specify whether the coercion is real.
   * <p/>
   * Default implementation returns true.
   *
   * @return true if the coercion is real; false if it should be ignored
   */
  public boolean isReal(final CoercionSite site) {
    // Constants that do not override this rewrite every site they receive.
    return true;
  }

}
