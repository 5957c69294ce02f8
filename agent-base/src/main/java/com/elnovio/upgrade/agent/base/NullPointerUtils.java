package com.elnovio.upgrade.agent.base;

import com.elnovio.upgrade.agent.logging.UpgradeLoggers;

/**
 * Safe {@code NullPointerException}-handling utility methods
 */
public class NullPointerUtils {

	/**
	 * Return {@code object.toString()} but return an empty string if {@code object} is {@code null} or <i>toString</i>
	 * would have otherwise thrown an {@code NullPointerException}.
	 */
	public static String nullPointerSafeToString(final Object object) {
		// A null object returns "" before toString runs, so object is never null inside the catch
		// block.
		try {
			return object == null ? "" : object.toString();
		} catch (NullPointerException ex) {
			// Only a NullPointerException thrown by toString itself is absorbed; any other
			// exception type still propagates to the caller.
			UpgradeLoggers.upgradeLogger().warn("toString() failed for instance of " + object.getClass(), null);
			return "";
		}
	}
}
