// Stand-in for the host platform (not available to this project): the host's type system. Types
// are looked up by full name in the registered type loaders (pushTypeLoader, newest first), then
// as Java classes; a name ending in "[]" is the array of its component type.
package gw.lang.reflect;

import gw.internal.gosu.parser.ErrorType;
import gw.internal.gosu.parser.JavaType;
import gw.internal.gosu.parser.NamespaceType;
import gw.lang.reflect.java.IJavaType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import gw.lang.reflect.module.IModule;

public class TypeSystem {
  private static final List<ITypeLoader> LOADERS = new CopyOnWriteArrayList<ITypeLoader>();
  private static final Map<String, IType> CACHE = new ConcurrentHashMap<String, IType>();

  public static void pushTypeLoader(ITypeLoader loader) {
    LOADERS.add(0, loader);
    CACHE.clear();
  }

  public static void removeTypeLoader(ITypeLoader loader) {
    LOADERS.remove(loader);
    CACHE.clear();
  }

  public static List<ITypeLoader> getAllTypeLoaders() {
    return LOADERS;
  }

  @SuppressWarnings("unchecked")
  public static <T extends ITypeLoader> T getTypeLoader(Class<? extends T> loaderClass) {
    for (ITypeLoader loader : LOADERS) {
      if (loaderClass.isInstance(loader)) {
        return (T) loader;
      }
    }
    return null;
  }

  public static IType get(Class<?> cls) {
    return JavaType.get(cls);
  }

  public static IType getByFullName(String fullyQualifiedName) {
    IType type = getByFullNameIfValid(fullyQualifiedName);
    if (type == null) {
      throw new RuntimeException(new ClassNotFoundException(fullyQualifiedName));
    }
    return type;
  }

  public static IType getByFullNameIfValid(String fullyQualifiedName) {
    IType cached = CACHE.get(fullyQualifiedName);
    if (cached != null) {
      return cached;
    }
    IType type = find(fullyQualifiedName);
    if (type != null) {
      CACHE.put(fullyQualifiedName, type);
    }
    return type;
  }

  private static IType find(String name) {
    if (name.endsWith("[]")) {
      IType component = getByFullNameIfValid(name.substring(0, name.length() - 2));
      return component == null ? null : component.getArrayType();
    }
    for (ITypeLoader loader : LOADERS) {
      IType type = loader.getType(name);
      if (type != null) {
        return type;
      }
    }
    for (IJavaType primitive : new IJavaType[]{IJavaType.pBOOLEAN, IJavaType.pBYTE, IJavaType.pCHAR, IJavaType.pSHORT,
        IJavaType.pINT, IJavaType.pLONG, IJavaType.pFLOAT, IJavaType.pDOUBLE, IJavaType.pVOID}) {
      if (primitive.getName().equals(name)) {
        return primitive;
      }
    }
    String binaryName = name;
    while (true) {
      try {
        return JavaType.get(Class.forName(binaryName, false, Thread.currentThread().getContextClassLoader()));
      } catch (ClassNotFoundException | LinkageError e) {
        int dot = binaryName.lastIndexOf('.');
        if (dot < 0) {
          return null;
        }
        // a nested class: Outer.Inner is Outer$Inner
        binaryName = binaryName.substring(0, dot) + '$' + binaryName.substring(dot + 1);
      }
    }
  }

  /** A relative name is tried as a full name, then in the java.lang package. */
  public static IType getByRelativeName(String relativeName) throws ClassNotFoundException {
    IType type = getByFullNameIfValid(relativeName);
    if (type == null) {
      type = getByFullNameIfValid("java.lang." + relativeName);
    }
    if (type == null) {
      throw new ClassNotFoundException(relativeName);
    }
    return type;
  }

  public static INamespaceType getNamespace(String namespace) {
    return new NamespaceType(namespace);
  }

  public static IErrorType getErrorType() {
    return ErrorType.INSTANCE;
  }

  public static IType getBoxType(IType primitive) {
    Class<?> cls = ((IJavaType) primitive).getBackingClass();
    Class<?> boxed = java.lang.invoke.MethodType.methodType(cls).wrap().returnType();
    return JavaType.get(boxed);
  }

  public static IType getPrimitiveType(IType boxed) {
    if (!(boxed instanceof IJavaType)) {
      return null;
    }
    Class<?> cls = java.lang.invoke.MethodType.methodType(((IJavaType) boxed).getBackingClass()).unwrap().returnType();
    return cls.isPrimitive() ? JavaType.get(cls) : null;
  }

  /** The type of persistent keys (entity ids). */
  public static IType getKeyType() {
    return get(gw.pl.persistence.core.Key.class);
  }

  public static IType getTypeFromJavaBackedType(IType type) {
    return type;
  }

  /**
   * This stub ignores refreshAll and only empties the name cache; the registered type loaders are
   * never asked to refresh, unlike the host, where refreshing reaches the loaders and their types.
   */
  public static void refresh(boolean refreshAll) {
    CACHE.clear();
  }
  /**
   * The module argument is ignored in this stub, so the name is looked up across all registered
   * loaders and Java classes, unlike the host, which resolves it within the given module.
   */
  public static IType getByFullNameIfValid(String fullyQualifiedName, IModule module) { return getByFullNameIfValid(fullyQualifiedName); }
}
