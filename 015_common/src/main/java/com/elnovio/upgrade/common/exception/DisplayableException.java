package com.elnovio.upgrade.common.exception;

public class DisplayableException extends RuntimeException {
  public DisplayableException(String displaykey, Object ... args) {
    this.displaykey = displaykey;
    this.args = args;
  }

  public String getDisplaykey() {
    return displaykey;
  }

  public Object[] getArgs() {
    return args;
  }

  private final String displaykey;
  private final Object[] args;
}
