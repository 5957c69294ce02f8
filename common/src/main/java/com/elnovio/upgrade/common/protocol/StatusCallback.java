/*
 * Callback interface through which Status updates are delivered.
 */
package com.elnovio.upgrade.common.protocol;

import com.elnovio.upgrade.common.protocol.status.Status;

public interface StatusCallback {

    void status(Status status);

}
