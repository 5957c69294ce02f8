package gw.api.upgrade

uses gw.pl.persistence.core.Key
uses gw.transaction.Transaction

/**
 * Helper for rewritten query column reads (see the QueryBlockSyntax preupgrade step): turns an
 * entity column's key back into the entity.
 */
class QueryUtils {

  static function loadBean(key : Key) : KeyableBean {
    return key == null ? null : Transaction.getCurrent().loadBean(key)
  }
}
