package gw.api.upgrade

uses gw.lang.reflect.TypeSystem

/**
 * Helper for rewritten implicit coercions of product model values (see the CoercionsRemoval
 * preupgrade step): each method converts its argument to the type parameter's type.
 */
class PCCoercions {

  static function makeProductModel<T>(value : Object) : T {
    return TypeSystem.getCoercionManager().convertValue(value, T) as T
  }

  static function makeOptionCovTerm<T>(value : Object) : T {
    return TypeSystem.getCoercionManager().convertValue(value, T) as T
  }

  static function makePackageOptionCovTerm<T>(value : Object) : T {
    return TypeSystem.getCoercionManager().convertValue(value, T) as T
  }
}
