/*
 * Java agent entry point for the Ferrite release. premain creates an instance and passes the agent
 * options and Instrumentation to the inherited premainInternal. The overrides hand the base class
 * a Ferrite bytecode patcher provider, Ferrite release traits and the FERRITE release. Plugin-tool
 * and service-token setup are left empty.
 */
package com.elnovio.upgrade.agent;

import com.elnovio.upgrade.agent.ferrite.FerriteReleaseTraits;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;
import com.elnovio.upgrade.bytecode.ClassesPatcherProvider;
import com.elnovio.upgrade.bytecode.FerriteCodePatcherProvider;
import com.elnovio.upgrade.common.products.Release;

import java.lang.instrument.Instrumentation;

public class UpgradeAgent extends AbstractUpgradeAgent
{
  public static void premain(String options, Instrumentation inst) throws Exception
  {
    new UpgradeAgent().premainInternal(options, inst);
  }

  @Override
  protected ClassesPatcherProvider createProvider()
  {
    return new FerriteCodePatcherProvider();
  }

  @Override
  protected void initPluginTools()
  {
  }

  @Override
  protected void setupServiceToken()
  {
  }

  @Override
  protected Release getRelease()
  {
    return Release.FERRITE;
  }

  @Override
  protected ReleaseTraits createTraits()
  {
    return new FerriteReleaseTraits();
  }
}
