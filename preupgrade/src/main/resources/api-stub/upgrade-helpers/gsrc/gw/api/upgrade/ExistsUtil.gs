package gw.api.upgrade

uses java.lang.Iterable

/**
 * Helper for rewritten "exists (x in c where p)" expressions that have an index variable or a
 * source that is neither an array nor an Iterable (see the ExistsExpression preupgrade step).
 */
class ExistsUtil {

  static function hasMatch<T>(source : Iterable<T>, predicate : block(elt : T, index : int) : boolean) : boolean {
    if (source == null) {
      return false
    }
    var index = 0
    for (elt in source) {
      if (predicate(elt, index)) {
        return true
      }
      index++
    }
    return false
  }

  static function hasMatch<T>(source : Object, predicate : block(elt : T, index : int) : boolean) : boolean {
    if (source == null) {
      return false
    }
    return predicate(source as T, 0)
  }
}
