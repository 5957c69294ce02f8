package com.elnovio.upgrade.common.protocol.status;

import java.io.Serializable;

/**
 * A status sent from the server to the client.
 */
public interface Status extends Serializable {
}
