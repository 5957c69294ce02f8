/*
 * Contract for collecting changes against a text and building a Transformation.
 */
package com.elnovio.upgrade.common.text;

public interface TransformationBuilder
{
  ChangeBuilder startChange();

  String getText();

  Transformation build();
}
