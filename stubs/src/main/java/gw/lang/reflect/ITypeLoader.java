// Stand-in for the host platform (not available to this project): a source of types that
// TypeSystem asks by full name; loaders are registered with TypeSystem.pushTypeLoader.
package gw.lang.reflect;

import java.util.Set;
import gw.lang.reflect.module.IModule;

public interface ITypeLoader {
  /** The type of that name, or null if this loader does not know it. */
  IType getType(String fullyQualifiedName);
  Set<? extends CharSequence> getAllTypeNames();
  IModule getModule();
}
