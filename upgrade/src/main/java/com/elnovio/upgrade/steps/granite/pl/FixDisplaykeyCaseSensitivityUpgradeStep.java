/*
 * Corrects the letter case of keys in DisplayKey.get calls in Gosu and PCF files to match the keys
 * defined in the module's display properties. execute builds a map from each lowercase property
 * key to its defined spelling once, from every display*.properties file under config/locale. It
 * then runs the same text replacement over both file sets.
 */
package com.elnovio.upgrade.steps.granite.pl;

import com.elnovio.upgrade.steps.BaseUpgradeStep;
import com.elnovio.upgrade.steps.PredefinedUpgradeStepFileSet;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.steps.util.UpgradeStepHelper;
import com.elnovio.upgrade.util.UpgradeCoreFileUtil;

import java.nio.file.Path;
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
    // Built before the helper runs, so each file is rewritten against the same map.
    var displaykeyProperties = displaykeyProperties(module.resolve(LOCALE_PATH));
    new UpgradeStepHelper(module, logger, config)
        .with(t -> replace(t, displaykeyProperties))
        .upgrade(PredefinedUpgradeStepFileSet.GOSU)
        .upgrade(PredefinedUpgradeStepFileSet.PCFS);
  }

  private String replace(String text, Map<String, String> displaykeyProperties) {
    // Texts without the literal call are returned unchanged, without running the pattern.
    return text.contains(DISPLAYKEY_GET) ? replaceDisplaykeys(text, displaykeyProperties) : text;
  }

  private String replaceDisplaykeys(String text, Map<String, String> displaykeyProperties) {
    // Each call's key takes the properties spelling of the same lowercase key, e.g. code
    // "web.title" with property "Web.Title"; keys not in the properties are left alone.
    return PATTERN.matcher(text).replaceAll(m -> Matcher.quoteReplacement(text.substring(m.start(), m.start(2))
        + displaykeyProperties.getOrDefault(m.group(2).toLowerCase(), m.group(2)) + m.group(3)));
  }

  /**
   * Identical keys across locale files collapse through distinct. Two spellings of one key that
   * differ only in case map to the same lowercase key, and that makes Collectors.toMap throw
   * IllegalStateException.
   */
  private Map<String, String> displaykeyProperties(@NotNull Path locale) {
    return UpgradeCoreFileUtil.walk(locale, this::isDisplayFile)
        .map(f -> UpgradeCoreFileUtil.readProperties(f).get())
        .flatMap(Hashtable::keySet)
        .distinct()
        .map(String.class::cast)
        .collect(Collectors.toMap(String::toLowerCase, Function.identity()));
  }

  /**
   * Matches names such as display.properties and display_fr.properties.
   */
  private boolean isDisplayFile(Path p) {
    String name = p.getFileName().toString();
    return name.startsWith("display") && name.endsWith(".properties");
  }

}
