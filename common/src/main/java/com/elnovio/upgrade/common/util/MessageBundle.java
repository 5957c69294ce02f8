/*
 * Contract for turning a message key and its arguments into text.
 */
package com.elnovio.upgrade.common.util;

import org.jetbrains.annotations.NotNull;

public interface MessageBundle {

  String message(@NotNull String key, @NotNull Object... args);
}
