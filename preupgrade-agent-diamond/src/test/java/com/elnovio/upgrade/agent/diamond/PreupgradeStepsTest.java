/*
 * Checks the Diamond preupgrade steps, one test per step. Each test gives the shared StepRun a
 * Gosu source and a builder that turns that text into a node tree. In the builder, n.at attaches a
 * node to a span of the text, sometimes with an index into the text or a type. addChild returns
 * the child it adds, so a chain of calls nests each node under the one before. The runner applies
 * the named step to the tree and returns the rewritten source for comparison. The nested helper
 * types supply the type-system objects that some steps look at: an XML schema enum, a display-key
 * loader, a query type and an external Java method.
 */
package com.elnovio.upgrade.agent.diamond;

import com.elnovio.upgrade.agent.steps.Nodes;
import com.elnovio.upgrade.agent.steps.StepRun;
import com.elnovio.upgrade.common.products.Release;
import com.elnovio.upgrade.common.protocol.PreupgradeSteps;
import gw.internal.gosu.parser.expressions.TypeLiteral;
import gw.lang.parser.IExpression;
import gw.lang.parser.exceptions.ParseIssue;
import gw.lang.parser.resources.Res;
import gw.lang.reflect.IMetaType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.module.IModule;
import gw.internal.gosu.parser.JavaType;
import gw.xml.IXmlSchemaEnumValue;
import gw.api.database.IQueryBeanResult;
import gw.lang.parser.coercers.StringCoercer;
import gw.internal.gosu.parser.JavaMethodInfo;
import gw.lang.reflect.AnnotationInfos;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IParameterInfo;
import gw.lang.reflect.java.IJavaClassInfo;
import com.elnovio.commons.entity.type2.IQueryType;
import com.elnovio.pl.system.locale.DisplayKeyTypeLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Each step, run by the agent's UpgradeRunner with the Diamond analyzers, over a Gosu program. */
class PreupgradeStepsTest {
  /**
   * Built once for the Diamond release with DiamondReleaseTraits and shared by every test; each
   * test still gets its own temporary dir.
   */
  private static final StepRun steps = new StepRun(Release.DIAMOND, DiamondReleaseTraits::new);
  @TempDir
  File dir;

  @Test
  void normalizeLeavesTheProgramAsItIs() throws Exception {
    String source = "var x = a <> b\n";
    // The tree is only an empty root block, and the source, including its <> operator, is expected
    // back unchanged.
    String result = steps.run(dir, PreupgradeSteps.Normalize, source, text -> new Nodes(text).block());
    assertEquals(source, result);
  }

  @Test
  void fixInequalityOperatorWritesNotEquals() throws Exception {
    String result = steps.run(dir, PreupgradeSteps.FixInequalityOperator, "var x = a <> b\n", text -> {
      Nodes n = new Nodes(text);
      Nodes.Block program = n.block();
      // The conditional spans "a <> b". Its right leaf is given the index of the operator, and
      // only <> is expected to change, to !=, with both operands kept.
      Nodes.Conditional condition = program.addChild(n.at(new Nodes.Conditional(), "a <> b"));
      condition.addChild(n.at(new Nodes.Leaf(), "a"));
      condition.addChild(n.at(new Nodes.Leaf(), "b", text.indexOf("<>")));
      return program;
    });
    assertEquals("var x = a != b\n", result);
  }

  @Test
  void javaStyleCastBecomesAsExpression() throws Exception {
    String result = steps.run(dir, PreupgradeSteps.JavaStyleCast, "return(Date)start\n", text -> {
      Nodes n = new Nodes(text);
      Nodes.Block program = n.block();
      // The cast node spans "(Date)start", with the operand as its first child and the
      // parenthesised type as its second. The expected text moves the type behind as and adds the
      // missing space after return.
      Nodes.ImplicitCast cast = program.addChild(n.at(new Nodes.ImplicitCast(), "(Date)start"));
      cast.addChild(n.at(new Nodes.Leaf(), "start"));
      Nodes.Parenthesized parens = cast.addChild(n.at(new Nodes.Parenthesized(), "(Date)"));
      // An anonymous TypeLiteral marks the Date span as a type. Its type and package are null, and
      // the expected output keeps the written text Date rather than a full name.
      parens.addChild(n.at(new TypeLiteral() {
        public IMetaType getType() { return null; }
        public IExpression getPackageExpression() { return null; }
      }, "Date"));
      return program;
    });
    assertEquals("return start as Date\n", result);
  }

