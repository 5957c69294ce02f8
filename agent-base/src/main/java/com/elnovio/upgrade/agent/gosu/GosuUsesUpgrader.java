/*
 * Collects the uses statements a Gosu class must gain or lose during an upgrade and rewrites its
 * uses block once, in apply. The constructor records the existing uses statements, minus those
 * ReleaseTraits flags as wrongly placed, together with their resolved type names. renderType,
 * addUses and removeUses fill two sorted sets, and an entry added to one is removed from the
 * other. apply compares these sets with the existing uses. Only if something differs does it
 * replace the whole uses block, with its surrounding whitespace, by a regenerated block that keeps
 * the text of surviving statements and appends the new ones.
 */
package com.elnovio.upgrade.agent.gosu;

import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.Suppression;
import com.elnovio.upgrade.common.text.TransformationBuilder;
import com.elnovio.upgrade.common.util.GosuParseUtil;
import com.elnovio.upgrade.common.util.UpgradeCommonCollectionUtil;

import gw.lang.parser.IParseTree;
import gw.lang.parser.statements.IClassStatement;
import gw.lang.parser.statements.INamespaceStatement;
import gw.lang.parser.statements.IUsesStatement;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

public class GosuUsesUpgrader implements UsesUpgrader
{
  public static final Set<String> SUPPORTED_FILE_EXTENSIONS = UpgradeCommonCollectionUtil.immutableSet(new String[]{"gs", "gsx", "gr", "grs"});

  /**
   * These types never get a uses statement; names are compared after array brackets are stripped,
   * so "int[]" also matches.
   */
  private static final Set<String> DEFAULT_TYPES = UpgradeCommonCollectionUtil.immutableSet(new String[]{
      "java.lang.String",
      "java.lang.Object",
      "void", "char", "boolean", "byte", "short", "int", "long", "float", "double"
  });

  private final IClassStatement _classStatement;
  /**
   * TreeSet keeps the names sorted, which fixes the order in which new uses statements are
   * written.
   */
  private final Set<String> _usesToAdd = new TreeSet<String>();
  private final Set<String> _usesToRemove = new TreeSet<String>();
  private final List<IUsesStatement> _existingUsesStatements;
  /**
   * Holds the names resolved through the type system, not as written; apply uses them to decide
   * whether any edit is needed.
   */
  private final Set<String> _existingUses = new TreeSet<String>();

  public GosuUsesUpgrader(IClassStatement classStatement)
  {
    assert classStatement != null;

    _classStatement = classStatement;
    _existingUsesStatements = getValidUsesStatements();

    for (IUsesStatement usesStatement : _existingUsesStatements)
      _existingUses.add(getActualTypeName(usesStatement));
  }

  @Override
  public String renderType(String typeName)
  {
    assert typeName != null;

    String genericName = genericTypeName(typeName);
    String normalizedName = normalizeName(genericName);
    // Names in the entity, typekey or productmodel namespaces, and names whose short form collides
    // with a different existing uses, are returned fully qualified and get no uses statement.
    // Otherwise a uses statement is recorded and the relative name is returned. The checks use the
    // bracket-free name, but the returned generic name keeps its brackets.
    if(isPotentialConflict(normalizedName)) {
      return genericName;
    } else if(isUsesConflict(normalizedName)) {
      return genericName;
    } else {
      addUsesInternal(typeName, normalizedName);
      return GosuParseUtil.parseRelativeTypeName(typeName);
    }
  }

  @Override
  public boolean addUses(String typeName)
  {
    String genericName = genericTypeName(typeName);
    addUsesInternal(typeName, genericName);
    // Always reports success, even when addUsesInternal skips the type.
    return true;
  }

  private void addUsesInternal(String typeName, String genericName)
  {
    // Default types, gw.lang types and types nested in the declared class are not added, but any
    // pending removal of the name is still cancelled.
    if (!isDefaultType(genericName) && !isGwLangPackage(genericName) && !isInnerClass(typeName))
      _usesToAdd.add(genericName);
    _usesToRemove.remove(genericName);
  }

  private boolean isDefaultType(String genericName)
  {
    return DEFAULT_TYPES.contains(normalizeName(genericName));
  }

  private String normalizeName(String genericName)
  {
    return StringUtils.remove(genericName, "[]");
  }

  private boolean isPotentialConflict(String genericName) {
    return genericName.startsWith("entity.") || genericName.startsWith("typekey.") || genericName.startsWith("productmodel.");
  }

