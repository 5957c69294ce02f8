// Stand-in for the host platform (not available to this project): the platform's coercion manager,
// which adds the platform's own coercers (static fields, which the agent reads by name).
package com.elnovio.pl.system.gosu;

import gw.lang.parser.ICoercer;
import gw.lang.parser.StandardCoercionManager;
import gw.lang.parser.coercers.BaseCoercer;

public class PLCoercionManager extends StandardCoercionManager {
  public static final ICoercer KEY_COERCER = new BaseCoercer("Key");
  public static final ICoercer ARRAY_TO_QUERY_COERCER = new BaseCoercer("ArrayToQuery");
  public static final ICoercer STRING_TO_TYPEKEY_COERCER = new BaseCoercer("StringToTypekey");
  public static final ICoercer STRING_TO_ENCRYPTEDSTRING_COERCER = new BaseCoercer("StringToEncryptedString");
  public static final ICoercer STRING_TO_APACHE_ENUM_COERCER = new BaseCoercer("StringToApacheEnum");
  public static final ICoercer NUMERIC_TO_CURRENCYAMOUNT_COERCER = new BaseCoercer("NumericToCurrencyAmount");
  public static final ICoercer ARRAY_TO_COLLECTION_COERCER = new BaseCoercer("ArrayToCollection");
  public static final ICoercer COLLECTION_TO_ARRAY_COERCER = new BaseCoercer("CollectionToArray");
  public static final ICoercer STRING_TO_ARRAY_COERCER = new BaseCoercer("StringToArray");
}