  @Test
  void exceptUnlessDropsTheExceptClause() throws Exception {
    String result = steps.run(dir, PreupgradeSteps.ExceptUnless, "if (a) { go() } except b\n", text -> {
      Nodes n = new Nodes(text);
      Nodes.Block program = n.block();
      Nodes.If statement = program.addChild(n.at(new Nodes.If(), "if (a) { go() } except b"));
      statement.addChild(n.at(new Nodes.Leaf(), "a"));
      statement.addChild(n.at(new Nodes.Block(), "{ go() }"));
      // As in the inequality test, the b leaf carries the index of the keyword, here except.
      statement.addChild(n.at(new Nodes.Leaf(), "b", text.indexOf("except")));
      return program;
    });
    // Diamond ignores except expressions, so the clause goes without changing the condition.
    assertEquals("if (a) { go() }\n", result);
  }

  @Test
  void expansionOperatorMarksExpansionProperties() throws Exception {
    String result = steps.run(dir, PreupgradeSteps.ExpansionOperator, "var names = contacts.Name\n", text -> {
      Nodes n = new Nodes(text);
      Nodes.Block program = n.block();
      // The field access wraps a Nodes.Expansion member rather than a property, and * is expected
      // before the dot: contacts.Name becomes contacts*.Name.
      Nodes.FieldAccess access = program.addChild(n.at(new Nodes.FieldAccess(new Nodes.Expansion()), "contacts.Name"));
      access.addChild(n.at(new Nodes.Leaf(), "contacts"));
      return program;
    });
    assertEquals("var names = contacts*.Name\n", result);
  }

  @Test
  void persistenceKeyNamesTheNewKeyType() throws Exception {
    String result = steps.run(dir, PreupgradeSteps.PersistenceKey, "var id : Key = null\n", text -> {
      Nodes n = new Nodes(text);
      Nodes.Block program = n.block();
      // The type name node carries the type from TypeSystem.getKeyType(). The short name Key is
      // replaced by gw.pl.persistence.core.Key.
      program.addChild(n.at(new Nodes.TypeName(TypeSystem.getKeyType()), "Key"));
      return program;
    });
    assertEquals("var id : gw.pl.persistence.core.Key = null\n", result);
  }

  @Test
  void relativeImportsWriteTheFullName() throws Exception {
    String result = steps.run(dir, PreupgradeSteps.RelativeImports, "var m : util.Map = null\n", text -> {
      Nodes n = new Nodes(text);
      Nodes.Block program = n.block();
      // util.Map resolves to the type of java.util.Map, and its leading util leaf sits under the
      // type name. The whole span util.Map is rewritten with the full name.
      program.addChild(n.at(new Nodes.TypeName(TypeSystem.get(Map.class)), "util.Map")).addChild(n.at(new Nodes.Leaf(), "util"));
      return program;
    });
    assertEquals("var m : java.util.Map = null\n", result);
  }

  @Test
  void intSubtypeTypekeyNamesTheTypekey() throws Exception {
    String result = steps.run(dir, PreupgradeSteps.IntSubtypeTypekey, "var c : CurrencyIntSubtype\n", text -> {
      Nodes n = new Nodes(text);
      Nodes.Block program = n.block();
      // The written name CurrencyIntSubtype is bound to the type typekey.Currency, and that full
      // name replaces it.
      program.addChild(n.at(new Nodes.TypeName(TypeSystem.getByFullName("typekey.Currency")), "CurrencyIntSubtype"));
      return program;
    });
    assertEquals("var c : typekey.Currency\n", result);
  }

  @Test
  void builtinTypesBecomeJavaTypes() throws Exception {
    String result = steps.run(dir, PreupgradeSteps.BuiltinTypes, "var d : DateTime\n", text -> {
      Nodes n = new Nodes(text);
      Nodes.Block program = n.block();
      // The written name DateTime is bound to java.util.Date, so the Java type's full name is
      // expected in its place.
      program.addChild(n.at(new Nodes.TypeName(TypeSystem.get(Date.class)), "DateTime"));
      return program;
    });
    assertEquals("var d : java.util.Date\n", result);
  }