  private boolean isInnerClass(String typeName)
  {
    // Types nested in the declared class need no uses statement.
    return _classStatement.getClassDeclaration() != null && typeName.startsWith(_classStatement.getClassDeclaration().getClassName() + ".");
  }

  private boolean isUsesConflict(String genericTypeName)
  {
    String relativeName = GosuParseUtil.parseRelativeTypeName(genericTypeName);
    for(IUsesStatement statement : _existingUsesStatements) {
      String usesTypeName = statement.getTypeName();
      String usesRelativeName = GosuParseUtil.parseRelativeTypeName(usesTypeName);
      // A collision counts only when another existing statement has the same short name, a
      // different full name, and is not already scheduled for removal.
      if(usesRelativeName.equals(relativeName) && !usesTypeName.equals(genericTypeName) && !_usesToRemove.contains(usesTypeName)) {
        return true;
      }
    }
    return false;
  }

  private boolean isGwLangPackage(String typeName)
  {
    int pos = typeName.lastIndexOf('.');
    // "gw.lang.Foo" matches; "gw.lang.reflect.IType" does not, because comparing more characters
    // than "gw.lang" has makes regionMatches return false.
    return pos != -1 && typeName.regionMatches(0, "gw.lang", 0, pos);
  }

  @Override
  public void removeUses(String typeName)
  {
    String genericName = genericTypeName(typeName);
    // Removing a name cancels any pending addition of it, so for the same name the last call wins.
    _usesToRemove.add(genericName);
    _usesToAdd.remove(genericName);
  }

  @Override
  public void apply(TransformationBuilder builder)
  {
    boolean anyUsesToAdd = false, anyUsesToRemove = false;

    // An addition already present or a removal of something absent needs no edit, so the text is
    // left alone unless at least one entry really changes the block.
    for (String usesToAdd : _usesToAdd)
    {
      if (!_existingUses.contains(usesToAdd))
      {
        anyUsesToAdd = true;
      }
    }

    for (String usesToRemove : _usesToRemove)
    {
      if (_existingUses.contains(usesToRemove))
      {
        anyUsesToRemove = true;
      }
    }

    if (anyUsesToAdd || anyUsesToRemove)
    {
      Span usesStatementSpan = getUsesStatementSpan();

      // Widening over surrounding whitespace lets the replacement set its own blank lines before
      // and after the block.
      Span usesAndWhitespace = GosuSpans.grabWhitespace(builder.getText(), usesStatementSpan);
      performChanges(usesAndWhitespace, builder);
    }
  }

  private String genericTypeName(String typeName)
  {
    String genericName = GosuParseUtil.parseGenericTypeName(typeName);
    // A type the type system recognizes is replaced by its canonical name, so the sets compare
    // equal to the resolved names in _existingUses.
    IType type = TypeSystem.getByFullNameIfValid(genericName);
    if (type != null)
    {
      genericName = type.getName();
    }
    return genericName;
  }

  private Span getUsesStatementSpan()
  {
    if (_existingUsesStatements.isEmpty())
    {
      // With no uses statements, the block is an empty span just past the package statement, or at
      // file start when there is no package statement.
      INamespaceStatement namespaceStatement = getNamespaceStatement();
      if (namespaceStatement != null)
      {
        int position = namespaceStatement.getLocation().getExtent() + 1;
        return new Span(position, position);
      }
      else
      {
        return new Span(0, 0);
      }
    }
    else
    {
      // Otherwise the span runs from the earliest statement start to just past the latest
      // statement end, covering anything that lies between them.
      int offset = Integer.MAX_VALUE;
      int extent = Integer.MIN_VALUE;
      for (IUsesStatement usesStatement : _existingUsesStatements)
      {
        IParseTree location = usesStatement.getLocation();
        if(location.getOffset() < offset)
        {
          offset = location.getOffset();
        }
        if(location.getExtent() > extent)
        {
          extent = location.getExtent();
        }
      }
      return new Span(offset, extent + 1);
    }
  }

  private static String getActualTypeName(IUsesStatement usesStatement)
  {
    String typeName = usesStatement.getTypeName();
    if (typeName.equals("ErrorType"))  // predeclared type from Gosu:  do not look it up in the type system
    {
      return typeName;
    }
    if (typeName.endsWith(".*"))
    {
      // Wildcard uses are resolved through their namespace.
      return TypeSystem.getNamespace(typeName.substring(0, typeName.length() - 2)) + ".*";
    }
    // Any other name is resolved through TypeSystem.getByFullName to its canonical name.
    return TypeSystem.getByFullName(typeName).getName();
  }

