/*
 * Helpers that connect PCF page configuration to the Gosu parser. reparseCodeBlock rebuilds a
 * parse tree for a code block from a PCF symbol scope. extractAnonymousMethods collects the
 * anonymous methods of a scope and all its nested inner scopes by reading private fields
 * reflectively. upgradeLocationSignature parses a location's parameter list and hands the parsed
 * elements to the analyzer for rewriting. findTopNode and isTypeRefAttribute answer questions
 * about PCF XML nodes, the latter through PCFAttributeDeclaration's cached lookups.
 */
package com.elnovio.upgrade.agent.pcf;

import com.elnovio.pl.web.config.AnonymousMethod;
import com.elnovio.pl.web.config.PCFClassMapImpl;
import com.elnovio.pl.web.config.PCFSymbolScope;
import com.elnovio.upgrade.agent.base.hosts.CompositeAnalyzer;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;

import gw.lang.GosuShop;
import gw.lang.parser.GosuParserFactory;
import gw.lang.parser.IGosuParser;
import gw.lang.parser.IParseTree;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.ScriptPartId;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.parser.expressions.IIdentifierExpression;
import gw.lang.reflect.IType;
import gw.xml.FileNameAndLineNumber;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

public class PCFUtil {

  public static IParsedElement reparseCodeBlock(final PCFSymbolScope scope, IType scriptType, String text) {
    // The symbol table passes through the release-specific PCF traits, so ReleaseTraits.Instance
    // must already be set.
    ISymbolTable symbolTable = scope.getDeclCompileSymbolTable(false);

    // Release-specific handling of PCF symbol capitalization.
    symbolTable = ReleaseTraits.Instance.get().getPCFTraits().handlePCFCapitalization(symbolTable);
    // The parser runs in editor mode with case warnings and symbol capture. It uses the PCF
    // type-uses map so short type names resolve as they do in PCF files.
    IGosuParser parser = GosuParserFactory.createParser(text, symbolTable, null);
    parser.setEditorParser(true);
    parser.setWarnOnCaseIssue(true);
    parser.setCaptureSymbolsForEval(true);
    parser.setTypeUsesMap(PCFClassMapImpl.getTypeUsesMap());

    try {
      ScriptPartId script = new ScriptPartId(scriptType, null);
      // Parse errors are printed and swallowed, so callers must handle a null result.
      return parser.parseProgram(script, false, null);
    } catch (ParseResultsException e) {
      e.printStackTrace();
    }

    return null;
  }

  public static List<AnonymousMethod> extractAnonymousMethods(PCFSymbolScope scope) {
    try {
      // Checked reflection failures, including a missing field, are rethrown wrapped in a
      // RuntimeException.
      return extractAnonymousMethods(scope, new ArrayList<AnonymousMethod>());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private static List<AnonymousMethod> extractAnonymousMethods(PCFSymbolScope scope, List<AnonymousMethod> list) throws Exception {
    // The private _anonymousMethods list is read directly. Entries that are not AnonymousMethod
    // are skipped, and a null list adds nothing.
    Field anonymousMethodsField = PCFSymbolScope.class.getDeclaredField("_anonymousMethods");
    anonymousMethodsField.setAccessible(true);

    @SuppressWarnings("rawtypes")
    ArrayList methods = (ArrayList) anonymousMethodsField.get(scope);
    if (methods != null) {
      for (Object method : methods) {
        if (method instanceof AnonymousMethod) {
          list.add((AnonymousMethod) method);
        }
      }
    }
    
    // Recurses depth-first into each inner scope, appending to the same list, so a scope's own
    // methods come before those of its inner classes.
    Field innerClassesField = PCFSymbolScope.class.getDeclaredField("_innerClasses");
    innerClassesField.setAccessible(true);

    @SuppressWarnings("rawtypes")
    ArrayList innerScopes = (ArrayList) innerClassesField.get(scope);
    if (innerScopes != null) {
      for (Object innerScope: innerScopes) {
        extractAnonymousMethods((PCFSymbolScope) innerScope, list);
      }
    }

    return list;
  }

  /**
  * Finds the topmost node corresponding to {@code node} in {@code tree}.
  */
  public static PLXMLNode findTopNode(PLXMLNode tree, PLXMLNode node) {
    // A child matches on an equal id, an equal mode (either may be null) and the same commented
    // state. A match with a different element name throws instead of counting as a miss.
    String id = node.getAttributeValue("id");
    String mode = node.getAttributeValue("mode");
    String elementName = node.getElementName();
    FileNameAndLineNumber location = tree.getLocation();

    for (PLXMLNode child : tree.getChildren()) {
      if (id.equals(child.getAttributeValue("id")) &&
          ObjectUtils.equals(mode, child.getAttributeValue("mode")) &&
          node.isCommented() == child.isCommented()) {
        if (!elementName.equals(child.getElementName())) {
          throw new IllegalStateException(String.format(
              "Top-level node '%s' with id '%s' doesn't match node '%s' in PCF file '%s'",
              elementName, id, child.getElementName(),
              location.getFile() != null ? location.getFile() : location.getFileName()));
        }
        return child;
      }
    }
    // When no child matches, this throws, so the method never returns null.
    throw new IllegalStateException(String.format(
        "Cannot find top-level node '%s' with id '%s' in PCF file '%s'",
        elementName, id, location.getFile()));
  }
  
  // Upgrades Gosu location signature like '(c : Claim)'.
  public static String upgradeLocationSignature(String signature, CompositeAnalyzer analyzer, GosuHost host) throws Exception {	  
	  // A missing closing parenthesis is appended first. For "(c : Claim)", start is 1 and end is
	  // 10, so parameterList is "c : Claim". An empty list such as "()" is returned unchanged.
	  if (!signature.endsWith(")")) {
		  signature +=")";
	  }
	  int start = signature.indexOf("(") + 1;
	  int end = signature.lastIndexOf(")");
	  String parameterList = signature.substring(start, end);

	  if (parameterList.length() == 0) {
		  return signature;
	  }
	  IGosuParser parser = GosuParserFactory.createParser(parameterList);
	  parser.setTypeUsesMap(PCFClassMapImpl.getTypeUsesMap());
	  parser.getTokenizer().nextToken();
	  IIdentifierExpression pe = GosuShop.createIdentifierExpression();
	  parser.parseParameterDeclarationList(pe, false, null);
	  // Any parse exception leaves the signature as it was instead of failing.
	  if (pe.hasParseExceptions()) {
		  return signature;
	  }
	  List<IParsedElement> locations = new ArrayList<IParsedElement>();
	  for (IParseTree parseTree : parser.getLocations()) {
		  locations.add(parseTree.getParsedElement());
	  }
	  // The analyzer rewrites only the parameter text using the parsed elements. The result is
	  // spliced back between the original prefix up to "(" and the closing parenthesis.
	  String text = analyzer.upgradeGosu(host, parameterList, null, false, locations.toArray(new IParsedElement[locations.size()]));
	  
	  return signature.substring(0, start) + text + signature.substring(end);
  }
  /**
   * True when the node class declares this attribute with the sub-type typeRef. An unknown
   * attribute gives false.
   */
  public static boolean isTypeRefAttribute(PLXMLNode node, String attributeName) {
    Class<? extends PLXMLNode> klass = node.getClass();
    XMLAttributeDeclaration<?> decl = PCFAttributeDeclaration.findAttributeDeclaration(klass, attributeName);
    return decl != null && "typeRef".equals(decl.getSubType());
  }

}
