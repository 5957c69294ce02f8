/*
 * Maps each Gosu coercer instance to the Decoercer that undoes it, so coercion sites can be
 * rewritten. The table is filled once in a static initializer. Platform coercers are read
 * reflectively from PLCoercionManager's static fields, standard ones come from ICoercer constants,
 * and product-specific ones are added only when the PCCoercionManager class can be loaded. Lookups
 * match the exact coercer object, and any coercer not in the table gives null.
 */
package com.elnovio.upgrade.agent.carbon.analyzers;

import com.elnovio.pl.system.gosu.PLCoercionManager;
import com.elnovio.upgrade.agent.base.analyzers.coercions.Decoercer;
import com.elnovio.upgrade.agent.base.analyzers.coercions.NumericDecoercer;
import com.elnovio.upgrade.agent.base.analyzers.coercions.PCDecoercer;
import com.elnovio.upgrade.agent.base.analyzers.coercions.PlatformDecoercer;
import com.elnovio.upgrade.common.reflect.Reflection;

import gw.lang.parser.ICoercer;
import gw.lang.parser.StandardCoercionManager;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

public class CoercionsMapping {
  /**
   * An IdentityHashMap compares keys with ==, so only the very same coercer instance matches. The
   * anonymous subclass fills it in its initializer before it is wrapped as unmodifiable, which
   * blocks later changes.
   */
  private static final Map<ICoercer, Decoercer> MAPPINGS = Collections.unmodifiableMap(new IdentityHashMap<ICoercer, Decoercer>() {
    {
      // Each name must match a static ICoercer field on PLCoercionManager, because the value is
      // read by reflection.
      put( resolvePlatformCoercer("KEY_COERCER"), PlatformDecoercer.Key);
      put( resolvePlatformCoercer("ARRAY_TO_QUERY_COERCER"), PlatformDecoercer.ArrayToEntityQuery);
      put( resolvePlatformCoercer("STRING_TO_TYPEKEY_COERCER"), PlatformDecoercer.StringToTypekey);
      put( resolvePlatformCoercer("STRING_TO_ENCRYPTEDSTRING_COERCER"), PlatformDecoercer.StringToEncryptedString);
      put( resolvePlatformCoercer("STRING_TO_APACHE_ENUM_COERCER"), PlatformDecoercer.StringToApacheEnum);
      put( resolvePlatformCoercer("NUMERIC_TO_CURRENCYAMOUNT_COERCER"), PlatformDecoercer.NumericToCurrencyAmount);
      put( resolvePlatformCoercer("ARRAY_TO_COLLECTION_COERCER"), PlatformDecoercer.ArrayToCollection);
      put( resolvePlatformCoercer("COLLECTION_TO_ARRAY_COERCER"), PlatformDecoercer.CollectionToArray);
      put( resolvePlatformCoercer("STRING_TO_ARRAY_COERCER"), PlatformDecoercer.StringToArray);

      put( ICoercer.IDENTITY_COERCER, PlatformDecoercer.Identity);
      put( ICoercer.DATE_COERCER, PlatformDecoercer.Date);
      put( ICoercer.STRING_COERCER, PlatformDecoercer.String);
      put( ICoercer.STRING_BUFFER_COERCER, PlatformDecoercer.StringBuffer);
      put( ICoercer.STRING_BUILDER_COERCER, PlatformDecoercer.StringBuilder);

      put( ICoercer.BIG_DECIMAL_COERCER, NumericDecoercer.BigDecimal);
      put( ICoercer.BIG_INTEGER_COERCER, NumericDecoercer.BigInteger);

      // Primitive and boxed coercers share one decoercer each. For example, pINT_COERCER and
      // INT_COERCER both map to NumericDecoercer.Int.
      put( ICoercer.pBOOLEAN_COERCER, NumericDecoercer.Boolean);
      put( ICoercer.pBYTE_COERCER, NumericDecoercer.Byte);
      put( ICoercer.pCHAR_COERCER, NumericDecoercer.Char);
      put( ICoercer.pDOUBLE_COERCER, NumericDecoercer.Double);
      put( ICoercer.pFLOAT_COERCER, NumericDecoercer.Float);
      put( ICoercer.pINT_COERCER, NumericDecoercer.Int);
      put( ICoercer.pLONG_COERCER, NumericDecoercer.Long);
      put( ICoercer.pSHORT_COERCER, NumericDecoercer.Short);

      put( ICoercer.BOOLEAN_COERCER, NumericDecoercer.Boolean);
      put( ICoercer.BYTE_COERCER, NumericDecoercer.Byte);
      put( ICoercer.CHAR_COERCER, NumericDecoercer.Char);
      put( ICoercer.DOUBLE_COERCER, NumericDecoercer.Double);
      put( ICoercer.FLOAT_COERCER, NumericDecoercer.Float);
      put( ICoercer.INT_COERCER, NumericDecoercer.Int);
      put( ICoercer.LONG_COERCER, NumericDecoercer.Long);
      put( ICoercer.SHORT_COERCER, NumericDecoercer.Short);

      put(StandardCoercionManager.RUNTIME_COERCER, PlatformDecoercer.Runtime);

      // When PCCoercionManager is not on the classpath, ClassNotFoundException is swallowed and
      // only its three entries are left out; the rest of the table still loads.
      try {
        final Class<?> pcManager = Class.forName("com.elnovio.pc.system.gosu.PCCoercionManager");
        put(Reflection.readStaticField(pcManager, "STRING_TO_PRODUCT_MODEL_OBJECT_COERCER", ICoercer.class), PCDecoercer.StringToProductModelObject);
        put(Reflection.readStaticField(pcManager, "STRING_TO_OPT_COV_TERM_COERCER", ICoercer.class), PCDecoercer.StringToOptCovTerm);
        put(Reflection.readStaticField(pcManager, "STRING_TO_PACKAGE_COV_TERM_COERCER", ICoercer.class), PCDecoercer.StringToPackageCovTerm);
      } catch (ClassNotFoundException ignored) {}
    }
  });

  private static ICoercer resolvePlatformCoercer(String fieldName) {
    return Reflection.readStaticField(PLCoercionManager.class, fieldName, ICoercer.class);
  }

  /**
   * Returns null for a coercer with no entry, including a coercer that is equal to a listed one
   * but is a different instance.
   */
  public static Decoercer find(ICoercer coercer) {
    return MAPPINGS.get(coercer);
  }
}
