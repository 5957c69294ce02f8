package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.pl.system.dependency.PLDependencies;

/**
 * Абстрактный класс host источника для конфигурации PCF.
 */
public abstract class AbstractPCFGosuSource implements GosuHostsSource {

  @Override
  public void refresh() {
    // Discards the node map held by the PCF service on every refresh.
    PLDependencies.getPCFService().clearNodeMap();
  }

}
