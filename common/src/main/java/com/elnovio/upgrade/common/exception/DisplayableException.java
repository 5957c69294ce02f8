package com.elnovio.upgrade.common.exception;

import io.vavr.API;

/**
 * Exception carrying a display key and the arguments for its message.
 */
public class DisplayableException extends RuntimeException {

  private final String displaykey;
  private final Object[] args;

  public String getDisplaykey() {
    return displaykey;
  }

  public Object[] getArgs() {
    return args;
  }

  public DisplayableException(String displaykey, Object... args) {
    // The message is the key then the arguments joined by ", ", e.g. key "a.b" with 1 and 2 gives
    // "a.b 1, 2".
    super(displaykey + " " + API.List(args).mkString(", "));
    this.displaykey = displaykey;
    this.args = args;
  }
}
