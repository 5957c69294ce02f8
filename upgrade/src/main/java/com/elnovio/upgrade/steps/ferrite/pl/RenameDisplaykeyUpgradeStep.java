/*
 * Renames displaykeys across locale properties, Gosu and PCF files. The old-to-new name pairs come
 * from the old product's API diffs, and each pair becomes a regex replacement that matches only
 * whole key names. All replacements are combined into one text upgrader, which runs over the three
 * file sets in turn.
 */
package com.elnovio.upgrade.steps.ferrite.pl;

import com.elnovio.upgrade.apidiffs.model.ApiDiffs;
import com.elnovio.upgrade.apidiffs.model.ChangedDisplaykey;
import com.elnovio.upgrade.apidiffs.model.ChangedObject;
import com.elnovio.upgrade.apidiffs.utils.ApiDiffsParser;
import com.elnovio.upgrade.apidiffs.utils.ApiDiffsReader;
import com.elnovio.upgrade.products.versions.ProductInfo;
import com.elnovio.upgrade.steps.BaseUpgradeStep;
import com.elnovio.upgrade.steps.PredefinedUpgradeStepFileSet;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.steps.util.RegexTransformation;
import com.elnovio.upgrade.steps.util.RegexUpgrader;
import com.elnovio.upgrade.steps.util.TextUpgrader;
import com.elnovio.upgrade.steps.util.UpgradeStepHelper;

import io.vavr.Function3;

import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Replace displaykeys
 * <p>
 * The displaykey renames are read from the API diffs of the old product. All references of a renamed displaykey
 * are updated within:
 * <p>
 * 1. locale properties
 * 2. Gosu code
 * 3. PCF
 */

public class RenameDisplaykeyUpgradeStep extends BaseUpgradeStep {

    /**
     * Memoized on the old product, new product and logger, so repeated calls with equal arguments
     * on this step instance read and parse the diffs only once. A logger that is not equal to an
     * earlier one triggers a fresh read.
     */
    private final Function3<ProductInfo, ProductInfo, UpgradeStepLogger, Map<ChangedObject, ChangedObject>> getRenames = Function3.of(this::getRenamesMap).memoized();

    private final ApiDiffsParser parser = new ApiDiffsParser();
    private final ApiDiffsReader apiDiffsReader = new ApiDiffsReader();

    protected RenameDisplaykeyUpgradeStep(StepMetadata metadata) {
        super(metadata);
    }

    @Override public void execute(@NotNull UpgradeContext context, @NotNull UpgradeStepLogger logger, @NotNull UpgradeStepsConfig config) {
        // Each rename entry becomes one replace-all transformation, in the map's iteration order.
        RegexTransformation[] transformations = getRenames.apply(context.oldProduct(), context.newProduct(), logger)
                .entrySet().stream()
                .map(this::mapToRegexTransformationObject)
                .toArray(RegexTransformation[]::new);
        // With no displaykey renames, no file is visited.
        if (transformations.length != 0) {
            TextUpgrader upgrader = RegexUpgrader.regexUpgrader(transformations);
            // The same upgrader runs over locale properties, then Gosu, then PCF files.
            new UpgradeStepHelper(context.getModule(), logger, config)
                    .with(upgrader)
                    .upgrade(PredefinedUpgradeStepFileSet.LOCALE_PROPERTIES)
                    .upgrade(PredefinedUpgradeStepFileSet.GOSU)
                    .upgrade(PredefinedUpgradeStepFileSet.PCFS);
        }
    }

    private Map<ChangedObject, ChangedObject> getRenamesMap(ProductInfo oldProduct, ProductInfo newProduct, UpgradeStepLogger logger) {
        // Only the old product's diffs are read; ApiDiffs gets both products and picks out the
        // displaykey renames.
        String content = apiDiffsReader.read(oldProduct.getProduct());
        ApiDiffs apiDiffs = new ApiDiffs(parser.parseRenames(content), oldProduct, newProduct);
        Map<ChangedObject, ChangedObject> renames = apiDiffs.renamesOfType(ChangedDisplaykey.class);
        renames.forEach((key, value) ->
                logger.info("Going to replace each " + key.getName() + " occurrence with " + value.getName()));
        return renames;
    }

    /**
     * For a rename of Web.Foo to Web.Bar, "displaykey.Web.Foo" and a bare "Web.Foo" change, but
     * "Web.Foo.Baz", "Web.FooBar" and "X.Web.Foo" stay as they are. Pattern.quote makes the dots
     * in the old name match only literal dots.
     */
    private RegexTransformation mapToRegexTransformationObject(Map.Entry<ChangedObject, ChangedObject> changedObject) {
        // Only the whole old name, taken literally, is rewritten: it may follow "displaykey." but
        // no other key part, and no key part may follow it.
        return RegexTransformation.replaceAll("(?:(?<=displaykey\\.)|(?<![\\w.]))" + Pattern.quote(changedObject.getKey().getName())
                + "(?!\\.?\\w)", changedObject.getValue().getName());
    }
}
