/*
 * Host for a product model object that supplies field values, all contained objects and the XML
 * node to the base class. It also extends the upgrade with extra scripts. The name is built from
 * the root object's class and code.
 */
package com.elnovio.upgrade.agent.diamond.hosts;

import com.elnovio.pc.domain.productmodel.type.skeleton.ProductModelField;
import com.elnovio.upgrade.agent.base.hosts.AbstractProductModelGosuHost;

import gw.api.productmodel.ClausePattern;
import gw.api.productmodel.ProductModelObjectBase;
import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.util.List;

public class ProductModelGosuHost
    extends AbstractProductModelGosuHost<ProductModelObjectBase> {
  public ProductModelGosuHost(ProductModelObjectBase pmObject) {
    super(pmObject);
  }

  @Override
  protected String getFieldValue(ProductModelObjectBase pmObject, String fieldName) {
    ProductModelField<?, ?> field = pmObject.getField(fieldName);
    // Returns null when the field does not exist. Otherwise the value is cast to String, which
    // throws if it is any other type.
    return field != null
           ? (String)pmObject.getFieldValue(field)
           : null;
  }

  @Override
  protected List<ProductModelObjectBase> getAllObjects(ProductModelObjectBase pmObject) {
    return pmObject.getAllObjects();
  }

  @Override
  protected PLXMLNode getXMLNode(ProductModelObjectBase pmObject) {
    return pmObject.getProductModelNode().getXMLNode();
  }

  @Override
  protected void upgrade(Helper helper)
      throws Exception {
    super.upgrade(helper);
    // After the base upgrade, the RICoverageGroupScript event script is upgraded. Clause patterns
    // additionally get their ExistenceScript upgraded against an empty existence symbol set.
    helper.upgradeEventScript("RICoverageGroupScript");
    if (helper.object() instanceof ClausePattern) {
      helper.upgradeScript("ExistenceScript", ((ClausePattern)helper.object()).makeEmptyExistenceSymbolSet());
    }
  }

  @Override
  public File getSourceFile() {
    return _pmRoot.getFile();
  }

  @Override
  public String getName() {
    // Example: a root of class Foo with code Bar is named "productmodel.Foo.Bar".
    return "productmodel." + _pmRoot.getClass().getSimpleName() + '.' + _pmRoot.getCode();
  }

  @Override
  public String getValidationError() {
    // Never reports a validation error.
    return null;
  }
}
