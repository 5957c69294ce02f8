/*
 * Builds a message bundle that adds step-specific help texts on top of a base bundle loaded by
 * name. The constructor reads four raw templates from that parent, puts the joined step names in
 * place of the [STEPS] marker, and serves the results as its own entries. Every other key falls
 * through to the parent, and message() formats any entry with its parameters.
 */
package com.elnovio.upgrade.cmdline;

import com.google.common.base.Joiner;
import com.elnovio.upgrade.common.util.CommonBundle;

import java.util.List;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class CmdlineResourceBundle extends ListResourceBundle {
  @NonNls
  private static final String BUNDLE = "l10n.CommandLineBundle";

  private final Object[][] contents;

  CmdlineResourceBundle(List<String> stepNames) {
    setParent(ResourceBundle.getBundle(BUNDLE));

    // With no step names, the table is empty and every key, including the four step keys, is
    // looked up in the parent.
    if (stepNames.isEmpty()) {
      contents = new Object[0][];
    }
    else {
      // For example, steps A and B give "A, B", which replaces each [STEPS] in the templates.
      final String replacement = Joiner.on(", ").join(stepNames);

      contents = new Object[][] {
        {
          "cmdline.preupgrade.step",
          parent.getString("cmdline.preupgrade.step.raw").replace("[STEPS]", replacement)
        },
        {
          "cmdline.preupgrade.skipStep",
          parent.getString("cmdline.preupgrade.skipStep.raw").replace("[STEPS]", replacement)
        },
        {
          "cmdline.upgrade.step",
          parent.getString("cmdline.upgrade.step.raw").replace("[STEPS]", replacement)
        },
        {
          "cmdline.upgrade.skipStep",
          parent.getString("cmdline.upgrade.skipStep.raw").replace("[STEPS]", replacement)
        }
      };
    }
  }

  public String message(
    @NotNull @PropertyKey(resourceBundle = BUNDLE) String key,
    @NotNull final Object... params) {
    return CommonBundle.format(getString(key), params);
  }

  @Override
  protected Object[][] getContents() {
    return contents;
  }
}
