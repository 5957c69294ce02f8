/*
 * Holds a product's code, display name and version, and derives from them its Product and its
 * Release. Instances come from a code-dash-version string, from explicit values, or from a
 * Properties set keyed by the constants below, and toProperties writes those keys back. The code
 * is upper-cased on construction, so the Product lookup and equality use the upper-case form
 * whatever case was given.
 */
package com.elnovio.upgrade.products.versions;

import com.google.common.base.Preconditions;
import com.elnovio.upgrade.common.products.Product;
import com.elnovio.upgrade.common.products.Release;
import com.elnovio.upgrade.common.version.Version;

import java.util.Objects;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

/**
 * Class represents product name, code, version and associated information.
 *
 */
public final class ProductInfo {
    /**
     * Keys read by create(Properties) and written by toProperties; the notify and Java version
     * keys are only written by toProperties, not read by create.
     */
    public static final String PRODUCT_NAME = "product.name";
    public static final String PRODUCT_CODE = "product.code";
    public static final String PRODUCT_MAJOR_VERSION = "product.majorversion";
    public static final String PRODUCT_MINOR_VERSION = "product.minorversion";
    public static final String PRODUCT_PATCH_VERSION = "product.patchversion";
    public static final String PRODUCT_NOTIFY = "product.notify";
    public static final String JAVA_VERSION = "product.java.version";

    private final String    code;
    private final String    name;
    private final Version   version;
    private final Product   product;

    /**
     * Splitting on every dash allows exactly one: 'ab-6.1.0' splits into 'ab' and '6.1.0', while
     * 'ab-' or 'ab-1-2' fails the check. The display name is looked up with the code as given,
     * before the constructor upper-cases it.
     */
    public static ProductInfo create(String productAndVersion) {
        var split = productAndVersion.split("-");
        Preconditions.checkArgument(split.length == 2,
            String.format("String '%s' does not match <code>-<version> pattern", productAndVersion));
        var code = split[0];
        return new ProductInfo(code, Product.fromCode(code).displayName(), Version.fromString(split[1]));
    }

    public static ProductInfo create(String code, String name, Version version) {
        return new ProductInfo(code, name, version);
    }

    /**
     * All five keys must be present; a missing key or a non-integer version part raises
     * IllegalArgumentException naming that key.
     */
    public static ProductInfo create(Properties props) {
        return new ProductInfo(
            required(props, PRODUCT_CODE),
            required(props, PRODUCT_NAME),
            version(props));
    }

    /**
     * Guava's checkNotNull throws NullPointerException for a null code, name or version before any
     * field is set.
     */
    private ProductInfo(String code, String name, Version version) {
        Preconditions.checkNotNull(code);
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(version);

        this.code       = code.toUpperCase(); // guard against different case
        this.name       = name;
        this.version    = version;
        // Resolved from the upper-cased code, so 'ab' and 'AB' give the same Product.
        this.product    = Product.fromCode(this.code);
    }

    private static Version version(Properties props) {
        var major = requiredInt(props, PRODUCT_MAJOR_VERSION);
        var minor = requiredInt(props, PRODUCT_MINOR_VERSION);
        var patch = requiredInt(props, PRODUCT_PATCH_VERSION);

        return new Version(major, minor, patch);
    }

    private static String required(Properties props, String propName) {
        var value = props.getProperty(propName);
        if (value == null) {
            throw new IllegalArgumentException(String.format("Required property '%s' is null in the 'product.properties'", propName));
        }
        return value;
    }

    /**
     * Integer.parseInt does not trim or accept decimals, so a value such as '7 ' or '7.0' is
     * rejected here.
     */
    private static int requiredInt(Properties props, String propName) {
        var value = required(props, propName);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException(String.format("'%s' value is not a valid integer in the 'product.properties'", propName));
        }
    }

    /**
     * @return product's registered code
     */
    @NotNull
    public String getCode() {
        return code;
    }

    /**
     * @return product's display name
     */
    @NotNull
    public String getName() {
        return name;
    }

    /**
     * @return product version
     */
    @NotNull
    public Version getVersion() {
        return version;
    }

    @NotNull
    public Product getProduct() {
        return product;
    }

    /**
     * Determines the release for particular product and version.
     *
     * @return {@link Release} based on product code and version
     * @throws IllegalArgumentException if product/version is not supported
     */
    @NotNull
    public Release getRelease() {
        // Majors 7 to 10 map to a release whatever the product, and any major of 50 or more is
        // HALITE. Lower majors are CARBON only for the listed product and major pairs: BC 3 is
        // CARBON, but BC 6 throws.
        switch (version.major()) {
            case 7:     return Release.DIAMOND;
            case 8:     return Release.EMERALD;
            case 9:     return Release.FERRITE;
            case 10:    return Release.GRANITE;
            default:
                if (version.major() >= 50)
                    return Release.HALITE;

                if ((product == Product.AB || product == Product.CC) && version.major() == 6)
                    return Release.CARBON;

                if (product == Product.BC && (version.major() == 2 || version.major() == 3))
                    return Release.CARBON;

                if ((product == Product.PC || product == Product.PX) && version.major() == 4)
                    return Release.CARBON;

                // Reached for majors 11 to 49 with any product, and for lower majors outside the
                // listed pairs, such as major 5.
                throw new IllegalArgumentException(String.format("Unsupported product '%s' version '%s'", product, version));
        }
    }

    /**
     * @return product code and version joined by a dash
     */
    public String codeAndVersion() {
        // Uses the upper-cased code, whereas toProperties writes it lower-case.
        return String.format("%s-%s", this.getCode(), this.getVersion());
    }

    /**
     * @return True if product represented by this product info object is older than provided {@link Version}
     */
    public boolean isOlderThan(Version version) {
        return this.version.isOlderThan(version);
    }

    /**
     * Converts {@link ProductInfo} into {@link Properties}
     *
     * @return product instance represented by {@link Properties}
     */
    public Properties toProperties() {
        var properties = new Properties();
        // Writes the Product's display name rather than the stored name field.
        properties.put(PRODUCT_NAME, getProduct().displayName());
        // Written lower-case; create(Properties) upper-cases it again when reading.
        properties.put(PRODUCT_CODE, getCode().toLowerCase());
        properties.put(PRODUCT_MAJOR_VERSION, String.valueOf(getVersion().major()));
        properties.put(PRODUCT_MINOR_VERSION, String.valueOf(getVersion().minor()));
        properties.put(PRODUCT_PATCH_VERSION, String.valueOf(getVersion().maintenance()));
        // Derived only from the lower-case code.
        properties.put(PRODUCT_NOTIFY, getCode().toLowerCase() + "-dev@products.example");
        properties.put(JAVA_VERSION, "1.8-amd64");

        return properties;
    }

    @Override
    public String toString() {
        // Shows the name and version but not the code.
        return name + " " + version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProductInfo)) {
            return false;
        }

        var that = (ProductInfo) o;
        return code.equals(that.code)
            && name.equals(that.name)
            && version.equals(that.version)
            && product.equals(that.product);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, keeping the two consistent.
        return Objects.hash(code, name, version, product);
    }
}
