package com.elnovio.upgrade.upgrade;

import com.elnovio.upgrade.common.protocol.commands.Step;

/**
 * An interface used to retrieve all the steps to be taken to upgrade a certain installation.
 */
public interface StepProvider {
   /**
    * Returns null when no steps remain. The method may wait, hence InterruptedException.
    */
   Step nextStep() throws InterruptedException;
}
