/*
 * A String-to-String operator; RegexUpgrader implements it by chaining regex transformations.
 */
package com.elnovio.upgrade.steps.util;

import java.util.function.UnaryOperator;

@FunctionalInterface
public interface TextUpgrader extends UnaryOperator<String> {
}
