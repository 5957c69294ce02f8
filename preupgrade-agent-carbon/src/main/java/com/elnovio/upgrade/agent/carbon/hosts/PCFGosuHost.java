/*
 * Gosu host for one PCF type. It adapts the base PCF host to this platform's config classes. Sum
 * value widgets are unwrapped to their inner value widget config by reflection. Location attribute
 * expressions are unwrapped from their program wrapper before the base upgrade runs. Anonymous
 * methods expose their program as the parsed element.
 */
package com.elnovio.upgrade.agent.carbon.hosts;

import com.elnovio.pl.web.config.AnonymousMethod;
import com.elnovio.pl.web.config.IPCFType;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.listview.cell.SumValueWidgetConfig;
import com.elnovio.pl.web.value.ValueWidgetConfig;
import com.elnovio.upgrade.agent.base.hosts.AbstractPCFGosuHost;
import com.elnovio.upgrade.agent.base.hosts.AttributeExpression;
import com.elnovio.upgrade.agent.base.hosts.CompositeAnalyzer;
import com.elnovio.upgrade.common.reflect.Reflection;

import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.IProgram;

public class PCFGosuHost extends AbstractPCFGosuHost {

  public PCFGosuHost(IPCFType type) {
    super(type);
  }

  @Override
  protected PCFElementConfig realConfig(SumValueWidgetConfig config) {
    // The real config is held in the private field _valueWidgetConfig, which is read reflectively
    // and cast to PCFElementConfig.
    return (PCFElementConfig) Reflection.readField(config, "_valueWidgetConfig", ValueWidgetConfig.class);
  }

  @Override
  protected String upgradeLocationAttribute(CompositeAnalyzer analyzer, IParsedElement expr, String value) {
    return super.upgradeLocationAttribute(analyzer, unwrapProgram(expr), value);
  }

  private IParsedElement unwrapProgram(IParsedElement expr) {
    // A program is replaced by its main statement so the base class sees the statement itself;
    // other elements pass through unchanged.
    return (expr instanceof IProgram) ? ((IProgram) expr).getMainStatement() : expr;
  }

  @Override
  protected AttributeExpression getExpression(final AnonymousMethod method) {
    return new AttributeExpression(method) {
      @Override
      protected IParsedElement getParsedElement() {
        // The program is fetched from the method each time the element is requested.
        return method.getProgram();
      }
    };
  }
}
