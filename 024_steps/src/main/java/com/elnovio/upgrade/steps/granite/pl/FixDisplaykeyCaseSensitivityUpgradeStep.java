package com.elnovio.upgrade.steps.granite.pl;

import com.google.common.collect.Maps;
import com.elnovio.upgrade.steps.BaseUpgradeStep;
import com.elnovio.upgrade.steps.PredefinedUpgradeStepFileSet;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.steps.util.RegexTransformation;
import com.elnovio.upgrade.steps.util.UpgradeStepHelper;
import com.elnovio.upgrade.util.UpgradeCoreFileUtil;

import io.vavr.collection.Seq;
import io.vavr.collection.Stream;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class FixDisplaykeyCaseSensitivityUpgradeStep extends BaseUpgradeStep {

  private static final String LOCALE_PATH = "config/locale/";
  /**
   * The key is matched up to the next quote; &quot; covers quotes escaped inside PCF XML
   * attributes.
   */
  private static final String DISPLAYKEY_PATTERN = "DisplayKey.get\\((\"|'|&quot;)(.*?)(\"|'|&quot;)";
  private static final String DISPLAYKEY_GET = "DisplayKey.get(";
  private static final Pattern PATTERN = Pattern.compile(DISPLAYKEY_PATTERN);

  protected FixDisplaykeyCaseSensitivityUpgradeStep(StepMetadata stepMetadata) {
    super(stepMetadata);
  }

  @Override
  public void execute(@NotNull UpgradeContext context, @NotNull UpgradeStepLogger logger, @NotNull UpgradeStepsConfig config) {
    var module = context.getModule();
    var displaykeyProperties = displaykeyProperties(module.resolve(LOCALE_PATH));
    new UpgradeStepHelper(module, logger, config)
        .with(t -> replace(t, displaykeyProperties))
        .upgrade(PredefinedUpgradeStepFileSet.GOSU)
        .upgrade(PredefinedUpgradeStepFileSet.PCFS);
  }

  private String replace(String text, Map<String, String> displaykeyProperties) {
    // A cheap literal check skips the regex work for text with no DisplayKey.get( call.
    return text.contains(DISPLAYKEY_GET) ? replaceDisplaykeys(text, displaykeyProperties) : text;
  }

  private String replaceDisplaykeys(String text, Map<String, String> displaykeyProperties) {
    return regexTransformations(text, displaykeyProperties)
        .foldLeft(text, (s, transformation) -> transformation.apply(s));
  }

  @SuppressWarnings("UnstableApiUsage")
  private Seq<RegexTransformation> regexTransformations(String text, Map<String, String> displaykeyProperties) {
    // Both maps are keyed by lowercase key, so entriesDiffering gives keys used with different
    // casing. Each code spelling (right) is replaced by the properties spelling (left), e.g. code
    // "web.title" with property "Web.Title" gives replaceAll("web.title", "Web.Title"). Keys found
    // on only one side are left alone.
    return Stream.ofAll(Maps.difference(displaykeyProperties, displaykeysFromContent(text))
        .entriesDiffering()
        .values()
        .stream()
        .map(v -> RegexTransformation.replaceAll(v.rightValue(), v.leftValue()))
        .collect(Collectors.toList()));
  }

  private Map<String, String> displaykeysFromContent(String text) {
    Matcher matcher = PATTERN.matcher(text);
    Map<String, String> result = new HashMap<>();
    while (matcher.find()) {
      String displaykey = matcher.group(2);
      // If one text spells the same key several ways, only the last spelling is kept.
      result.put(displaykey.toLowerCase(), displaykey);
    }
    return result;
  }

  /**
   * Maps each lowercase key to its spelling across display*.properties files under the locale
   * folder; toMap throws IllegalStateException when two keys differ only by case.
   */
  private Map<String, String> displaykeyProperties(@NotNull Path locale) {
    return UpgradeCoreFileUtil.walk(locale, this::isDisplayFile)
        .map(f -> UpgradeCoreFileUtil.readProperties(f).get())
        .flatMap(Hashtable::keySet)
        .distinct()
        .map(String.class::cast)
        .collect(Collectors.toMap(String::toLowerCase, Function.identity()));
  }

  private boolean isDisplayFile(Path p) {
    String name = p.getFileName().toString();
    return name.startsWith("display") && name.endsWith(".properties");
  }

}
