/*
 * Immutable identity of a product installation: an upper-cased product code, display name,
 * version, the matching Product and a partial-configuration flag. Factory methods build it from
 * explicit values, a "CODE-version" string or a product.properties set, all funnelling into one
 * private constructor that validates and normalises. getRelease maps the version's major number,
 * sometimes together with the product, to a Release, and equals and hashCode cover every field.
 */
package com.elnovio.upgrade.products.versions;

import com.google.common.base.Preconditions;
import com.elnovio.upgrade.common.products.Product;
import com.elnovio.upgrade.common.products.Release;
import com.elnovio.upgrade.common.version.Version;

import java.util.Objects;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

public final class ProductInfo {
  private final String code;
  private final String name;
  private final Version version;

  private final Product product;

  private final boolean isPartialConfiguration;

  public static ProductInfo create(String code, String name, Version version, boolean isPartialConfiguration) {
    return new ProductInfo(code, name, version, isPartialConfiguration);
  }

  /**
   * Splits on '-' and uses only the first two parts: for "AB-8.0.1" the code is "AB" and the
   * version is parsed from "8.0.1"; the name comes from Product's string form. Input with no
   * hyphen fails with ArrayIndexOutOfBoundsException.
   */
  public static ProductInfo create(String productAndVersion, boolean isPartialConfiguration) {
    String[] split = productAndVersion.split("-");
    String code = split[0];
    Version version = Version.fromString(split[1]);
    return new ProductInfo(code, Product.fromCode(split[0]).toString(), version, isPartialConfiguration);
  }

  public static ProductInfo create(String code, String name, Version version) {
    return new ProductInfo(code, name, version, false);
  }

  /**
   * Reads product.code, product.name and three integer version properties; any missing or
   * non-numeric value raises IllegalArgumentException naming the property, and the result is never
   * a partial configuration.
   */
  public static ProductInfo create(Properties props) {
    return new ProductInfo(required(props, "product.code"), required(props, "product.name"), version(props), false);
  }

  /**
   * A null code, name or version throws NullPointerException. The code is upper-cased before the
   * Product lookup, so "ab" is looked up as "AB".
   */
  private ProductInfo(String code, String name, Version version, boolean isPartialConfiguration) {
    Preconditions.checkNotNull(code);
    Preconditions.checkNotNull(name);
    Preconditions.checkNotNull(version);
    this.code = code.toUpperCase();
    this.name = name;
    this.version = version;
    product = Product.fromCode(this.code);
    this.isPartialConfiguration = isPartialConfiguration;
  }

  private static Version version(Properties props) {
    int major = requiredInt(props, "product.majorversion");
    int minor = requiredInt(props, "product.minorversion");
    int patch = requiredInt(props, "product.patchversion");
    return new Version(major, minor, patch);
  }

  private static String required(Properties props, String propName) {
    String value = props.getProperty(propName);
    if (value == null) {
      throw new IllegalArgumentException(
          String.format("Required property '%s' is null in the 'product.properties'", propName));
    }
    return value;
  }

  private static int requiredInt(Properties props, String propName) {
    String value = required(props, propName);
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException(
          String.format("'%s' value is not a valid integer in the 'product.properties'", propName));
    }
  }

  @NotNull
  public String getCode() {
    return code;
  }

  @NotNull
  public String getName() {
    return name;
  }

  @NotNull
  public Version getVersion() {
    return version;
  }

  @NotNull
  public Product getProduct() {
    return product;
  }

  @NotNull
  public Release getRelease() {
    // Majors 7 to 10 map to a release whatever the product; lower majors are CARBON only for the
    // listed product/major pairs, so BC 3.x gives CARBON while BC 6.x, AB 5.x or any major above
    // 10 throws IllegalArgumentException.
    switch (version.major()) {
      case 7:
        return Release.DIAMOND;
      case 8:
        return Release.EMERALD;
      case 9:
        return Release.FERRITE;
      case 10:
        return Release.GRANITE;
      default:
        if ((product == Product.AB || product == Product.CC) && (version.major() == 6)) {
          return Release.CARBON;
        }
        if (product == Product.BC && (version.major() == 2 || version.major() == 3)) {
          return Release.CARBON;
        }
        if ((product == Product.PC || product == Product.PX) && (version.major() == 4)) {
          return Release.CARBON;
        }
        throw new IllegalArgumentException(
            String.format("Unsupported product '%s' version '%s'", product, version));
    }
  }

  public boolean isPartialConfiguration() {
    return isPartialConfiguration;
  }

  public String codeAndVersion() {
    return String.format("%s-%s", getCode(), getVersion());
  }

  public boolean isOlderThan(Version version) {
    return this.version.isOlderThan(version);
  }

  @Override
  public String toString() {
    return name + ' ' + version;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ProductInfo)) {
      return false;
    }
    ProductInfo that = (ProductInfo) o;
    // Equality needs all five fields to match, so two infos differing only in the
    // partial-configuration flag are unequal; hashCode hashes the same fields.
    return code.equals(that.code) &&
        name.equals(that.name) &&
        version.equals(that.version) &&
        product.equals(that.product) &&
        isPartialConfiguration == that.isPartialConfiguration;
  }

  @Override
  public int hashCode() {
    return Objects.hash(code, name, version, product, isPartialConfiguration);
  }
}
