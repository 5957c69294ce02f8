/*
 * Reads a classpath text resource of refused product versions into a set when INSTANCE is built at
 * class initialization, then answers case-insensitive lookups against it. A missing resource
 * throws NullPointerException and an unreadable one a RuntimeException, both during construction.
 */
package com.elnovio.upgrade.cmdline;

import com.google.common.base.Charsets;
import com.google.common.io.Resources;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Blacklist of product versions which must not be processed by the preupgrade tool.
 */
public class ProductVersionBlacklist {

  private final Set<String> blacklist = new HashSet<>();

  public static final String BLACKLIST_FILENAME = "productVersionBlacklist.txt";

  public static final ProductVersionBlacklist INSTANCE = new ProductVersionBlacklist();

  private ProductVersionBlacklist() {
    this(BLACKLIST_FILENAME);
  }

  ProductVersionBlacklist(String fileName) {
    try {
      final URL blacklistUrl = ProductVersionBlacklist.class.getClassLoader().getResource(fileName);
      Objects.requireNonNull(blacklistUrl, fileName + " is not found");

      final String content = Resources.toString(blacklistUrl, Charsets.UTF_8).toLowerCase();
      // Content is lowercased and CRLF turned into LF before splitting, so Windows line endings
      // leave no trailing carriage returns in the entries.
      blacklist.addAll(filterComments(Arrays.asList(content.replaceAll("\r\n", "\n").split("\n"))));
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  private Collection<String> filterComments(List<String> strings) {
    // Lines are trimmed before the check, so an indented line starting with # is dropped as well.
    return strings.stream().map(String::trim).filter(it -> !it.startsWith("#")).collect(Collectors.toList());
  }

  public boolean isBlacklisted(String version) {
    // Lowercasing the query matches the lowercased file content, so letter case never changes the
    // result.
    return blacklist.contains(version.toLowerCase());
  }
}
