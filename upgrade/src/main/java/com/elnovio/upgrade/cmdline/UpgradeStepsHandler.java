/*
 * args4j option handler that checks each --step, --skip-step and --enable-step value against the
 * step names known to the repository, then stores the repository's own spelling. The repository is
 * read from a static field, so static injection must have filled it before the parser handles any
 * such option.
 */
package com.elnovio.upgrade.cmdline;

import com.elnovio.upgrade.steps.UpgradeStepsRepository;
import com.elnovio.upgrade.steps.infrastructure.StepMetadataPredicate;

import io.vavr.API;

import javax.inject.Inject;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.OptionDef;
import org.kohsuke.args4j.spi.Messages;
import org.kohsuke.args4j.spi.OptionHandler;
import org.kohsuke.args4j.spi.Parameters;
import org.kohsuke.args4j.spi.Setter;

public class UpgradeStepsHandler extends OptionHandler<String> {

  @Inject
  private static UpgradeStepsRepository stepsRepository;

  public UpgradeStepsHandler(CmdLineParser parser, OptionDef option, Setter<? super String> setter) {
    super(parser, option, setter);
  }

  @Override
  public int parseArguments(Parameters params) throws CmdLineException {
    // Dashes are dropped and matching ignores case, so "my-step" (the step file's name) matches
    // the step named "MyStep".
    String providedName = params.getParameter(0).replaceAll("-", "");

    // The first repository name equal to the cleaned value, ignoring case, wins. Only dashes are
    // removed, so all other characters must match apart from case. With no match, the
    // CmdLineException is thrown through API.unchecked, because the supplier cannot throw a
    // checked exception directly.
    String stepName = stepsRepository.upgradeStepNames(StepMetadataPredicate.all())
        .find(providedName::equalsIgnoreCase)
        .getOrElseThrow(API.unchecked(() -> invalidStepNameException(params, providedName)));

    // The target fields are String arrays, so repeated options accumulate one name per occurrence.
    setter.addValue(stepName);

    // Consumes one token, the step name following the option.
    return 1;
  }

  private CmdLineException invalidStepNameException(Parameters params, String providedName) throws CmdLineException {
    // For an option, getParameter(-1) is the option token itself, such as "--skip-step", so the
    // error names the flag that received the bad value.
    String invalidOption = option.isArgument() ?
        option.toString() :
        params.getParameter(-1);

    return new CmdLineException(
        owner,
        Messages.ILLEGAL_OPERAND,
        invalidOption,
        providedName
    );
  }

  @Override
  public String getDefaultMetaVariable() {
    // Empty, since every field using this handler declares its own metaVar.
    return "";
  }

}