  @Test
  void directTypeAccessGoesThroughTheTypeProperty() throws Exception {
    // This text is passed as the third argument of the Name property. The same argument is null in
    // the other tests, where no .Type step is expected.
    String reason = "Access this property from the Type property e.g., SomeType.Type.";
    String result = steps.run(dir, PreupgradeSteps.DirectTypeAccessInfo, "var n = Date.Name\n", text -> {
      Nodes n = new Nodes(text);
      Nodes.Block program = n.block();
      Nodes.FieldAccess access = program.addChild(n.at(new Nodes.FieldAccess(new Nodes.Property("Name", TypeSystem.get(String.class), reason)), "Date.Name"));
      access.addChild(n.at(new Nodes.TypeName(TypeSystem.get(Date.class)), "Date"));
      return program;
    });
    // .Type is inserted between the type name Date and the property Name; the variable and the
    // rest of the line stay as they are.
    assertEquals("var n = Date.Type.Name\n", result);
  }

  @Test
  void entityLoadersQueryById() throws Exception {
    String result = steps.run(dir, PreupgradeSteps.EntityLoaders, "var c = new Contact(id)\n", text -> {
      Nodes n = new Nodes(text);
      Nodes.Block program = n.block();
      // The object literal's type, entity.Contact, becomes the type argument of
      // findByIdOrPublicId. Its single argument id is carried over unchanged.
      program.addChild(n.at(new Nodes.ObjectLiteral(TypeSystem.getByFullName("entity.Contact")), "new Contact(id)"))
          .addChild(n.at(new Nodes.Leaf(), "id"));
      return program;
    });
    assertEquals("var c = gw.api.database.Queries.findByIdOrPublicId<entity.Contact>(id)\n", result);
  }

  @Test
  void javaStyleConstructorBecomesConstruct() throws Exception {
    String result = steps.run(dir, PreupgradeSteps.JavaStyleConstructor, "class Money {\n  function Money() {}\n}\n", text -> {
      Nodes n = new Nodes(text);
      Nodes.Block program = n.block();
      // A function named Money with the owner name scripts.Script.Money is expected to become
      // construct(). The body {} and the class around it are kept.
      program.addChild(n.at(new Nodes.Function("Money", "scripts.Script.Money"), "function Money() {}"))
          .addChild(n.at(new Nodes.Block(), "{}"));
      return program;
    });
    assertEquals("class Money {\n  construct() {}\n}\n", result);
  }

  @Test
  void caseSensitivityWritesTheDeclaredCase() throws Exception {
    String result = steps.run(dir, PreupgradeSteps.CaseSensitivity, "var n = myvar\n", text -> {
      Nodes n = new Nodes(text);
      Nodes.Block program = n.block();
      Nodes.Name name = program.addChild(n.at(new Nodes.Name("myVar"), "myvar"));
      // The warning MSG_VAR_CASE_MISMATCH on the name node records the written myvar and the
      // declared myVar. The output uses the declared case.
      program.addParseWarning(new ParseIssue(name, Res.MSG_VAR_CASE_MISMATCH, "myvar", "myVar"));
      return program;
    });
    assertEquals("var n = myVar\n", result);
  }

  @Test
  void collectionsSignatureChangeWritesTheCoercion() throws Exception {
    String result = steps.run(dir, PreupgradeSteps.CollectionsSignatureChange, "var b = names.contains(id)\n", text -> {
      Nodes n = new Nodes(text);
      Nodes.Block program = n.block();
      Nodes.MethodCall call = program.addChild(n.at(new Nodes.MethodCall(new Nodes.Method("contains", TypeSystem.get(List.class), false)), "names.contains(id)"));
      call.addChild(n.at(new Nodes.Name("names"), "names", TypeSystem.get(List.class)));
      // The implicit cast node is typed String and wraps the name id, which is typed Integer. The
      // coercion is expected to become explicit, as id as java.lang.String, inside the contains
      // call.
      call.addChild(n.at(new Nodes.ImplicitCast(), "id", TypeSystem.get(String.class)))
          .addChild(n.at(new Nodes.Name("id"), "id", TypeSystem.get(Integer.class)));
      return program;
    });
    assertEquals("var b = names.contains(id as java.lang.String)\n", result);
  }

