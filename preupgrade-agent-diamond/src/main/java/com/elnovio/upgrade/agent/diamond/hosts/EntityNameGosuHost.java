/*
 * Pairs an entity display-name node with its matching entity definition and reaches the entity's
 * members through reflection. create finds the entity whose name matches the node's name
 * case-insensitively. getDisplayName and getParsedElement read a display name and the parse result
 * stored in its copy field. Validation errors are joined with newlines, and a missing or empty
 * error list yields null.
 */
package com.elnovio.upgrade.agent.diamond.hosts;

import com.google.common.base.Joiner;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.displayName.DisplayName;
import com.elnovio.pl.system.entity.displayName.Entity;
import com.elnovio.pl.system.entity.displayName.EntityNode;
import com.elnovio.upgrade.agent.base.hosts.AbstractEntityNameGosuHost;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.common.reflect.Reflection;

import gw.lang.parser.IParseResult;
import gw.lang.parser.IParsedElement;

import java.util.List;

public class EntityNameGosuHost
    extends AbstractEntityNameGosuHost {
  public EntityNameGosuHost(EntityNode node, Entity entity) {
    super(node, entity);
  }

  public static GosuHost create(EntityNode node) {
    for (Entity entity : PLDependencies.getDisplayNamesLoader().getDisplayNames().getEntities()) {
      // The entity name is read reflectively and compared ignoring case, and the first match wins.
      // If nothing matches, the loop ends in an IllegalStateException.
      if (Reflection.<String>invoke(entity, "getEntityName", String.class).equalsIgnoreCase(node.getName())) {
        return new EntityNameGosuHost(node, entity);
      }
    }
    throw new IllegalStateException("Entity name not found: " + node.getName());
  }

  @Override
  protected DisplayName getDisplayName(String type) {
    // Invokes getDisplayName reflectively, with type as its single String argument.
    return Reflection.invoke(_entity, "getDisplayName", DisplayName.class, String.class, type);
  }

  @Override
  protected IParsedElement getParsedElement(DisplayName displayName) {
    // The parsed element comes from the private parsedExpressionCopy field of the display name.
    return Reflection.<IParseResult>readField(displayName, "parsedExpressionCopy", IParseResult.class).getParsedElement();
  }

  @Override
  public String getValidationError() {
    List<String> errors = _entity.getValidationErrors();
    if (errors == null || errors.isEmpty()) {
      return null;
    }
    return Joiner.on("\n").join(errors);
  }
}