  private List<IUsesStatement> getValidUsesStatements() {
    List<IUsesStatement> usesStatements = new ArrayList<IUsesStatement>();
    _classStatement.getClassFileStatement().getContainedParsedElementsByType(IUsesStatement.class, usesStatements);

    Iterator<IUsesStatement> i = usesStatements.iterator();
    while(i.hasNext()) {
      if(ReleaseTraits.Instance.get().isWrongUsesStatementLocation(i.next())) {
        i.remove();
      }
    }
    return usesStatements;
  }

  private void performChanges(Span spanToReplace, TransformationBuilder builder)
  {
    String text = builder.getText();
    StringBuilder result = new StringBuilder();

    List<IUsesStatement> usesStatements = _existingUsesStatements;
    // Sorts the shared statement list in place by offset, so that the gaps checked below lie
    // between neighbouring statements.
    Collections.sort(usesStatements, new Comparator<IUsesStatement>()
    {
      @Override
      public int compare(IUsesStatement o1, IUsesStatement o2)
      {
        int off1 = o1.getLocation().getOffset(), off2 = o2.getLocation().getOffset();
        return off1 == off2 ? 0 : off1 < off2 ? -1 : 1;
      }
    });

    IUsesStatement prevStatement = null;
    for (IUsesStatement usesStatement : usesStatements)
    {
      if (prevStatement != null)
      {
        Span deletion = GosuSpans.trimWhitespace(text, GosuSpans.between(prevStatement, usesStatement));
        // Anything other than whitespace between neighbouring statements would be lost by the
        // replacement, so it is recorded as a suppression with a message.
        if (!deletion.isEmpty())
        {
          builder.startChange()
              .suppress(new Suppression(deletion, "Non-whitespace between uses statements has been deleted."))
              .finish();
        }
      }

      String typeName = getActualTypeName(usesStatement);
      if (!_usesToRemove.contains(typeName))
      {
        // A kept statement is copied verbatim and then marked as removed and dropped from the
        // additions, so a later duplicate of the same type is skipped and not written twice.
        _usesToAdd.remove(typeName);
        _usesToRemove.add(typeName);
        // When the block does not start the file, a blank line is put before its first line to
        // separate it from what comes before.
        if (result.length() == 0 && spanToReplace.getStart() != 0)
        {
          result.append("\n\n");
        }
        result.append(text, usesStatement.getLocation().getOffset(), usesStatement.getLocation().getExtent() + 1);
        result.append("\n");
      }
      prevStatement = usesStatement;
    }

    for (String typeName : _usesToAdd)
    {
      if (result.length() == 0 && spanToReplace.getStart() != 0)
      {
        result.append("\n\n");
      }
      // New uses are written after the kept ones, in the TreeSet's alphabetical order.
      result.append("uses ").append(typeName).append("\n");
    }

    String replacement;
    if (result.length() != 0)
    {
      // A trailing newline leaves one blank line after the block; an empty block still becomes
      // "\n\n" unless it sits at file start.
      result.append("\n");
      replacement = result.toString();
    }
    else
    {
      if (spanToReplace.getStart() != 0)
      {
        replacement = "\n\n";
      }
      else
      {
        replacement = "";
      }
    }

    // An empty span is an insertion point and is appended to; a non-empty span is replaced.
    if (spanToReplace.isEmpty())
    {
      builder.startChange()
          .append(spanToReplace, replacement)
          .finish();
    }
    else
    {
      builder.startChange()
          .transform(spanToReplace, replacement)
          .finish();
    }
  }

  private INamespaceStatement getNamespaceStatement()
  {
    List<INamespaceStatement> namespaceStatements = new ArrayList<INamespaceStatement>();
    _classStatement.getClassFileStatement().getContainedParsedElementsByType(INamespaceStatement.class, namespaceStatements);

    // No package statement gives null; more than one fails with IllegalStateException.
    if (namespaceStatements.isEmpty())
    {
      return null;
    }
    else if (namespaceStatements.size() == 1)
    {
      return namespaceStatements.get(0);
    }
    else
    {
      throw new IllegalStateException("more than one 'package' statement found");
    }
  }
}
