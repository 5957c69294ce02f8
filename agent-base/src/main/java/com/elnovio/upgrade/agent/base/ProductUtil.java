package com.elnovio.upgrade.agent.base;

import com.elnovio.pl.system.server.Version;
import com.elnovio.upgrade.common.products.Product;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for determining the currently running product
 */
public class ProductUtil {

    /**
     * Exact, case-sensitive names; several names can share a product, e.g. "AddressBook",
     * "ContactCenter" and "ContactManager" all give Product.AB. The map is wrapped as unmodifiable
     * once it is filled.
     */
    private static final Map<String, Product> NAME_TO_PRODUCT_MAP;

    static {
        Map<String, Product> nameToProductMap = new HashMap<String, Product>();
        nameToProductMap.put("AddressBook", Product.AB);
        nameToProductMap.put("ContactCenter", Product.AB);
        nameToProductMap.put("ContactManager", Product.AB);
        nameToProductMap.put("BillingCenter", Product.BC);
        nameToProductMap.put("ClaimCenter", Product.CC);
        nameToProductMap.put("PolicyCenter", Product.PC);
        nameToProductMap.put("ExampleCenter", Product.PX);

        NAME_TO_PRODUCT_MAP = Collections.unmodifiableMap(nameToProductMap);
    }

    private ProductUtil() {
    }

    /**
     * Each failure is an IllegalStateException: Version.getAppName throwing (its exception kept as
     * the cause), returning null, or returning a name not in the map; e.g. "ClaimCenter" yields
     * Product.CC.
     */
    public static Product currentProduct() {
        final String productName;
        try {
            productName = Version.getAppName();
        } catch (final Exception ex) {
            throw new IllegalStateException("Failed to get product name of currently running server", ex);
        }

        if (productName == null) {
            throw new IllegalStateException("Failed to get product name of currently running server (null)");
        }

        final Product product = NAME_TO_PRODUCT_MAP.get(productName);
        if (product == null) {
            throw new IllegalStateException("Unrecognized product name for currently running server: " + productName);
        }

        return product;
    }
}
