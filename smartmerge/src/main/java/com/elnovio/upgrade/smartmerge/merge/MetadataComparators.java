/*
 * Orders merge nodes for three kinds of metadata. TYPELIST and ENTITY compare element names first,
 * then the key attributes the schema maps that element to, in the listed order. PROPERTIES puts
 * comment nodes first and sorts the rest by #key, ignoring case.
 */
package com.elnovio.upgrade.smartmerge.merge;

import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.storage.Content;

import java.util.Comparator;
import java.util.Map;
import java.util.Objects;

public enum MetadataComparators implements Comparator<MergeNode> {
  TYPELIST {
    @Override
    public int compare(MergeNode o1, MergeNode o2) {
      return compare(o1, o2, MetadataSchemas.TYPELIST_MAPPING);
    }
  },
  ENTITY {
    @Override
    public int compare(MergeNode o1, MergeNode o2) {
      return compare(o1, o2, MetadataSchemas.ENTITY_MAPPING);
    }
  },
  PROPERTIES {
    @Override
    public int compare(MergeNode o1, MergeNode o2) {
      boolean o1Comment = o1.isComment();
      boolean o2Comment = o2.isComment();
      if (o1Comment && o2Comment) {
        return 0;
      } else if (o1Comment) {
        return -1;
      } else if (o2Comment) {
        return 1;
      } else {
        // Comments compare equal to each other, so their relative order depends only on the sort
        // that uses this comparator.
        return o1.attribute("#key").getValue().compareToIgnoreCase(o2.attribute("#key").getValue());
      }
    }
  };

  static int compare(MergeNode o1, MergeNode o2, Map<String, String> attributesMap) {
    if (!Objects.equals(o1.getName(), o2.getName())) {
      return o1.getName().compareTo(o2.getName());
    }

    // The names are equal at this point. An element missing from the mapping counts as having no
    // key and compares equal.
    String attributes = attributesMap.getOrDefault(o1.getName(), MetadataSchemas.NO_KEY);
    if (MetadataSchemas.NO_KEY.equals(attributes)) {
      return 0;
    } else {
      // The attributes are compared in order. For example, checkconstraint uses predicate, then
      // desc only on a tie. A missing attribute sorts before a present one.
      for (String attribute : attributes.split(",")) {
        Content value1 = o1.trait(attribute);
        Content value2 = o2.trait(attribute);

        if (value1 == null) {
          if (value2 != null) {
            return -1;
          }
        } else {
          if (value2 == null) {
            return 1;
          }
          int result = value1.value().compareTo(value2.value());
          if (result != 0) {
            return result;
          }
        }
      }
      return 0;
    }
  }
}
