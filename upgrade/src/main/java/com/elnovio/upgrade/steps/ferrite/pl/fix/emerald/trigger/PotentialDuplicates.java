/*
 * Pairs one FormatCell child with the transformed descendant it is compared against, to decide
 * whether the child is a copy.
 */
package com.elnovio.upgrade.steps.ferrite.pl.fix.emerald.trigger;

import io.vavr.Tuple2;

import java.util.Objects;

import org.w3c.dom.Node;

import static com.elnovio.upgrade.steps.util.FunctionalDomUtils.attributes;

class PotentialDuplicates {
    // use null for padding
    private final Node transformedDescendant;
    final Node potentialDuplicate;

    PotentialDuplicates(final Node potentialDuplicate, final Node transformedDescendant) {
        this.transformedDescendant = transformedDescendant;
        this.potentialDuplicate = potentialDuplicate;
    }

    /**
     * Padding never matches, which stops dropWhile at the end of the shorter list.
     */
    boolean match() {
        return transformedDescendant != null && potentialDuplicate != null &&  namesMatch() && attributesMatch();
    }

    private boolean namesMatch() {
        return Objects.equals(transformedDescendant.getNodeName(), potentialDuplicate.getNodeName());
    }

    /**
     * The child may lack attributes the transformed node has, but any extra attribute other than
     * an id starting with PCFUpgrade fails the match.
     */
    private boolean attributesMatch() {
        return attributes(transformedDescendant).containsAll(
                attributes(potentialDuplicate).filter(attribute -> !idGeneratedByEmeraldTrigger(attribute)));
    }

    private static boolean idGeneratedByEmeraldTrigger(final Tuple2<String, String> attribute) {
        return attribute._1.equals("id") && attribute._2.startsWith("PCFUpgrade");
    }
}
