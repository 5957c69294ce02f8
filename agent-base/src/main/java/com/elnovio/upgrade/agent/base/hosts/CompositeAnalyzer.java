/*
 * Sorts a flat list of analyzers by the interfaces they implement into four composites (Gosu, XML,
 * PCF and attribute expression); each composite forwards to every matching analyzer in list order,
 * so a host walks its content once. An analyzer implementing several interfaces joins several
 * composites. Both upgradeGosu overloads record edits from analyzers in a
 * TextTransformationBuilder over the original text, and then reduce those edits to the new text
 * using the span adjuster and the hints. Expression upgrades run the expression analyzers first
 * and then reuse the Gosu analyzers on the expression's parsed element.
 */
package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.upgrade.agent.base.analyzers.spi.ExpressionUpgradeAnalyzer;
import com.elnovio.upgrade.agent.base.analyzers.spi.GosuUpgradeAnalyzer;
import com.elnovio.upgrade.agent.base.analyzers.spi.PCFUpgradeAnalyzer;
import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.base.analyzers.spi.XMLUpgradeAnalyzer;
import com.elnovio.upgrade.agent.gosu.GosuUsesUpgrader;
import com.elnovio.upgrade.agent.gosu.NoopUsesUpgrader;
import com.elnovio.upgrade.agent.pcf.PCFUsesUpgrader;
import com.elnovio.upgrade.common.analyzers.spi.UpgradeAnalyzer;
import com.elnovio.upgrade.common.text.SpanAdjuster;
import com.elnovio.upgrade.common.text.TextTransformationBuilder;
import com.elnovio.upgrade.common.text.TransformationBuilder;
import com.elnovio.upgrade.common.text.Transformations;
import com.elnovio.upgrade.common.text.UpgradeHints;

import gw.lang.parser.IParsedElement;
import gw.lang.parser.statements.IClassStatement;
import gw.xml.parser2.PLXMLNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Upgrade analyzers are typically specific for a certain type of hosts, using separate
 * analyzers on the same file slows down upgrade process. This composite analyzer allows
 * to combine multiple analyzers into a single one.
 */
public final class CompositeAnalyzer {
  private final UpgradeHints _hints;
  private final GosuCompositeUpgradeAnalyzer _gosuAnalyzer;
  private final XMLUpgradeAnalyzer _xmlAnalyzer;
  private final PCFUpgradeAnalyzer _pcfAnalyzer;
  private final ExpressionCompositeUpgradeAnalyzer _attributeExpressionAnalyzer;

  /**
   * Creates analyzer out of supplied analyzers list.
   *
   * @param analyzers list of analyzers to combine
   * @param hints external hints
   */
  public CompositeAnalyzer(final List<UpgradeAnalyzer> analyzers, final UpgradeHints hints) {
    _hints = hints;
    // This Gosu list feeds both the Gosu composite and the expression composite.
    final List<GosuUpgradeAnalyzer> gosuAnalyzers = filter(analyzers, GosuUpgradeAnalyzer.class);
    _gosuAnalyzer = new GosuCompositeUpgradeAnalyzer(gosuAnalyzers);
    final List<XMLUpgradeAnalyzer> xmlAnalyzers = filter(analyzers, XMLUpgradeAnalyzer.class);
    _xmlAnalyzer = new XMLCompositeUpgradeAnalyzer(xmlAnalyzers);
    final List<PCFUpgradeAnalyzer> pcfAnalyzers = filter(analyzers, PCFUpgradeAnalyzer.class);
    _pcfAnalyzer = new PCFCompositeUpgradeAnalyzer(pcfAnalyzers);
    final List<ExpressionUpgradeAnalyzer> expressionAnalyzers = filter(analyzers, ExpressionUpgradeAnalyzer.class);
    _attributeExpressionAnalyzer = new ExpressionCompositeUpgradeAnalyzer(expressionAnalyzers, gosuAnalyzers);
  }

  public UpgradeHints getHints() {
    return _hints;
  }

  public boolean canUpgradeGosu() {
    // True when either list is non-empty; XML-only or PCF-only analyzers do not count.
    return !_gosuAnalyzer._analyzers.isEmpty() || !_attributeExpressionAnalyzer._expressionAnalyzers.isEmpty();
  }

  public String upgradeGosu(final GosuHost host, final String text, final SpanAdjuster adjuster, final boolean optimizeFqns, final IParsedElement... parsedElements) {
    final TextTransformationBuilder builder = new TextTransformationBuilder(text);
    // With optimizeFqns false no uses edits are made; otherwise the upgrader is chosen from the
    // host's file extension.
    final UsesUpgrader usesUpgrader = optimizeFqns ? createUsesUpgrader(host, parsedElements) : NoopUsesUpgrader.INSTANCE;

    // Every Gosu analyzer runs on every element, element by element.
    for (final IParsedElement parsedElement : parsedElements) {
      _gosuAnalyzer.upgrade(parsedElement, builder, usesUpgrader, host);
    }

    // Applied once, after every analyzer has run over every element.
    usesUpgrader.apply(builder);

    return Transformations.reduce(builder.build(), adjuster, _hints);
  }

  /**
   * Has no optimizeFqns flag; the expression composite builds its own uses upgrader.
   */
  public String upgradeGosu(final GosuHost host, final String text, final SpanAdjuster adjuster, final AttributeExpression parsedElement) {
    final TextTransformationBuilder builder = new TextTransformationBuilder(text);

    _attributeExpressionAnalyzer.upgrade(parsedElement, builder, host);

    return Transformations.reduce(builder.build(), adjuster, _hints);
  }

