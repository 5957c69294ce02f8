package com.elnovio.upgrade.util;

import com.elnovio.upgrade.products.versions.ProductInfo;

import java.nio.file.Path;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public interface ProductInfoResolver {
  /**
   * Creates a new resolver that will retrieve product info from the given {@code path}.
   *
   * @param path the path for retrieving product info
   * @return a new resolver
   */
  static ProductInfoResolver create(Path path) {
    return new DefaultProductInfoResolver(path);
  }

  /**
   * Creates a new resolver that will retrieve product info from the given {@code path} or {@code fallback} in
   * case the path is not valid.
   *
   * @param path     the path for retrieving product info
   * @param fallback if unable to load product info from the path
   * @return a new resolver
   */
  static ProductInfoResolver create(Path path, ProductInfo fallback) {
    // Each resolve() call reads the path again; nothing is cached.
    DefaultProductInfoResolver pathResolver = new DefaultProductInfoResolver(path);
    return () -> {
      try {
        return pathResolver.resolve();
      } catch (RuntimeException e) {
        return Optional.ofNullable(fallback).orElseThrow(() -> e);
      }
    };
  }

  /**
   * Resolves product info from backing path.
   *
   * @return returns a valid {@link ProductInfo} object.
   * @throws MissingProductInfoException if unable to load product info from path.
   */
  @NotNull
  ProductInfo resolve();
}
