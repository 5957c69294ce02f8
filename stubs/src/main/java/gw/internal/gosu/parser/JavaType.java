// Stand-in for the host platform (not available to this project): the type of a Java class, read
// through Java reflection (bean properties, supertypes, arrays).
package gw.internal.gosu.parser;

import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.java.IJavaType;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JavaType implements IJavaType {
  private static final Map<Class<?>, JavaType> TYPES = new ConcurrentHashMap<Class<?>, JavaType>();
  private final Class<?> _class;

  protected JavaType(Class<?> cls) {
    _class = cls;
  }

  public static JavaType get(Class<?> cls) {
    return TYPES.computeIfAbsent(cls, JavaType::new);
  }

  public Class<?> getBackingClass() { return _class; }

  public String getName() {
    return _class.isArray() ? getComponentType().getName() + "[]" : _class.getName().replace('$', '.');
  }

  public String getRelativeName() {
    String name = getName();
    String ns = getNamespace();
    return ns == null ? name : name.substring(ns.length() + 1);
  }

  public String getNamespace() {
    if (_class.isArray()) {
      return getComponentType().getNamespace();
    }
    Package p = _class.getPackage();
    return p == null || _class.isPrimitive() ? null : p.getName();
  }

  public IType getArrayType() { return get(java.lang.reflect.Array.newInstance(_class, 0).getClass()); }
  public IType getComponentType() { return _class.isArray() ? get(_class.getComponentType()) : null; }
  public IType getGenericType() { return this; }
  /**
   * Generic Java classes get no type parameters here and never count as parameterized, unlike
   * Gosu, whose Java types carry their type variables.
   */
  public IType[] getTypeParameters() { return new IType[0]; }
  public IType getSupertype() { return _class.getSuperclass() == null ? null : get(_class.getSuperclass()); }

  public List<? extends IType> getInterfaces() {
    List<IType> result = new ArrayList<IType>();
    for (Class<?> i : _class.getInterfaces()) {
      result.add(get(i));
    }
    return result;
  }

  public ITypeInfo getTypeInfo() {
    return new ITypeInfo() {
      public IPropertyInfo getProperty(CharSequence propName) {
        for (IPropertyInfo p : getProperties()) {
          if (p.getName().equals(propName.toString())) {
            return p;
          }
        }
        return null;
      }

      public List<? extends IPropertyInfo> getProperties() {
        List<IPropertyInfo> result = new ArrayList<IPropertyInfo>();
        try {
          for (PropertyDescriptor pd : Introspector.getBeanInfo(_class).getPropertyDescriptors()) {
            Method getter = pd.getReadMethod();
            if (getter != null) {
              result.add(new JavaPropertyInfo(JavaType.this, capitalize(pd.getName()), get(pd.getPropertyType()),
                  getter.isAnnotationPresent(Deprecated.class)));
            }
          }
        } catch (IntrospectionException e) {
          throw new RuntimeException(e);
        }
        return result;
      }
    };
  }

  private static String capitalize(String name) {
    return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
  }

  /**
   * There is no type loader in this stub, while in Gosu each type belongs to the loader that
   * produced it.
   */
  public ITypeLoader getTypeLoader() { return null; }
  public boolean isArray() { return _class.isArray(); }
  public boolean isEnum() { return _class.isEnum(); }
  public boolean isPrimitive() { return _class.isPrimitive(); }
  public boolean isParameterizedType() { return false; }
  public boolean isValid() { return true; }

  public boolean isAssignableFrom(IType type) {
    return type instanceof JavaType && _class.isAssignableFrom(((JavaType) type)._class);
  }

  public String toString() { return getName(); }
}
