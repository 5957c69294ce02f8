package com.elnovio.upgrade.products.versions;

import com.elnovio.upgrade.common.products.Product;
import com.elnovio.upgrade.common.products.Release;
import com.elnovio.upgrade.common.version.Version;
import com.elnovio.upgrade.products.modules.CarbonModuleGraph;
import com.elnovio.upgrade.products.modules.DiamondModuleGraph;
import com.elnovio.upgrade.products.modules.ModuleGraph;
import com.elnovio.upgrade.products.modules.PartialUpgradeModuleGraph;
import com.elnovio.upgrade.products.modules.PostDiamondModuleGraph;

import io.vavr.CheckedFunction0;
import io.vavr.Lazy;
import io.vavr.collection.Seq;
import io.vavr.collection.Vector;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * This class represents product installation and provides access to main installation properties:
 *
 * <ul>
 *     <li>installation type, base or full</li>
 *     <li>product and version information</li>
 *     <li>set of {@link Module}s</li>
 * </ul>
 */
public final class Installation implements AutoCloseable {
    @NotNull
    private final Path root;
    @NotNull
    private final ModuleGraph moduleGraph;
    @NotNull
    private final ProductInfo productInfo;

    /**
     * Creates full installation instance with lazily loaded {@link ModuleGraph}
     *
     * @param root        root of the directory where installed product resides
     * @param productInfo product information
     * @return instance of product installation
     */
    public static Installation completeInstallation(@NotNull Path root, @NotNull ProductInfo productInfo) {
        return new Installation(root, productInfo);
    }

    /**
     * Creates "base" installation instance with partial version of {@link ModuleGraph}
     *
     * @param root        root of the directory where installed product resides
     * @param productInfo product information
     * @return instance of product installation
     */
    public static Installation partialInstallation(@NotNull Path root, @NotNull ProductInfo productInfo) {
        // The partial graph is used for every release; the product info plays no part in choosing
        // it.
        return new Installation(root, productInfo, () -> PartialUpgradeModuleGraph.partialUpgradeModuleGraph(root));
    }

    private Installation(@NotNull Path root, @NotNull ProductInfo productInfo) {
        // The release is only checked when the graph is first used, so an unsupported version
        // surfaces then as IllegalArgumentException, not at construction.
        this(root, productInfo, () -> createModuleGraph(root, productInfo.getRelease()));
    }

    /**
     * The builder runs at most once, on first use of the graph, which makes it possible to plug in
     * any graph source.
     */
    Installation(@NotNull Path root,
                 @NotNull ProductInfo productInfo,
                 @NotNull CheckedFunction0<ModuleGraph> moduleGraph) {
        this.root = root;
        this.productInfo = productInfo;
        // Lazy.val returns a ModuleGraph proxy that builds the real graph on its first method
        // call. Checked exceptions from the builder, such as IOException, are rethrown unchecked
        // from whichever accessor triggers the build.
        this.moduleGraph = Lazy.val(moduleGraph.unchecked(), ModuleGraph.class);
    }

    /**
     * Creates module graph based on product release.
     *
     * @param root    installation root
     * @param release installation release
     * @return instance of {@link ModuleGraph}
     */
    private static ModuleGraph createModuleGraph(Path root, @NotNull Release release) throws IOException {
        // Only CARBON and DIAMOND have dedicated graphs; every other release value, EMERALD
        // through HALITE included, falls through to the post-Diamond graph.
        switch (release) {
            case CARBON:
                return CarbonModuleGraph.carbonModuleGraph(root);
            case DIAMOND:
                return DiamondModuleGraph.diamondModuleGraph(root);
            default:
                return PostDiamondModuleGraph.postDiamondModuleGraph(root);
        }
    }

    @Override
    public void close() {
        // Closing forces the lazy graph to be built if nothing has used it yet, since the modules
        // must exist before they can be closed.
        moduleGraph.getModules().forEach(Module::close);
    }

    /**
     * @return root of the directory where product is installed
     */
    @NotNull
    public Path getRoot() {
        return root;
    }

    /**
     * @return product information
     */
    @NotNull
    public ProductInfo getProductInfo() {
        return productInfo;
    }

    @Override
    public String toString() {
        return productInfo + " at " + root;
    }

    /**
     * Returns all configuration modules for the installation.
     *
     * @return list of configuration modules
     */
    @NotNull
    public List<Module> configurationModules() {
        return moduleGraph.configurationModules();
    }

    /**
     * Returns set of base modules for an installation.
     *
     * @return set of base modules
     */
    @NotNull
    public List<Module> baseModules() {
        return moduleGraph.baseModules();
    }

    /**
     * Returns a set of {@link Module}s available for installation.
     *
     * @return set of available modules
     */
    public Seq<Module> modules() {
        // Builds a new Vector on each call, so the result does not reflect later changes to the
        // graph's module list.
        return Vector.ofAll(moduleGraph.getModules());
    }

    /**
     * Tells whether module graph has 'flat' or nested structure. For details see {@linkplain ModuleGraph#isConfigurationFlat}.
     *
     * @return is module graph 'flat'
     */
    public boolean isFlat() {
        return moduleGraph.isConfigurationFlat();
    }

    /**
     * @return version of the installation, short alias for <code>{@linkplain #getProductInfo()}.{@linkplain ProductInfo#getVersion()}</code>.
     */
    @NotNull
    public Version version() {
        return productInfo.getVersion();
    }

    /**
     * @return product of the installation, short alias for <code>{@linkplain #getProductInfo()}.{@linkplain ProductInfo#getProduct()}</code>.
     */
    @NotNull
    public Product product() {
        return productInfo.getProduct();
    }
}
