/*
 * Hosts the Gosu display-name definitions of a single entity, loaded through the platform's
 * display-names loader. The static create method resolves the entity node and entity for a name,
 * and the overrides give the base class the display names, their parse trees, validation errors
 * and the parsing of upgraded content.
 */
package com.elnovio.upgrade.agent.emerald.hosts;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.displayName.DisplayName;
import com.elnovio.pl.system.entity.displayName.DisplayNamesLoaderImpl;
import com.elnovio.pl.system.entity.displayName.DysplayNameValidationIssue;
import com.elnovio.pl.system.entity.displayName.Entity;
import com.elnovio.pl.system.entity.displayName.EntityNode;
import com.elnovio.upgrade.agent.base.hosts.AbstractEntityNameGosuHost;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;

import gw.lang.parser.IParsedElement;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.io.ByteArrayInputStream;
import java.util.List;

public class EntityNameGosuHost extends AbstractEntityNameGosuHost {

  public EntityNameGosuHost(EntityNode node, Entity entity) {
    super(node, entity);
  }

  public static GosuHost create(String name) {
    // The node comes from the loader by plain name, while the entity is looked up through its
    // type, "entity." followed by the name.
    EntityNode node = PLDependencies.getDisplayNamesLoader().getEntityNode(name);
    IType entityType = TypeSystem.getByFullName("entity." + name);
    Entity entity = PLDependencies.getDisplayNamesLoader().getEntity(entityType);
    return new EntityNameGosuHost(node, entity);
  }

  @Override
  protected DisplayName getDisplayName(String type) {
    return _entity.getDisplayName(type);
  }

  @Override
  protected IParsedElement getParsedElement(DisplayName displayName) {
    // The parsed element comes from the parse tree already stored on the display name; no new
    // parse is done here.
    return displayName.getParseTree().getParsedElement();
  }

  @Override
  public String getValidationError() {
    List<DysplayNameValidationIssue> errors = _entity.getValidationErrors();
    if (errors != null && !errors.isEmpty()) {
      StringBuilder builder = new StringBuilder();
      for (DysplayNameValidationIssue error : errors) {
        // Each issue becomes one line such as "[3:7] message"; null is returned when there are no
        // issues.
        builder.append(String.format("[%s:%s] %s\n", error.getLine(), error.getColumn(), error.getMessage()));
      }
      return builder.toString();
    }
    return null;
  }

  @Override
  protected EntityNode parseEntityNode(byte[] content) {
    // Upgraded bytes are parsed directly as an entity definition, without going through the loader
    // instance.
    return DisplayNamesLoaderImpl.parseEntity(new ByteArrayInputStream(content));
  }
}
