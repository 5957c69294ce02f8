/*
 * Host for a PCF type whose attribute expressions take their parsed element directly from each
 * anonymous method.
 */
package com.elnovio.upgrade.agent.diamond.hosts;

import com.elnovio.pl.web.config.AnonymousMethod;
import com.elnovio.pl.web.config.IPCFType;
import com.elnovio.upgrade.agent.base.hosts.AbstractPCFGosuHost;
import com.elnovio.upgrade.agent.base.hosts.AttributeExpression;

import gw.lang.parser.IParsedElement;

public class PCFGosuHost
    extends AbstractPCFGosuHost {
  public PCFGosuHost(IPCFType type) {
    super(type);
  }

  @Override
  public AttributeExpression getExpression(final AnonymousMethod method) {
    // The anonymous subclass captures method, which is why the parameter is final.
    return new AttributeExpression(method) {
      @Override
      protected IParsedElement getParsedElement() {
        return method.getExpression();
      }
    };
  }
}
