/*
 * Wraps one entity's display-name definitions as a Gosu host. create resolves the entity type from
 * the node name and fetches its display-name Entity. Per-type display names, their parsed
 * expression copies and their parse errors are reached by reflection on members of the
 * display-name classes. getValidationError compiles all display names, then gathers the
 * parse-error stack traces of every display name listed on the node.
 */
package com.elnovio.upgrade.agent.carbon.hosts;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.displayName.DisplayName;
import com.elnovio.pl.system.entity.displayName.DisplayNameNode;
import com.elnovio.pl.system.entity.displayName.Entity;
import com.elnovio.pl.system.entity.displayName.EntityNode;
import com.elnovio.upgrade.agent.base.hosts.AbstractEntityNameGosuHost;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.common.reflect.Reflection;

import gw.lang.parser.IExpression;
import gw.lang.parser.IParsedElement;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.io.PrintWriter;
import java.io.StringWriter;

public class EntityNameGosuHost extends AbstractEntityNameGosuHost {
  private EntityNameGosuHost(EntityNode node, Entity entity) {
    super(node, entity);
  }

  public static GosuHost create(EntityNode node) {
    // The Gosu type name is the node name under the "entity." namespace, e.g. a node named
    // "Policy" gives "entity.Policy".
    IType entityType = TypeSystem.getByFullName("entity." + node.getName());
    Entity entity = PLDependencies.getDisplayNamesLoader().getDisplayNames().getEntity(entityType);
    return new EntityNameGosuHost(node, entity);
  }

  @Override
  protected DisplayName getDisplayName(String type) {
    return Reflection.invoke(_entity, "getDisplayName", DisplayName.class, String.class, type);
  }

  @Override
  protected IParsedElement getParsedElement(DisplayName displayName) {
    return Reflection.readField(displayName, "parsedExpressionCopy", IExpression.class);
  }

  @Override
  public String getValidationError() {
    // Compiling first makes the parse errors read below reflect the current display-name
    // expressions.
    _entity.compileAllDisplayNames();

    StringWriter sw = new StringWriter();
    PrintWriter pout = new PrintWriter(sw);

    for (DisplayNameNode displayNameNode : _node.getDisplayNames()) {
      DisplayName displayName = getDisplayName(displayNameNode.getType());
      // Each display name's parse error is read by reflection, and any non-null error has its
      // stack trace appended to the shared writer.
      RuntimeException e = Reflection.invoke(displayName, "getParseError", RuntimeException.class);
      if (e != null) {
        e.printStackTrace(pout);
      }
    }

    String msg = sw.toString();
    // With no parse errors the result is null rather than an empty string; otherwise all stack
    // traces come back as one text.
    return msg.isEmpty() ? null : msg;
  }
}
