/*
 * Host for one entity's display-name definitions, built on AbstractEntityNameGosuHost, which reads
 * _entity here. create looks up both the entity node and the entity through the display names
 * loader. getValidationError formats each issue as "[line:column] message" followed by a newline,
 * and returns null when the list is null or empty. parseEntityNode turns raw bytes back into an
 * entity node.
 */
package com.elnovio.upgrade.agent.ferrite.hosts;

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
        EntityNode node = PLDependencies.getDisplayNamesLoader().getEntityNode(name);
        // The type is looked up by prefixing the name, so "Contact" resolves as "entity.Contact".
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
        return displayName.getParseTree().getParsedElement();
    }

    @Override
    public String getValidationError() {
        List<DysplayNameValidationIssue> errors = _entity.getValidationErrors();

        if (errors != null && !errors.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (DysplayNameValidationIssue error : errors) {
                builder.append(String.format("[%s:%s] %s\n", error.getLine(), error.getColumn(), error.getMessage()));
            }
            return builder.toString();
        }
        return null;
    }

    @Override
    protected EntityNode parseEntityNode(byte[] content) {
        return DisplayNamesLoaderImpl.parseEntity(new ByteArrayInputStream(content));
    }
}
