/*
 * Yields one Step per phase, in the order given, each pairing the shared parameters with that
 * phase's source steps.
 */
package com.elnovio.upgrade.upgrade;

import com.google.common.collect.ImmutableList;
import com.elnovio.upgrade.common.protocol.UpgradeParameters;
import com.elnovio.upgrade.common.protocol.commands.Step;

import java.util.Iterator;

/**
 * A simple static implementation of the {@link StepProvider} - it enumerates all values provided at creation.
 */
public class SimpleStepProvider implements StepProvider {
   public SimpleStepProvider(UpgradeParameters parameters, PreupgradeExecutionPhase... phases) {
      _parameters = parameters;
      _phaseIterator = ImmutableList.copyOf(phases).iterator();
   }

   @Override
   public Step nextStep() {
      // The iterator is never reset, so an instance yields its steps only once; afterwards
      // nextStep returns null, which ends the caller's loop.
      if (_phaseIterator.hasNext()) {
         return new Step(_parameters, _phaseIterator.next().sourceSteps());
      }
      else {
         return null;
      }
   }

   private final UpgradeParameters _parameters;
   private final Iterator<PreupgradeExecutionPhase> _phaseIterator;
}
