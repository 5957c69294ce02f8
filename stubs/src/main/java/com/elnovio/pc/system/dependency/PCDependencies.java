// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pc.system.dependency;

public class PCDependencies {
  private static Object _productModel;
  private static ProductModelDisplayKeys _productModelDisplayKeys;
  public static Object getProductModel() { return _productModel; }
  public static void setProductModel(Object productModel) { _productModel = productModel; }
  public static ProductModelDisplayKeys getProductModelDisplayKeys() { return _productModelDisplayKeys; }
  public static void setProductModelDisplayKeys(ProductModelDisplayKeys keys) { _productModelDisplayKeys = keys; }
}
