/*
 * Adapts a product model object to the shared product model host base, supplying field reads,
 * object listing and XML node access, and adding upgrades of two PC-specific scripts after the
 * base upgrade runs. The host is named and located by its root object.
 */
package com.elnovio.upgrade.agent.ferrite.hosts;

import com.elnovio.pc.api.productmodel.ClausePatternInternal;
import com.elnovio.pc.api.productmodel.ProductModelObjectBase;
import com.elnovio.upgrade.agent.base.hosts.AbstractProductModelGosuHost;

import gw.api.productmodel.ProductModelField;
import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.util.List;

public class ProductModelGosuHost extends AbstractProductModelGosuHost<ProductModelObjectBase> {
  public ProductModelGosuHost(ProductModelObjectBase pmObject) {
    super(pmObject);
  }

  protected void upgrade(AbstractProductModelGosuHost<ProductModelObjectBase>.Helper h) throws Exception {
    // Base upgrades run first; ExistenceScript is upgraded only when the object is a clause
    // pattern, checked against an empty existence symbol set that pattern creates.
    super.upgrade(h);
    // upgrades for various PC-specific properties
    h.upgradeEventScript("RICoverageGroupScript");
    if (h.object() instanceof ClausePatternInternal) {
      h.upgradeScript("ExistenceScript", ((ClausePatternInternal) h.object()).makeEmptyExistenceSymbolSet());
    }
  }

  protected String getFieldValue(ProductModelObjectBase pmObject, String code) {
    ProductModelField<?, ?> field = pmObject.getField(code);
    // A missing field gives null rather than an error; a present field's value must be a String or
    // the cast fails.
    return field != null ? (String) pmObject.getFieldValue(field) : null;
  }

  protected List<ProductModelObjectBase> getAllObjects(ProductModelObjectBase pmObject) {
    List<?> list = pmObject.getAllObjects();
    // The unchecked cast only relabels the list type; elements are not checked here, so a wrong
    // element type surfaces only when it is read.
    @SuppressWarnings("unchecked")
    List<ProductModelObjectBase> objects = (List<ProductModelObjectBase>) list;
    return objects;
  }

  protected PLXMLNode getXMLNode(ProductModelObjectBase pmObject) {
    return pmObject.getProductModelNode().getXMLNode();
  }

  public File getSourceFile() {
    return _pmRoot.getFile();
  }

  public String getName() {
    // A root whose runtime class is named CoveragePatternImpl with code ABC gives
    // "productmodel.CoveragePatternImpl.ABC".
    return "productmodel." + _pmRoot.getClass().getSimpleName() + '.' + _pmRoot.getCode();
  }

  public String getValidationError() {
    return null;
  }

}
