/*
 * Checks two Diamond steps that rewrite property paths in PCF pages. A small entity model is
 * pushed onto the global TypeSystem before each test and removed after it, so the steps resolve
 * names such as contact.primaryaddress.city through it. Entities finds type names and Entity finds
 * property names regardless of case. Both report the declared names, which are what the expected
 * pages contain.
 */
package com.elnovio.upgrade.agent.diamond;

import com.elnovio.upgrade.agent.steps.Nodes;
import com.elnovio.upgrade.agent.steps.StepRun;
import com.elnovio.upgrade.agent.steps.XmlStepRun;
import com.elnovio.upgrade.common.products.Release;
import com.elnovio.upgrade.common.protocol.GosuSourceKind;
import com.elnovio.upgrade.common.protocol.PreupgradeSteps;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.module.IModule;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** XML-based steps run by the agent's UpgradeRunner with the Diamond analyzers, over PCF pages. */
class XmlStepsTest {
  private static final XmlStepRun steps = new XmlStepRun(Release.DIAMOND, DiamondReleaseTraits::new);
  /**
   * The same loader object has to be passed to push and to remove; JUnit makes a new test-class
   * instance, and so a new loader, for each test.
   */
  private final ITypeLoader entities = new Entities();
  @TempDir
  File dir;

  @BeforeEach
  void entities() {
    TypeSystem.pushTypeLoader(entities);
  }

  @AfterEach
  void noEntities() {
    TypeSystem.removeTypeLoader(entities);
  }

  @Test
  void sortByAttributeCaseSensitivityWritesTheDeclaredCaseOfTheRowPaths() throws Exception {
    String page = "<?xml version=\"1.0\"?>\n"
        + "<PCF>\n"
        + "  <ListViewPanel id=\"ContactsLV\">\n"
        + "    <RowIterator\n"
        + "      elementName=\"contact\"\n"
        + "      type=\"entity.Contact\"\n"
        + "      value=\"claim.Contacts\">\n"
        + "      <Row>\n"
        + "        <TextCell\n"
        + "          id=\"Name\"\n"
        + "          sortBy=\"Contact.name, contact.primaryaddress.city\"\n"
        + "          value=\"contact.Name\"/>\n"
        + "      </Row>\n"
        + "    </RowIterator>\n"
        + "  </ListViewPanel>\n"
        + "</PCF>\n";
    // In sortBy, Contact.name starts with the row's elementName in another case and becomes
    // contact.Name, and contact.primaryaddress.city becomes contact.PrimaryAddress.City. The
    // expected text also drops the space after the comma.
    String result = steps.run(dir, PreupgradeSteps.SortByAttributeCaseSensitivity, GosuSourceKind.PCF,
        "config/web/pcf/acme/ContactsLV.pcf", page);
    assertEquals(page.replace("Contact.name, contact.primaryaddress.city", "contact.Name,contact.PrimaryAddress.City"), result);
  }

  @Test
  void entityBeanPathWritesTheDeclaredEntityAndPropertyNames() throws Exception {
    String page = "<?xml version=\"1.0\"?>\n"
        + "<PCF>\n"
        + "  <DetailViewPanel id=\"ContactDV\">\n"
        + "    <TextInput\n"
        + "      beanPath=\"contact.primaryaddress.city\"\n"
        + "      id=\"City\"/>\n"
        + "  </DetailViewPanel>\n"
        + "</PCF>\n";
    String result = steps.run(dir, PreupgradeSteps.EntityBeanPath, GosuSourceKind.PCF, "config/web/pcf/acme/ContactDV.pcf", page);
    // In beanPath the root is expected as Contact, the entity's relative name, and each property
    // takes its declared case.
    assertEquals(page.replace("contact.primaryaddress.city", "Contact.PrimaryAddress.City"), result);
  }

  /** The data model's entities Contact (Name, PrimaryAddress) and Address (City); names are found in any case. */
  private static class Entities implements ITypeLoader {
    /**
     * Keys are full entity names in their declared case, and each value maps a property name to
     * the full name of its type. LinkedHashMap keeps the insertion order of the entity names
     * returned by getAllTypeNames.
     */
    private static final Map<String, Map<String, String>> MODEL = new LinkedHashMap<>();

    static {
      MODEL.put("entity.Contact", Map.of("Name", "java.lang.String", "PrimaryAddress", "entity.Address"));
      MODEL.put("entity.Address", Map.of("City", "java.lang.String"));
    }

    public IType getType(String name) {
      // For a name such as entity.address, the first key equal to it ignoring case,
      // entity.Address, is wrapped in a new Entity, so the type carries the declared case. A name
      // with no match gives null.
      return MODEL.keySet().stream().filter(name::equalsIgnoreCase).findFirst().map(Entity::new).orElse(null);
    }

    public Set<? extends CharSequence> getAllTypeNames() { return MODEL.keySet(); }
    public IModule getModule() { return null; }
  }

  private static class Entity extends StepRun.EntityType {
    Entity(String name) {
      super(name);
    }

    /**
     * Everything after the last dot: entity.Contact gives Contact. A name without a dot comes back
     * whole.
     */
    public String getRelativeName() { return getName().substring(getName().lastIndexOf('.') + 1); }

    public ITypeInfo getTypeInfo() {
      // getName() is a declared-case key, so this exact lookup in MODEL finds the entity. Each
      // property's type is looked up by its full name, for example PrimaryAddress by
      // entity.Address. A new property list is built on each call.
      List<IPropertyInfo> properties = Entities.MODEL.get(getName()).entrySet().stream()
          .map(p -> new Nodes.Property(p.getKey(), TypeSystem.getByFullName(p.getValue()), null)).collect(Collectors.toList());
      return new ITypeInfo() {
        public IPropertyInfo getProperty(CharSequence name) {
          // Matches ignoring case, so city finds City; an unknown name gives null.
          return properties.stream().filter(p -> p.getName().equalsIgnoreCase(name.toString())).findFirst().orElse(null);
        }

        public List<? extends IPropertyInfo> getProperties() { return properties; }
      };
    }
  }
}