  @Test
  void existsExpressionBecomesHasMatch() throws Exception {
    String result = steps.run(dir, PreupgradeSteps.ExistsExpression, "var b = exists (c in contacts where c.Active)\n", text -> {
      Nodes n = new Nodes(text);
      Nodes.Block program = n.block();
      Nodes.Exists exists = program.addChild(n.at(new Nodes.Exists("c"), "exists (c in contacts where c.Active)"));
      // The path node gives the collection, typed List, and the leaf gives the condition. The
      // exists variable c becomes the parameter of the block passed to hasMatch, called on
      // contacts.
      exists.addChild(n.at(new Nodes.Path(), "contacts", TypeSystem.get(List.class)));
      exists.addChild(n.at(new Nodes.Leaf(), "c.Active"));
      return program;
    });
    assertEquals("var b = contacts.hasMatch(\\ c -> c.Active)\n", result);
  }

  @Test
  void obsoleteLoggingApiNamesTheSlf4jLogger() throws Exception {
    String result = steps.run(dir, PreupgradeSteps.ObsoleteLoggingApi, "var log : Logger\n", text -> {
      Nodes n = new Nodes(text);
      Nodes.Block program = n.block();
      // The written Logger is bound to the host's logging Logger class and is expected to become
      // org.slf4j.Logger.
      program.addChild(n.at(new Nodes.TypeName(TypeSystem.get(com.elnovio.logging.Logger.class)), "Logger"));
      return program;
    });
    assertEquals("var log : org.slf4j.Logger\n", result);
  }

  /** An enumeration of an XML schema. */
  enum Color implements IXmlSchemaEnumValue { red }

  @Test
  void xmlApiEnumsConvertWithForValue() throws Exception {
    String result = steps.run(dir, PreupgradeSteps.XmlApi, "var c = Color.valueOf(\"red\")\n", text -> {
      Nodes n = new Nodes(text);
      Nodes.Block program = n.block();
      // Color implements IXmlSchemaEnumValue. Its valueOf call is expected to become forValue,
      // with the receiver Color and the "red" argument kept.
      IType color = TypeSystem.get(Color.class);
      Nodes.MethodCall call = program.addChild(n.at(new Nodes.MethodCall(new Nodes.Method("valueOf", color, true)), "Color.valueOf(\"red\")"));
      call.addChild(n.at(new Nodes.TypeName(color), "Color"));
      call.addChild(n.at(new Nodes.Leaf(), "\"red\""));
      return program;
    });
    assertEquals("var c = Color.forValue(\"red\")\n", result);
  }

  /** The host's display keys: the type displaykey (root of the key paths). */
  static class DisplayKeys extends DisplayKeyTypeLoader {
    /**
     * The root type is a Java type over Object renamed displaykey. Its loader points back at the
     * enclosing DisplayKeys instance.
     */
    private final IType _root = new JavaType(Object.class) {
      public String getName() { return "displaykey"; }
      public ITypeLoader getTypeLoader() { return DisplayKeys.this; }
    };

    /**
     * Only the exact name displaykey resolves; any other name gives null.
     */
    public IType getType(String name) { return name.equals("displaykey") ? _root : null; }
    public Set<? extends CharSequence> getAllTypeNames() { return Collections.singleton("displaykey"); }
    public IModule getModule() { return null; }
  }

  @Test
  void displayKeyPathsBecomeGetCalls() throws Exception {
    // Pushing the loader lets getByFullName("displaykey") in the tree below find the root type.
    TypeSystem.pushTypeLoader(new DisplayKeys());
    String result = steps.run(dir, PreupgradeSteps.DisplayKey, "var t = displaykey.Web.Title\n", text -> {
      Nodes n = new Nodes(text);
      Nodes.Block program = n.block();
      // Title wraps Web, which wraps the displaykey type name. The member names below the root are
      // joined in order into the key "Web.Title".
      program.addChild(n.at(new Nodes.Member("Title"), "displaykey.Web.Title"))
          .addChild(n.at(new Nodes.Member("Web"), "displaykey.Web"))
          .addChild(n.at(new Nodes.TypeName(TypeSystem.getByFullName("displaykey")), "displaykey"));
      return program;
    });
    assertEquals("var t = gw.api.locale.DisplayKey.get(\"Web.Title\")\n", result);
  }

