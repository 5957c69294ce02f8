/*
 * Evaluates boolean JavaScript conditions against one product, release and version. Every Release
 * and Product constant is bound under its own name, and the constructor then adds release as an
 * ordinal, product, major, minor and maintenance. A condition can therefore compare ordinals, as
 * in release >= DIAMOND. evaluateContent first pulls the condition out of a test condition(...)
 * marker in a text and then evaluates it.
 */
package com.elnovio.upgrade.common.data;

import com.elnovio.upgrade.common.products.Product;
import com.elnovio.upgrade.common.products.Release;
import com.elnovio.upgrade.common.version.Version;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class DataPredicate {
  public DataPredicate(Product product, Release release, Version version) {
    _bindings.put("release", release.ordinal());
    _bindings.put("product", product);
    _bindings.put("major", version.major());
    _bindings.put("minor", version.minor());
    _bindings.put("maintenance", version.maintenance());
  }

  public boolean evaluateContent(String content) {
    String condition = extractCondition(content);
    return evaluateCondition(condition);
  }

  public boolean evaluateCondition(String condition) {
    try {
      // A missing condition counts as true; any result other than Boolean true, such as a number
      // or a string, counts as false.
      return condition == null || Boolean.TRUE.equals(_javascript.eval(condition, _bindings));
    } catch (ScriptException e) {
      throw new IllegalArgumentException("Malformed condition", e);
    }
  }

  private String extractCondition(String original) {
    String conditionPrefix = "test condition(";
    int start = original.indexOf(conditionPrefix);
    if (start == -1) {
      return null;
    } else {
      start += conditionPrefix.length();
      // Counts nesting so inner parentheses stay in the condition: test condition(f(a) && b)
      // yields f(a) && b.
      int depth = 1;
      for (int i = start; i < original.length(); i++) {
        if (original.charAt(i) == '(') {
          depth++;
        } else if (original.charAt(i) == ')') {
          depth--;
        }
        if (depth == 0) {
          return original.substring(start, i);
        }
      }
    }
    // Reached when the parentheses never balance before the end of the text.
    throw new IllegalArgumentException("Invalid condition: closing parenthesis expected! Condition text: " + conditionPrefix);
  }

  private Bindings createBindings() {
    Bindings bindings = _javascript.createBindings();
    for (Release r : Release.values()) {
      bindings.put(r.name(), r.ordinal());
    }
    for (Product product : Product.values()) {
      bindings.put(product.name(), product);
    }
    return bindings;
  }

  /**
   * Declared before _bindings because field initializers run in order and createBindings needs the
   * engine.
   */
  private ScriptEngine _javascript = new ScriptEngineManager().getEngineByName("javascript");
  private Bindings _bindings = createBindings();
}