  /**
   * Chooses by extension. For Gosu sources it takes the first class statement found, scanning
   * elements in order. A Gosu host with no class statement falls through to the PCF check, and
   * then to the no-op upgrader.
   */
  private static UsesUpgrader createUsesUpgrader(final GosuHost host, final IParsedElement... parsedElements) {
    if (GosuHosts.hasFileExtension(host, GosuUsesUpgrader.SUPPORTED_FILE_EXTENSIONS)) {
      for (final IParsedElement parsedElement : parsedElements) {
        final List<IClassStatement> classStatements = new ArrayList<>();

        // Gathers every class statement contained in this element into the list.
        parsedElement.getContainedParsedElementsByType(IClassStatement.class, classStatements);

        if (!classStatements.isEmpty()) {
          return new GosuUsesUpgrader(classStatements.get(0));
        }
      }
    }
    if (GosuHosts.hasFileExtension(host, PCFUsesUpgrader.SUPPORTED_FILE_EXTENSIONS)) {
      return PCFUsesUpgrader.INSTANCE;
    }

    return NoopUsesUpgrader.INSTANCE;
  }

  /**
   * Never null: the constructor always builds the composite, though it may hold no analyzers.
   */
  public XMLUpgradeAnalyzer asXMLAnalyzer() {
    return _xmlAnalyzer;
  }

  /**
   * Never null for the same reason; callers get the composite even when it is empty.
   */
  public PCFUpgradeAnalyzer asPCFAnalyzer() {
    return _pcfAnalyzer;
  }

  /**
   * Keeps analyzers of the given interface in their original order, cast to it.
   */
  private <T extends UpgradeAnalyzer> List<T> filter(final List<UpgradeAnalyzer> analyzers, final Class<T> iface) {
    final List<T> list = new ArrayList<>();

    for (final UpgradeAnalyzer analyzer : analyzers) {
      if (iface.isInstance(analyzer)) {
        list.add(iface.cast(analyzer));
      }
    }

    return list;
  }

  /**
   * Forwards each call to every Gosu analyzer, in list order, sharing one builder and one uses
   * upgrader.
   */
  private final class GosuCompositeUpgradeAnalyzer implements GosuUpgradeAnalyzer {
    private final List<GosuUpgradeAnalyzer> _analyzers;

    public GosuCompositeUpgradeAnalyzer(final List<GosuUpgradeAnalyzer> analyzers) {
      _analyzers = analyzers;
    }

    @Override
    public void upgrade(final IParsedElement parsedElement, final TransformationBuilder builder, final UsesUpgrader usesUpgrader, final GosuHost host) {
      for (final GosuUpgradeAnalyzer gosuAnalyzer : _analyzers) {
        gosuAnalyzer.upgrade(parsedElement, builder, usesUpgrader, host);
      }
    }
  }

  /**
   * Forwards each node to every XML analyzer in list order.
   */
  private final class XMLCompositeUpgradeAnalyzer implements XMLUpgradeAnalyzer {
    private final List<XMLUpgradeAnalyzer> _analyzers;

    private XMLCompositeUpgradeAnalyzer(final List<XMLUpgradeAnalyzer> analyzers) {
      _analyzers = analyzers;
    }

    @Override
    public void upgrade(final PLXMLNode node, final GosuHost host) {
      for (final XMLUpgradeAnalyzer xmlAnalyzer : _analyzers) {
        xmlAnalyzer.upgrade(node, host);
      }
    }
  }

  /**
   * Forwards each config and node pair to every PCF analyzer in list order.
   */
  private final class PCFCompositeUpgradeAnalyzer implements PCFUpgradeAnalyzer {
    private final List<PCFUpgradeAnalyzer> _analyzers;

    public PCFCompositeUpgradeAnalyzer(final List<PCFUpgradeAnalyzer> analyzers) {
      _analyzers = analyzers;
    }

    @Override
    public void upgrade(final PCFElementConfig config, final PLXMLNode node) {
      for (final PCFUpgradeAnalyzer pcfAnalyzer : _analyzers) {
        pcfAnalyzer.upgrade(config, node);
      }
    }
  }

  private final class ExpressionCompositeUpgradeAnalyzer implements ExpressionUpgradeAnalyzer {
    private final List<ExpressionUpgradeAnalyzer> _expressionAnalyzers;
    private final List<GosuUpgradeAnalyzer> _gosuAnalyzers;

    public ExpressionCompositeUpgradeAnalyzer(final List<ExpressionUpgradeAnalyzer> expressionAnalyzers, final List<GosuUpgradeAnalyzer> gosuAnalyzers) {
      _expressionAnalyzers = expressionAnalyzers;
      _gosuAnalyzers = gosuAnalyzers;
    }

    @Override
    public void upgrade(final AttributeExpression expression, final TransformationBuilder builder, final GosuHost host) {
      // Expression analyzers record their edits before any Gosu analyzer runs, all into the same
      // builder.
      for (final ExpressionUpgradeAnalyzer analyzer : _expressionAnalyzers) {
        analyzer.upgrade(expression, builder, host);
      }

      // One uses upgrader is shared by all Gosu analyzer calls and applied once after them.
      final UsesUpgrader usesUpgrader = createUsesUpgrader(host, expression._parsedElement);

      for (final GosuUpgradeAnalyzer gosuAnalyzer : _gosuAnalyzers) {
        // Every Gosu analyzer receives the same parsed element taken from the expression.
        final IParsedElement parsedElement = expression._parsedElement;

        gosuAnalyzer.upgrade(parsedElement, builder, usesUpgrader, host);
      }

      usesUpgrader.apply(builder);
    }
  }
}
