// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package gw.lang.reflect.gs;

import java.net.URL;

public interface IGosuClassRepository {
  URL findResource(String resourceName);
}
