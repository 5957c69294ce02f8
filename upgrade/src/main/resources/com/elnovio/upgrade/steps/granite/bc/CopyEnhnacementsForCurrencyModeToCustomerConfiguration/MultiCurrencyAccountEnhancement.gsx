package gw.api.upgrade.enhancements

/**
 * Copied by the upgrade tools (CopyEnhnacementsForCurrencyModeToCustomerConfiguration step) into
 * configurations whose config.xml sets MulticurrencyDisplayMode to MULTIPLE.
 */
enhancement MultiCurrencyAccountEnhancement : entity.Account {

  /**
   * Amounts of an account are shown in the account's own currency in this display mode.
   */
  property get ShowsAmountsInOwnCurrency() : boolean {
    return true
  }
}
