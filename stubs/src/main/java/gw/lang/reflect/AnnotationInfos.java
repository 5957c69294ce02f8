// Stand-in for the host platform (not available to this project): the annotations of a feature,
// usable both as the list newer releases return and, through values(), as the map by type that
// older releases return.
package gw.lang.reflect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AnnotationInfos extends ArrayList<IAnnotationInfo> {
  public Collection<List<IAnnotationInfo>> values() {
    Map<IType, List<IAnnotationInfo>> byType = new LinkedHashMap<IType, List<IAnnotationInfo>>();
    for (IAnnotationInfo info : this) {
      byType.computeIfAbsent(info.getType(), t -> new ArrayList<IAnnotationInfo>()).add(info);
    }
    return byType.values();
  }
}
