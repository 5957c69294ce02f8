/*
 * Checks two XML-related Carbon steps. One runs an XmlStepRun over a GX model, given with its
 * source kind and a path under config/gx, and expects includes to gain an xmlType that names their
 * schema type. The other registers a schema type loader in the global TypeSystem for the length of
 * the test, runs a Gosu step over two uses statements, and expects only the package backed by a
 * schema to be lowered. The loader is removed in a finally block, so no later test sees it.
 */
package com.elnovio.upgrade.agent.carbon;

import com.elnovio.upgrade.agent.steps.Nodes;
import com.elnovio.upgrade.agent.steps.StepRun;
import com.elnovio.upgrade.agent.steps.XmlStepRun;
import com.elnovio.upgrade.common.products.Release;
import com.elnovio.upgrade.common.protocol.GosuSourceKind;
import com.elnovio.upgrade.common.protocol.PreupgradeSteps;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.module.IModule;
import gw.xml.xsd.typeloader.XSDTypeLoaderBase;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.Collections;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** XML-based steps run by the agent's UpgradeRunner with the Carbon analyzers, over a GX model and a Gosu program. */
class XmlStepsTest {
  @TempDir
  File dir;

  @Test
  void gxModelXmlTypeAttributeNamesTheSchemaTypeOfEachInclude() throws Exception {
    String model = "<?xml version=\"1.0\"?>\n"
        + "<gx:model\n"
        + "  xmlns:gx=\"http://elnovio.com/gx\"\n"
        + "  type=\"entity.Claim\">\n"
        + "  <gx:include\n"
        + "    path=\"LossDate\"\n"
        + "    type=\"java.util.Date\"/>\n"
        + "  <gx:include\n"
        + "    path=\"Notes\"\n"
        + "    type=\"byte[]\"/>\n"
        + "</gx:model>\n";
    // A fresh runner is built for this test. Only the java.util.Date include gains
    // xmlType="xs:dateTime", written on its own line with the four-space attribute indent; the
    // root gains xmlns:xs on a new line after its type attribute.
    String result = new XmlStepRun(Release.CARBON, CarbonReleaseTraits::new)
        .run(dir, PreupgradeSteps.GxModelXmlTypeAttribute, GosuSourceKind.GX, "config/gx/acme/ClaimModel.gx", model);
    // the schema namespace is declared on the root; byte[] gets no xmlType
    assertEquals(model.replace("type=\"entity.Claim\">", "type=\"entity.Claim\"\n  xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">")
        .replace("type=\"java.util.Date\"/>", "type=\"java.util.Date\"\n    xmlType=\"xs:dateTime\"/>"), result);
  }

  @Test
  void xmlPackageCaseSensitivityLowersPackagesLoadedFromSchemas() throws Exception {
    // the installation's schema config/xsd/acme/Schemas/claim.xsd gives the package acme.Schemas.claim
    XSDTypeLoaderBase schemas = new XSDTypeLoaderBase() {
      // getSchema answers only for the namespace acme.Schemas.claim, so no schema stands behind
      // acme.Util; the other members return nothing at all.
      public Object getSchema(String namespace) { return namespace.equals("acme.Schemas.claim") ? namespace : null; }
      public IType getType(String name) { return null; }
      public Set<? extends CharSequence> getAllTypeNames() { return Collections.emptySet(); }
      public IModule getModule() { return null; }
    };
    // The loader goes onto the global TypeSystem, so it has to come off in the finally block, or
    // later tests would still find this schema.
    TypeSystem.pushTypeLoader(schemas);
    try {
      String source = "uses acme.Schemas.claim.ClaimDoc\nuses acme.Util.Helper\n";
      String result = new StepRun(Release.CARBON, CarbonReleaseTraits::new)
          .run(dir, PreupgradeSteps.XmlPackageCaseSensitivity, source, text -> {
            Nodes n = new Nodes(text);
            Nodes.Block program = n.block();
            program.addChild(n.at(new Nodes.Uses("acme.Schemas.claim.ClaimDoc"), "uses acme.Schemas.claim.ClaimDoc"));
            program.addChild(n.at(new Nodes.Uses("acme.Util.Helper"), "uses acme.Util.Helper"));
            return program;
          });
      // Only the package segment Schemas is lowered. The type name ClaimDoc and the whole
      // acme.Util.Helper line keep their case.
      assertEquals("uses acme.schemas.claim.ClaimDoc\nuses acme.Util.Helper\n", result);
    } finally {
      TypeSystem.removeTypeLoader(schemas);
    }
  }
}