  @Test
  void findBecomesAQueryBuilder() throws Exception {
    String result = steps.run(dir, PreupgradeSteps.FindToQuery, "var q = find (c in Contact where c.Name == \"Ann\")\n", text -> {
      Nodes n = new Nodes(text);
      Nodes.Block program = n.block();
      IType string = TypeSystem.get(String.class);
      // The query spans the whole find expression. Its children are the Contact path, typed
      // entity.Contact, and the equality, whose left side is the path c.Name, typed String, and
      // whose right side is the literal "Ann".
      Nodes.Query query = program.addChild(n.at(new Nodes.Query(), "find (c in Contact where c.Name == \"Ann\")"));
      query.addChild(n.at(new Nodes.Path(), "Contact", TypeSystem.getByFullName("entity.Contact")));
      Nodes.WhereEquals equals = query.addChild(n.at(new Nodes.WhereEquals(), "c.Name == \"Ann\""));
      // Each child in this chain sits under the one before: the path holds the field access Name,
      // and the field access holds the name c, typed entity.Contact.
      equals.addChild(n.at(new Nodes.Path(), "c.Name", string))
          .addChild(n.at(new Nodes.FieldAccess(new Nodes.Property("Name", string, null)), "c.Name"))
          .addChild(n.at(new Nodes.Name("c"), "c", TypeSystem.getByFullName("entity.Contact")));
      // Expected: the entity becomes the argument of Query.make, Name becomes the compared column,
      // == becomes Relop.Equals and "Ann" becomes the value, followed by select().
      equals.addChild(n.at(new Nodes.Leaf(), "\"Ann\"", string));
      return program;
    });
    assertEquals("var q = gw.api.database.Query.make(entity.Contact).compare(\"Name\", gw.api.database.Relop.Equals, \"Ann\").select()\n", result);
  }

  /** The query type of an entity type. */
  static class QueryType extends JavaType implements IQueryType {
    private final IType _entity;

    /**
     * Backed by Object, with a name taken from the entity: entity.Contact gives
     * entity.ContactQuery.
     */
    QueryType(IType entity) {
      super(Object.class);
      _entity = entity;
    }

    public IType getEntityType() { return _entity; }
    public String getName() { return _entity.getName() + "Query"; }
  }

  @Test
  void queryTypesBecomeQueryBeanResults() throws Exception {
    String result = steps.run(dir, PreupgradeSteps.QueryToQueryBeanResult, "var q : ContactQuery\n", text -> {
      Nodes n = new Nodes(text);
      Nodes.Block program = n.block();
      // The query type of entity.Contact is written ContactQuery. The expected type argument is
      // the entity's short name, Contact, not its full name.
      program.addChild(n.at(new Nodes.TypeName(new QueryType(TypeSystem.getByFullName("entity.Contact"))), "ContactQuery"));
      return program;
    });
    assertEquals("var q : gw.api.database.IQueryBeanResult<Contact>\n", result);
  }

  /** A static method send(String) of the Java class Ext, which the host marks external (its call handler's flag). */
  static class ExternalSend extends JavaMethodInfo {
    ExternalSend() {
      // The constructor gets nested suppliers that yield a single class info. It reports
      // java.lang.String, the same name the expected output uses for the cast and for the type
      // list.
      super(() -> () -> new IJavaClassInfo[]{new IJavaClassInfo() {
        public String getName() { return "java.lang.String"; }
        public boolean isArray() { return false; }
        public IJavaClassInfo getComponentType() { return null; }
      }});
    }

    public IMethodCallHandler getCallHandler() {
      // A new handler is made on each call. Calling handleCall throws
      // UnsupportedOperationException, so the test passes only if the step reads the handler
      // without invoking the method.
      return new IMethodCallHandler() {
        private final boolean _external = true;
        public Object handleCall(Object ctx, Object... args) { throw new UnsupportedOperationException(); }
      };
    }

