/*
 * Wraps a PCF type as an upgrade host. For any anonymous method it supplies an AttributeExpression
 * whose parsed element is that method's own expression.
 */
package com.elnovio.upgrade.agent.emerald.hosts;

import com.elnovio.pl.web.config.AnonymousMethod;
import com.elnovio.pl.web.config.IPCFType;
import com.elnovio.upgrade.agent.base.hosts.AbstractPCFGosuHost;
import com.elnovio.upgrade.agent.base.hosts.AttributeExpression;

import gw.lang.parser.IParsedElement;

public class PCFGosuHost extends AbstractPCFGosuHost {
  public PCFGosuHost(IPCFType pcfType) {
    super(pcfType);
  }

  @Override
  public AttributeExpression getExpression(final AnonymousMethod method) {
    return new AttributeExpression(method) {
      @Override
      protected IParsedElement getParsedElement() {

        // Read from the method on every call rather than captured when the expression is built.
        return method.getExpression();
      }
    };
  }
}
