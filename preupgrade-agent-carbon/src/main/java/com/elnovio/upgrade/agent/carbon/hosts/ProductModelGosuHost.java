/*
 * Gosu host over one product model root object. Field values are read through the object's field
 * lookup, while nested objects and XML nodes come from the object's own accessors. The root
 * supplies the source file and a name built from its runtime class and code.
 */
package com.elnovio.upgrade.agent.carbon.hosts;

import com.elnovio.pc.domain.productmodel.type.skeleton.ProductModelField;
import com.elnovio.upgrade.agent.base.hosts.AbstractProductModelGosuHost;

import gw.api.productmodel.ProductModelObjectBase;
import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.util.List;

public class ProductModelGosuHost extends AbstractProductModelGosuHost<ProductModelObjectBase> {
  public ProductModelGosuHost(ProductModelObjectBase pmObject) {
    super(pmObject);
  }

  @Override
  protected String getFieldValue(ProductModelObjectBase pmObject, String fieldName) {
    ProductModelField<?, ?> field = pmObject.getField(fieldName);
    // An unknown field name gives null. A known field's value is cast to String, so a non-string
    // value throws ClassCastException.
    return field != null ? (String) pmObject.getFieldValue(field) : null;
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
  public File getSourceFile() {
    return _pmRoot.getFile();
  }

  @Override
  public String getName() {
    // Uses the root's runtime class name and code, e.g. a root of class Product with code "PA"
    // gives "productmodel.Product.PA".
    return "productmodel." + ((ProductModelObjectBase) _pmRoot).getClass().getSimpleName() + '.' + _pmRoot.getCode();
  }

  @Override
  public String getValidationError() {
    // Product model hosts never report a validation error.
    return null;
  }
}
