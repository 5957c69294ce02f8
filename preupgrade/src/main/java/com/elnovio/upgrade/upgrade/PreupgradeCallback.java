package com.elnovio.upgrade.upgrade;

import com.elnovio.upgrade.common.protocol.StatusCallback;
import com.elnovio.upgrade.util.ProcessCallback;

/**
 * A callback interface for the upgrade process.
 */
public interface PreupgradeCallback extends StatusCallback, ProcessCallback {
   /**
    * ex may be null, as when the environment check fails without an exception.
    */
   void upgradeFailed(String message, Throwable ex);
}