    /**
     * No parameter infos are returned. java.lang.String appears only in the class info passed to
     * the constructor.
     */
    public IParameterInfo[] getParameters() { return new IParameterInfo[0]; }
    public IType getReturnType() { return TypeSystem.get(void.class); }
    public AnnotationInfos getAnnotations() { return new AnnotationInfos(); }
    public boolean isStatic() { return true; }
    public boolean isDeprecated() { return false; }
    public String getDeprecatedReason() { return null; }
    public String getName() { return "send"; }
    public String getDisplayName() { return "send"; }
    public IType getOwnersType() { return null; }
  }

  @Test
  void externalCallsConvertTheirArguments() throws Exception {
    String result = steps.run(dir, PreupgradeSteps.ExternalEntityCoercion, "Ext.send(id)\n", text -> {
      Nodes n = new Nodes(text);
      Nodes.Block program = n.block();
      // The call is typed void and its argument id is typed String. The expected text wraps the
      // call in a block that takes convertedArgs1, casts element 0 back to java.lang.String, and
      // is applied to the result of convertToExternal({id}, {java.lang.String}).
      Nodes.MethodCall call = program.addChild(n.at(new Nodes.MethodCall(new ExternalSend()), "Ext.send(id)", TypeSystem.get(void.class)));
      call.addChild(n.at(new Nodes.Leaf(), "Ext"));
      call.addChild(n.at(new Nodes.Name("id"), "id", TypeSystem.get(String.class)));
      return program;
    });
    assertEquals("(\\convertedArgs1: Object[] ->\n  Ext.send(convertedArgs1[0] as java.lang.String)\n) "
        + "(com.elnovio.pl.system.dependency.PLDependencies.getExternalClassConverter().convertToExternal(\n"
        + "  {id},\n  {java.lang.String}\n))\n", result);
  }

  @Test
  void coercionsRemovalWritesTheImplicitStringCoercion() throws Exception {
    String result = steps.run(dir, PreupgradeSteps.CoercionsRemoval, "var s : String = count\n", text -> {
      Nodes n = new Nodes(text);
      Nodes.Block program = n.block();
      // The implicit cast carries StringCoercer.instance() and turns the Integer count into a
      // String. The expected text makes it explicit as count as String, keeping the short name.
      program.addChild(n.at(new Nodes.ImplicitCast(StringCoercer.instance()), "count", TypeSystem.get(String.class)))
          .addChild(n.at(new Nodes.Name("count"), "count", TypeSystem.get(Integer.class)));
      return program;
    });
    assertEquals("var s : String = count as String\n", result);
  }

  @Test
  void queryBlockSyntaxOrdersByAColumnPath() throws Exception {
    String result = steps.run(dir, PreupgradeSteps.QueryBlockSyntax, "var r = results.orderBy(\\ c -> c.Name)\n", text -> {
      Nodes n = new Nodes(text);
      Nodes.Block program = n.block();
      IType results = TypeSystem.get(IQueryBeanResult.class);
      Nodes.MethodCall call = program.addChild(n.at(new Nodes.MethodCall(new Nodes.Method("orderBy", results, false)), "results.orderBy(\\ c -> c.Name)"));
      call.addChild(n.at(new Nodes.Name("results"), "results", results));
      // The orderBy block is expected to become a column path built from the entity type and the
      // property, entity.Contact#Name, wrapped in QuerySelectColumns.path.
      Nodes.BlockLiteral block = call.addChild(n.at(new Nodes.BlockLiteral(), "\\ c -> c.Name"));
      Nodes.Parameter c = block.addChild(n.at(new Nodes.Parameter("c"), "c"));
      // The name c refers to the parameter node and is given the index of "c." in the text, which
      // is the c in c.Name and not the parameter. setType applies to that name node and gives it
      // entity.Contact.
      block.addChild(n.at(new Nodes.FieldAccess(new Nodes.Property("Name", TypeSystem.get(String.class), null)), "c.Name"))
          .addChild(n.at(new Nodes.Name(c), "c", text.indexOf("c."))).setType(TypeSystem.getByFullName("entity.Contact"));
      return program;
    });
    assertEquals("var r = results.orderBy(\n  gw.api.database.QuerySelectColumns.path(gw.api.path.Paths.make(entity.Contact#Name))\n)\n", result);
  }
}
