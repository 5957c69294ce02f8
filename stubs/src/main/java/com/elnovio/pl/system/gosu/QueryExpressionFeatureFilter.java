// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.system.gosu;

import gw.lang.reflect.IAnnotatedFeatureInfo;
import gw.lang.reflect.IFeatureInfo;
import gw.lang.reflect.IType;

public class QueryExpressionFeatureFilter {
  private static final QueryExpressionFeatureFilter INSTANCE = new QueryExpressionFeatureFilter();
  public static QueryExpressionFeatureFilter instance() { return INSTANCE; }
  public boolean acceptFeature(IType rootType, IFeatureInfo feature) { return feature != null && !(feature instanceof IAnnotatedFeatureInfo && ((IAnnotatedFeatureInfo) feature).isDeprecated()); }
}
