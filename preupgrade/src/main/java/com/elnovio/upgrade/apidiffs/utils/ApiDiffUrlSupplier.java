/*
 * Resolves the product's apidiffs.txt classpath resource once, at construction; for example, a
 * product constant FOO maps to /apidiffs/foo/apidiffs.txt, and get returns null when no such
 * resource exists.
 */
package com.elnovio.upgrade.apidiffs.utils;

import com.elnovio.upgrade.common.products.Product;

import java.net.URL;
import java.util.function.Supplier;

public class ApiDiffUrlSupplier implements Supplier<URL> {

  private static final String APIDIFF_PATH = "/apidiffs/%s/apidiffs.txt";

  private final URL apidiffsUrl;

  public ApiDiffUrlSupplier(Product product) {
    apidiffsUrl = getClass().getResource(String.format(APIDIFF_PATH, product.name().toLowerCase()));
  }

  @Override
  public URL get() {
    return apidiffsUrl;
  }
}
