/*
 * Checks DataPredicate, which tests a condition string against one fixed product, release and
 * version. It also finds such a condition inside text content, taking text with no condition as
 * true.
 */
package com.elnovio.upgrade.common.data;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnovio.upgrade.common.products.Product;
import com.elnovio.upgrade.common.products.Release;
import com.elnovio.upgrade.common.version.Version;

import org.junit.jupiter.api.Test;

class DataPredicateTest {

  /**
   * Version 8.0.7 makes major 8, minor 0 and maintenance 7 for the conditions below.
   */
  private final DataPredicate predicate = new DataPredicate(Product.CC, Release.EMERALD, new Version(8, 0, 7));

  @Test
  void evaluatesATestConditionOnReleaseProductAndVersion() {
    // Every clause must hold for true: EMERALD ranks at or above DIAMOND, and maintenance 7 is
    // above 5.
    assertTrue(predicate.evaluateCondition("release >= DIAMOND && product == CC && major == 8 && maintenance > 5"));
    assertFalse(predicate.evaluateCondition("release > EMERALD || product == PC"));
  }

  @Test
  void findsTheConditionInsideContentAndTakesContentWithoutOneAsTrue() {
    // The condition is found in a line comment here and in a block comment below.
    assertTrue(predicate.evaluateContent("// test condition((minor == 0) && release < FERRITE)\nclass A {}"));
    assertFalse(predicate.evaluateContent("/* test condition(release == CARBON) */"));
    assertTrue(predicate.evaluateContent("class A {}"));
    // A condition missing its closing parenthesis throws rather than counting as true.
    assertThrows(IllegalArgumentException.class, () -> predicate.evaluateContent("test condition(release == CARBON"));
  }
}
