/*
 * Scans a module's entity files and groups the phone columns found by PhoneColumnElement under the
 * name of the entity that owns them.
 */
package com.elnovio.upgrade.steps.util;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.elnovio.upgrade.common.util.XmlDomUtil;
import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.steps.PredefinedUpgradeStepFileSet;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class PhoneNumberUtils {
    public static final String TEMPLATES_PATH = "com/elnovio/upgrade/steps/templates/";

    private PhoneNumberUtils() {
    }

    /**
     * Return MAP where a key is an entity name and a value is List<Element> of found <column>/<column-override> nodes.
     *
     * @return entity names with their elements, each -> column.
     */
    public static Map<String, List<Element>> findEntitiesWithPhoneColumns(Module module) {
        // Files without phone columns are filtered out; two files describing the same entity have
        // their lists concatenated into one immutable list.
        return module.findIn(PredefinedUpgradeStepFileSet.ENTITIES.getPattern())
                .map(XmlDomUtil::toXmlDocument)
                .map(PhoneColumnElement::findAll)
                .filter(list -> !list.isEmpty())
                .collect(Collectors.toMap(PhoneNumberUtils::entityName, Function.identity(), (m1, m2) -> ImmutableList.copyOf(Iterables.concat(m1, m2))));
    }

    private static String entityName(List<Element> columns) {
        // Takes the owning entity from any column's parent element; the earlier empty-list filter
        // keeps get() from failing here.
        return columns.stream()
                .map(Node::getParentNode)
                .map(Element.class::cast)
                .map(PhoneNumberUtils::entityName)
                .findAny()
                .get();
    }

    private static String entityName(Element entity) {
        // A delegate element is named by its name attribute, others by entity, falling back to
        // entityName when entity is missing and getAttribute returns "".
        if (isDelegate(entity)) {
            return entity.getAttribute("name");
        }

        String name = entity.getAttribute("entity");

        return "".equals(name) ? entity.getAttribute("entityName") : name;
    }

    private static boolean isDelegate(Element entity) {
        return "delegate".equals(entity.getTagName());
    }
}
