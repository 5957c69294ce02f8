// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.system.dependency;

import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.workflow.engine.WorkflowEngine;

public class PLDependencies {
  private static Languages _locales;
  private static UserFinder _userFinder;
  private static ServiceTokenManager _serviceTokenManager;
  private static CommonDependencies _commonDependencies;
  private static DisplayNamesLoader _displayNamesLoader;
  private static PCFService _pcfService;
  private static PluginConfig _pluginConfig;
  private static WorkflowEngine _workflowEngine;
  public static Languages getLocales() { return _locales; }
  public static Languages getLanguages() { return _locales; }
  public static void setLocales(Languages locales) { _locales = locales; }
  public static UserFinder getUserFinder() { return _userFinder; }
  public static void setUserFinder(UserFinder userFinder) { _userFinder = userFinder; }
  public static ServiceTokenManager getServiceTokenManager() { return _serviceTokenManager; }
  public static void setServiceTokenManager(ServiceTokenManager manager) { _serviceTokenManager = manager; }
  public static CommonDependencies getCommonDependencies() { return _commonDependencies; }
  public static void setCommonDependencies(CommonDependencies commonDependencies) { _commonDependencies = commonDependencies; }
  public static DisplayNamesLoader getDisplayNamesLoader() { return _displayNamesLoader; }
  public static void setDisplayNamesLoader(DisplayNamesLoader loader) { _displayNamesLoader = loader; }
  public static PCFService getPCFService() { return _pcfService; }
  public static void setPCFService(PCFService pcfService) { _pcfService = pcfService; }
  public static PluginConfig getPluginConfig() { return _pluginConfig; }
  public static void setPluginConfig(PluginConfig pluginConfig) { _pluginConfig = pluginConfig; }
  public static WorkflowEngine getWorkflowEngine() { return _workflowEngine; }
  public static void setWorkflowEngine(WorkflowEngine workflowEngine) { _workflowEngine = workflowEngine; }
}
