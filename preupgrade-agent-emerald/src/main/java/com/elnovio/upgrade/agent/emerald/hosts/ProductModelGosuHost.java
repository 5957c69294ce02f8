/*
 * Treats a product model object as an upgrade host by filling in the overridden hooks for field
 * lookup, child objects, XML node, file, name and validation. During upgrade it also handles two
 * extra scripts.
 */
package com.elnovio.upgrade.agent.emerald.hosts;

import com.elnovio.pc.api.productmodel.ClausePatternInternal;
import com.elnovio.pc.api.productmodel.ProductModelObjectBase;
import com.elnovio.upgrade.agent.base.hosts.AbstractProductModelGosuHost;

import gw.api.productmodel.ProductModelField;
import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.util.List;

public class ProductModelGosuHost extends AbstractProductModelGosuHost<ProductModelObjectBase> {
  public ProductModelGosuHost(ProductModelObjectBase object) {
    super(object);
  }

  @Override
  protected void upgrade(AbstractProductModelGosuHost<ProductModelObjectBase>.Helper helper) throws Exception {
    // Inherited script upgrades run first, and the extra scripts follow them.
    super.upgrade(helper);

    helper.upgradeEventScript("RICoverageGroupScript");

    if (helper.object() instanceof ClausePatternInternal) {
      // Only clause patterns carry an ExistenceScript, and it is upgraded with a freshly made
      // empty existence symbol set.
      helper.upgradeScript("ExistenceScript", ((ClausePatternInternal) helper.object()).makeEmptyExistenceSymbolSet());
    }
  }

  @Override
  protected String getFieldValue(ProductModelObjectBase object, String fieldName) {
    ProductModelField<?, ?> field = object.getField(fieldName);
    // A missing field gives null, and a present field's value is cast to String.
    return (field == null) ? null : (String) object.getFieldValue(field);
  }

  @SuppressWarnings({"unchecked"})
  @Override
  protected List<ProductModelObjectBase> getAllObjects(ProductModelObjectBase object) {
    return (List<ProductModelObjectBase>) object.getAllObjects();
  }

  @Override
  protected PLXMLNode getXMLNode(ProductModelObjectBase object) {
    return object.getProductModelNode().getXMLNode();
  }

  @Override
  public File getSourceFile() {
    return _pmRoot.getFile();
  }

  @Override
  public String getName() {
    // For a root whose class is named A and whose code is B, the name is productmodel.A.B.
    return "productmodel." + _pmRoot.getClass().getSimpleName() + '.' + _pmRoot.getCode();
  }

  @Override
  public String getValidationError() {
    return null;
  }
}
