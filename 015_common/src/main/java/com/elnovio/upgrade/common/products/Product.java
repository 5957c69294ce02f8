package com.elnovio.upgrade.common.products;

public enum Product {
  AB,
  BC,
  CC,
  PC,
  PX;

  public static Product fromCode(String code) {
    return valueOf(code.toUpperCase());
  }
}
