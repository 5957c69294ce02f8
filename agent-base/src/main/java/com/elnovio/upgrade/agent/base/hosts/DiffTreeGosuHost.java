/*
 * Upgrades Gosu expressions embedded in diff-tree XML. A reflective node factory maps element
 * names to classes in DiffTreeElement's package with the suffix "Element", so each parsed node is
 * a typed element exposing its label, value and parent-path expressions. A recursive walk hands
 * each expression to GosuExpressionsUpgradeHelper, along with the attribute it came from and the
 * symbol table it was compiled with, and the edited tree is then written back. getValidationError
 * parses the file from disk again and reports schema problems as text.
 */
package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.SymbolSet;
import com.elnovio.upgrade.agent.xml.XmlUtil;
import com.elnovio.upgrade.common.reflect.Reflection;

import gw.api.diff.expression.EntityLabelExpression;
import gw.api.diff.expression.ParentExpression;
import gw.api.diff.expression.PropertyLabelExpression;
import gw.api.diff.expression.PropertyValueExpression;
import gw.api.diff.expression.SectionLabelExpression;
import gw.api.diff.schema.AbstractEntityElement;
import gw.api.diff.schema.AbstractSectionElement;
import gw.api.diff.schema.DiffTreeElement;
import gw.api.diff.schema.EntityElement;
import gw.api.diff.schema.PropertiesElement;
import gw.api.diff.schema.PropertyDisplayElement;
import gw.lang.parser.ISymbolTable;
import gw.xml.ReflectiveXMLNodeFactory;
import gw.xml.XMLNodeFactory;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;
import gw.xml.parser2.SchemaValidationResults;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Collections;
import java.util.List;

public class DiffTreeGosuHost implements GosuHost
{
  /**
   * Built once per class and shared; used for section labels, whose expressions are not given
   * their own table here.
   */
  protected static final ISymbolTable EMPTY_SYMBOL_TABLE;

  static
  {
    EMPTY_SYMBOL_TABLE = new SymbolSet().getSymbolTable();
  }

  protected final File _diffFile;

  public DiffTreeGosuHost(final File diffFile)
  {
    _diffFile = diffFile;
  }

  @Override
  public final byte[] upgrade(final CompositeAnalyzer analyzer, final byte[] content)
      throws Exception
  {
    // Parses the given bytes, not the file on disk; the file name is passed along to the parser.
    final DiffTreeElement diffTree = (DiffTreeElement) createParser().parseInputStream(new ByteArrayInputStream(content), _diffFile.getName());

    if (analyzer.canUpgradeGosu()) {
      upgrade(diffTree, new GosuExpressionsUpgradeHelper(analyzer));
    }

    return XmlUtil.write(diffTree, content, this);
  }

  /**
   * Checks are independent rather than else-if, so a node matching several types has each of its
   * attributes handled. Children are visited after their parent, depth first.
   */
  protected void upgrade(final PLXMLNode node, final GosuExpressionsUpgradeHelper helper) throws Exception
  {
    for (final PLXMLNode n : node.getChildren())
    {
      if (n instanceof AbstractSectionElement)
      {
        final SectionLabelExpression labelExpr = ((AbstractSectionElement) n).getLabel();

        // Section labels always use the shared empty table.
        helper.upgrade(this, n, "label", EMPTY_SYMBOL_TABLE, labelExpr);
      }
      if (n instanceof AbstractEntityElement)
      {
        final EntityLabelExpression labelExpr = ((AbstractEntityElement) n).getLabel();

        helper.upgrade(this, n, "label", extractSymbolTable(labelExpr), labelExpr);
      }
      if (n instanceof EntityElement)
      {
        final ParentExpression parentExpr = ((EntityElement) n).getParentPath();

        helper.upgrade(this, n, "parentpath", extractSymbolTable(parentExpr), parentExpr);
      }
      if (n instanceof PropertyDisplayElement)
      {
        final PropertyLabelExpression labelExpr = ((PropertyDisplayElement) n).getLabel();

        helper.upgrade(this, n, "label", extractSymbolTable(labelExpr), labelExpr);

        final PropertyValueExpression valueExpr = ((PropertyDisplayElement) n).getValue();

        // A property display element yields two expressions, label and value, each with its own
        // table.
        helper.upgrade(this, n, "value", extractSymbolTable(valueExpr), valueExpr);
      }
      if (n instanceof PropertiesElement)
      {
        final ParentExpression parentExpr = ((PropertiesElement) n).getParentPath();

        helper.upgrade(this, n, "parentpath", extractSymbolTable(parentExpr), parentExpr);
      }

      // Recurses into every child whether or not the node matched any type.
      upgrade(n, helper);
    }
  }

  private ISymbolTable extractSymbolTable(final GosuExpression expr)
  {
    // Reads the expression's private field by reflection; a null expression yields a null table.
    return expr == null ? null : Reflection.readField(expr, "_defaultSymbolTable", ISymbolTable.class);
  }

  private static PLXMLParser<DiffTreeElement> createParser()
  {
    final String packageName = DiffTreeElement.class.getPackage().getName();
    final ReflectiveXMLNodeFactory nodeFactory = new ReflectiveXMLNodeFactory(new String[]{packageName});

    // With this suffix, an element name is turned into a class name ending in "Element" inside
    // that package.
    nodeFactory.setClassSuffix("Element");

    return new PLXMLParser((XMLNodeFactory) nodeFactory);
  }

  @Override
  public File getSourceFile()
  {
    return _diffFile;
  }

  @Override
  public String getName()
  {
    // Prefixed name, such as "difftree.x.xml" for a file named x.xml; it also heads the schema
    // messages.
    return "difftree." + _diffFile.getName();
  }

  @Override
  public String getValidationError() {
    try {
      // Reads the file from disk, so unsaved in-memory content is not validated.
      final DiffTreeElement diffTree = (DiffTreeElement) createParser().parseFile(_diffFile);
      final SchemaValidationResults results = diffTree.validateSchema();

      // Null means valid; warnings alone do not produce a message, because only errors are checked
      // here.
      if (!results.hasErrors()) {
        return null;
      }

      final StringBuilder builder = new StringBuilder();

      // Errors come before warnings in the text.
      appendMessages(builder, "ERRORS", results.getErrors());
      appendMessages(builder, "WARNINGS", results.getWarnings());

      return builder.toString();
    } catch (final Exception e) {
      // Any parse or validation exception becomes a one-line message instead of propagating.
      return "Failed to parse: " + e.getMessage();
    }
  }

  private <T extends Comparable<? super T>> void appendMessages(final StringBuilder builder, final String kind, final List<T> errors) {
    // Sorts the caller's list in place; an empty list appends nothing, not even the header.
    Collections.sort(errors);

    if (!errors.isEmpty()) {
      builder.append("***************************\n");
      builder.append("SCHEMA ").append(kind).append(" IN ").append(getName()).append('\n');

      for (final T error : errors) {
        builder.append(error).append('\n');
      }
    }
  }
}
