/*
 * Collects the preupgrade steps that apply to a source release and product and arranges them into
 * ordered execution phases. configureSteps must register steps before executionPhases is called,
 * and registration order sets phase numbering when grouping is off.
 */
package com.elnovio.upgrade.plan;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.elnovio.upgrade.common.products.Product;
import com.elnovio.upgrade.common.products.Release;
import com.elnovio.upgrade.common.protocol.PreupgradeStep;
import com.elnovio.upgrade.common.protocol.PreupgradeStepUtil;
import com.elnovio.upgrade.upgrade.PreupgradeExecutionPhase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public final class PreupgradePlanBuilder {

  private final Release _source;
  private final Product _product;
  /**
   * Keyed by step name so duplicates can be detected.
   */
  private Map<String, PreupgradeStep> _steps = new LinkedHashMap<>();

  public PreupgradePlanBuilder(Release source, Product product) {
    _source = source;
    _product = product;
  }

  public void configureSteps(PreupgradeStep... steps) {
    for (PreupgradeStep step : steps) {
      if (PreupgradeStepUtil.isApplicable(step, _source, _product)) {
        // Only applicable steps are checked. A clash throws after the earlier steps from the same
        // call have already been stored.
        if (_steps.containsKey(step.name())) {
          throw new IllegalArgumentException(String.format("Duplicate preupgrade step name '%s'", step.name()));
        }
        _steps.put(step.name(), step);
      }
    }
  }

  public PreupgradeExecutionPhase[] executionPhases(boolean groupSteps) {
    //  Preprocessing: Sort all steps into the groups they are assigned to.
    Multimap<Integer, PreupgradeStep> phases = ArrayListMultimap.create();
    // Running phase number used when grouping is off.
    int stepGroup = 0;
    for (PreupgradeStep step : _steps.values()) {
      if (!groupSteps && step.group() != Integer.MAX_VALUE) {
        // Use the step number for each step if grouping is disabled and the step does not need to be executed separately.
        phases.put(stepGroup++, step);
      } else {
        // Use the configured step group number.
        phases.put(step.group(), step);
      }
    }

    List<PreupgradeExecutionPhase> executionPhases = new ArrayList<>();
    // The TreeSet drops repeated keys and sorts them ascending. With grouping off, steps A (group
    // 2), B (group MAX_VALUE) and C (group 2) get keys 0, MAX_VALUE and 1, which gives the phases
    // [A], [C], [B].
    for (Integer phaseKey : new TreeSet<>(phases.keys())) {
      Collection<PreupgradeStep> steps = phases.get(phaseKey);
      executionPhases.add(new PreupgradeExecutionPhase(steps.toArray(new PreupgradeStep[steps.size()])));
    }

    return executionPhases.toArray(new PreupgradeExecutionPhase[executionPhases.size()]);
  }
}
