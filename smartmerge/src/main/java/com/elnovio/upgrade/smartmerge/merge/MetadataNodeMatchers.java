/*
 * Builds ordered lists of match-key builders for typelist, entity and display-name metadata from
 * the schema mappings. Each list starts with a builder for comments with the same element name.
 * Next comes one builder per mapped element, which combines same parent, element name and key.
 * Last comes a fallback that needs the same parent, name, values and position.
 */
package com.elnovio.upgrade.smartmerge.merge;

import com.elnovio.upgrade.smartmerge.merge.matcher.ByOptionalAttribute;
import com.elnovio.upgrade.smartmerge.merge.matcher.CombinedMatchKeyBuilder;
import com.elnovio.upgrade.smartmerge.merge.matcher.Comment;
import com.elnovio.upgrade.smartmerge.merge.matcher.ForElement;
import com.elnovio.upgrade.smartmerge.merge.matcher.MatchKeyBuilder;
import com.elnovio.upgrade.smartmerge.merge.matcher.RenamedElement;
import com.elnovio.upgrade.smartmerge.merge.matcher.SameElementName;
import com.elnovio.upgrade.smartmerge.merge.matcher.SameParent;
import com.elnovio.upgrade.smartmerge.merge.matcher.SamePosition;
import com.elnovio.upgrade.smartmerge.merge.matcher.SameValues;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * Metadata-specific logic for matching XML elements
 *
 */
class MetadataNodeMatchers {

  static List<MatchKeyBuilder> buildTypelistMatcher() {
    // Typelists also get a builder for nodes under the same parent that are tied to the two
    // typelist-extension element names. It is added after the fallback.
    MatchKeyBuilder elementRenamedBuilder = CombinedMatchKeyBuilder.combine(new SameParent(), new RenamedElement("internaltypelistextension", "typelistextension"));
    List<MatchKeyBuilder> typeListBuilders = buildMatcher(MetadataSchemas.TYPELIST_MAPPING);
    typeListBuilders.add(elementRenamedBuilder);
    return typeListBuilders;
  }

  static List<MatchKeyBuilder> buildEntityMatcher() {
    return buildMatcher(MetadataSchemas.ENTITY_MAPPING);
  }

  static List<MatchKeyBuilder> buildDisplayNamesMatcher() {
    return buildMatcher(MetadataSchemas.DISPLAY_NAMES_MAPPING);
  }

  private static List<MatchKeyBuilder> buildMatcher(Map<String, String> mapping) {
    // The three streams are joined in order: comment builder, mapped builders, then fallback.
    return Stream
        .of(
            Stream.of(
                CombinedMatchKeyBuilder.combine(
                    new SameElementName(),
                    Comment.isComment()
                )
            ),
            buildMappingMatchers(mapping),

            Stream.of(
                CombinedMatchKeyBuilder.combine(
                    new SameParent(),
                    new SameElementName(),
                    new SameValues(),
                    new SamePosition()
                )
            )
        )
        .reduce(Stream::concat)
        .orElseGet(Stream::empty)
        .collect(Collectors.toList());
  }

  @NotNull
  private static Stream<MatchKeyBuilder> buildMappingMatchers(Map<String, String> mapping) {
    return mapping.entrySet()
        .stream()
        .map(entry -> buildMatcher(entry.getKey(), entry.getValue()));
  }

  @NotNull
  private static MatchKeyBuilder buildMatcher(String element, String attribute) {
    // Elements with no key are matched by position. Others are matched by their key attributes,
    // split on commas, so "predicate,desc" gives two attributes.
    MatchKeyBuilder contentMatcher =
        MetadataSchemas.NO_KEY.equals(attribute) ? new SamePosition() : new ByOptionalAttribute(false, attribute.split(","));
    return CombinedMatchKeyBuilder.combine(
        new SameParent(),
        new ForElement(element),
        contentMatcher
    );
  }
}
