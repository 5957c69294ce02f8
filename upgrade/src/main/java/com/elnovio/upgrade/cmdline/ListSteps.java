/*
 * Renders the text printed for --list-steps: one section per step owner, each made of a
 * resource-bundle header followed by the wrapped descriptions of that owner's steps. The
 * repository is queried afresh for every owner, and the width is passed through to
 * Words.wrapLines.
 */
package com.elnovio.upgrade.cmdline;

import com.elnovio.upgrade.common.Words;
import com.elnovio.upgrade.steps.Owner;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.UpgradeStep;
import com.elnovio.upgrade.steps.UpgradeStepsRepository;
import com.elnovio.upgrade.steps.infrastructure.StepMetadataPredicate;

import io.vavr.API;

import java.util.stream.Collectors;

class ListSteps {

  private final CmdlineResourceBundle bundle;
  private final UpgradeStepsRepository stepsRepository;

  ListSteps(CmdlineResourceBundle bundle, UpgradeStepsRepository stepsRepository) {
    this.bundle = bundle;
    this.stepsRepository = stepsRepository;
  }

  /**
   * Sections always come in the order Elnovio, Custom, Overriding. An owner with no steps still
   * gets its header, followed by an empty body.
   */
  String print(int width) {
    return API.List(Owner.Elnovio, Owner.Custom, Owner.Overriding)
        .flatMap(o -> API.List("\n# ", header(o), stepDescriptions(o, width), "\n")).mkString();

  }

  private String header(Owner owner) {
    return bundle.message("cmdline.upgrade.available.steps", owner.name());
  }

  private String stepDescriptions(Owner owner, int width) {
    return stepsRepository.find(StepMetadataPredicate.all())
        .map(UpgradeStep::metadata)
        .filter(step -> step.owner().equals(owner))
        .map(this::formatDescription)
        .flatMap(description -> Words.wrapLines(description, width))
        .collect(Collectors.joining("\n"));
  }

  private String formatDescription(StepMetadata metadata) {
    // For a step named Foo owned by Custom, the text starts "\n## Foo `Custom, " followed by the
    // target version and product name. It adds ", Disabled" inside the backticks only for disabled
    // steps, then puts the description on the next line with a trailing space.
    return String.format("\n## %s `%s, %s, %s%s`\n%s ",
        metadata.name(),
        metadata.owner(),
        metadata.targetVersion(),
        metadata.productName(),
        metadata.disabled() ? ", Disabled" : "",
        metadata.description());
  }
}
