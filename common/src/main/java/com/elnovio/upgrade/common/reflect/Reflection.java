/*
 * Static helpers that read and write fields and call methods by name through Java reflection. Each
 * one calls setAccessible first, so private members work too. Most lookups go through the
 * find...Quietly searches, which walk up the class hierarchy and return null on a miss. The
 * non-quiet find... wrappers turn that miss into IllegalArgumentException, and most public entry
 * points wrap any failure in IllegalStateException. writeField differs: it only sees fields
 * declared directly on the class it is given.
 */
package com.elnovio.upgrade.common.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Arrays;

public class Reflection
{
    /*
     * Writes given static field for given type and name with given object
     * It assumes that such field exists and accessible for modification.
     */
    public static void writeStaticField(Class<?> type, String fieldName, Object value)
    {
        // A null instance makes writeField pass the Class object as the target, which Field.set
        // ignores for a static field.
        writeField(type, null, fieldName, value);
    }

    public static void writeField(Class<?> owner, Object object, String fieldName, Object value)
    {
        try
        {
            // Only fields declared on owner itself are seen, so an inherited field is not found
            // here and ends in the IllegalStateException below.
            Field field = owner.getDeclaredField(fieldName);
            field.setAccessible(true);

            field.set(object == null ? owner : object, value);
        }
        catch (Exception e)
        {
            // Any failure is rethrown wrapped with the field name and owner, whether the field is
            // missing, access is refused or the value has the wrong type.
            throw new IllegalStateException(
                    String.format("Failed to get read field '%s' of class '%s' through reflection!", fieldName, owner),
                    e);
        }
    }

    public static void writeFieldToSelf(Object self, String fieldName, Object value)
    {
        // Uses the runtime class of self, so a field declared in a superclass of that class cannot
        // be written this way.
        writeField(self.getClass(), self, fieldName, value);
    }

    public static <T> T readStaticField(String fieldOwner, String fieldName, Class<T> type)
    {
        try
        {
            // Class.forName loads and initializes the named class; a missing class is rethrown
            // unchecked as RuntimeException.
            return readField(Class.forName(fieldOwner), null, fieldName, type);
        }
        catch (ClassNotFoundException e)
        {
            throw new RuntimeException(e);
        }
    }

    public static <T> T readStaticField(Class<?> fieldOwner, String fieldName, Class<T> type)
    {
        return readField(fieldOwner, null, fieldName, type);
    }

    public static <T> T readField(Object object, String fieldName, Class<T> type)
    {
        return readField(object.getClass(), object, fieldName, type);
    }

    public static boolean hasField(Object object, String fieldName, Class<?> type)
    {
        // Goes through the quiet search, so a miss gives false instead of an exception; the
        // field's declared type must be type or a subtype of it.
        return findDeclaredFieldQuietly(object.getClass(), fieldName, type) != null;
    }

    public static boolean hasMethod(Object object, String methodName, Class<?>[] paramTypes)
    {
        // Parameter types must equal the declared ones exactly, element for element, so
        // Integer.class does not match an int parameter.
        return findDeclaredMethodQuietly(object.getClass(), methodName, paramTypes) != null;
    }

    private static <T> T readField(Class<?> owner, Object object, String fieldName, Class<T> type)
    {
        try
        {
            // The type argument both filters the search and casts the value: the field's type must
            // be assignable to it, so an ArrayList field is found with List.class.
            Field field = findDeclaredField(owner, fieldName, type);
            field.setAccessible(true);
            return type.cast(field.get(object));
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Failed to get read field through reflection!", e);
        }
    }

    public static Object readField(Object object, String fieldName)
    {
        try
        {
            // A null type turns off the type filter, so the first field with this name in the
            // search order is read.
            Field field = findDeclaredField(object.getClass(), fieldName, null);
            field.setAccessible(true);
            return field.get(object);
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Failed to get read field through reflection!", e);
        }
    }

    public static <T,P> T invoke(Object object, String methodName, Class<T> returnType, Class<P> paramType, P arg)
    {
        try
        {
            // Only a one-parameter method whose declared parameter type is exactly paramType
            // matches.
            Method method = findDeclaredMethod(object.getClass(), methodName, new Class[]{paramType});
            method.setAccessible(true);
            return returnType.cast(method.invoke(object, arg));
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Failed to invoke method through reflection!", e);
        }
    }

    public static void invokeStatic(String methodOwner, String methodName)
    {
        try
        {
            // Calls a no-argument static method. Void.class casts only null, so the method is
            // expected to return nothing.
            invokeStatic(Class.forName(methodOwner), methodName, Void.class, new Class[0], null);
        }
        catch (ClassNotFoundException e)
        {
            throw new RuntimeException(e);
        }
    }

    public static <T,P> T invokeStatic(Class<?> owner, String methodName, Class<T> returnType, Class<P> paramType, P arg)
    {
        return invokeStatic(owner, methodName, returnType, new Class[]{paramType}, new Object[]{arg});
    }

    public static <T,P> T invokeStatic(Class<?> owner, String methodName, Class<T> returnType, Class<?>[] paramTypes, Object[] args)
    {
        try
        {
            Method method = findDeclaredMethod(owner, methodName, paramTypes);
            method.setAccessible(true);
            // Method.invoke ignores the owner passed as receiver when the method is static.
            return returnType.cast(method.invoke(owner, args));
        }
        catch (IllegalAccessException e)
        {
            // Only these two checked exceptions are wrapped. A missing method, wrong arguments or
            // a failed cast of the result propagate unwrapped.
            throw new IllegalStateException("Failed to invoke static method through reflection!", e);
        }
        catch (InvocationTargetException e)
        {
            throw new IllegalStateException("Failed to invoke static method through reflection!", e);
        }
    }

    public static <T> T invoke(Object object, String methodName, Class<T> returnType, Class<?>[] paramTypes, Object[] args)
    {
        try
        {
            Method method = findDeclaredMethod(object.getClass(), methodName, paramTypes);
            method.setAccessible(true);
            return returnType.cast(method.invoke(object, args));
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Failed to invoke method through reflection!", e);
        }
    }

    private static Method findDeclaredMethod(Class<?> sourceClass, String methodName, Class<?>[] paramTypes)
    {
        Method method = findDeclaredMethodQuietly(sourceClass, methodName, paramTypes);

        if (method != null)
            return method;

        throw new IllegalArgumentException(MessageFormat.format("Unable to find method with name {0} and arg types {1}",
                methodName, Arrays.asList(paramTypes)));
    }

    private static Method findDeclaredMethodQuietly(Class<?> sourceClass, String methodName, Class<?>[] paramTypes)
    {
        // Checks this class's declared methods and then recurses into the superclass, so the most
        // derived declaration wins. Interfaces are never searched.
        for (Method method : sourceClass.getDeclaredMethods())
        {
            if (method.getName().equals(methodName) && Arrays.equals(method.getParameterTypes(), paramTypes))
                return method;
        }

        if (sourceClass.getSuperclass() != null)
            return findDeclaredMethodQuietly(sourceClass.getSuperclass(), methodName, paramTypes);

        return null;
    }

    private static Field findDeclaredField(Class<?> sourceClass, String fieldName, Class<?> fieldType)
    {
        Field field = findDeclaredFieldQuietly(sourceClass, fieldName, fieldType);

        if (field != null)
            return field;

        throw new IllegalArgumentException(
                MessageFormat.format("Unable to find field with name {0} of type {1}", fieldName,
                        fieldType));
    }

    private static Field findDeclaredFieldQuietly(Class<?> sourceClass, String fieldName, Class<?> fieldType)
    {
        // Searches the class's own fields first, then each interface depth-first through its
        // super-interfaces, then the superclass chain. The first match wins, so a field that hides
        // an inherited one with the same name is the one returned.
        for (Field field : sourceClass.getDeclaredFields())
        {
            if (field.getName().equals(fieldName) && (fieldType == null || fieldType.isAssignableFrom(field.getType())))
                return field;
        }

        for (Class<?> parentInterface : sourceClass.getInterfaces())
        {
            Field fieldFromInterface = findDeclaredFieldQuietly(parentInterface, fieldName, fieldType);

            if (fieldFromInterface != null)
                return fieldFromInterface;
        }

        if (sourceClass.getSuperclass() != null)
            return findDeclaredFieldQuietly(sourceClass.getSuperclass(), fieldName, fieldType);

        return null;
    }

    public static <T> T createNewInstanceQuietly(String classFqn)
    {
        try
        {
            // Needs an accessible no-argument constructor, and any failure, including a missing
            // class, yields null. The cast to T is unchecked, so a wrong type shows up as
            // ClassCastException where the caller assigns the result.
            return (T) Class.forName(classFqn).newInstance();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static <T extends Object> T invoke(Object object, String methodName, Class<T> returnType)
    {
        try
        {
            // Matches only a method that takes no parameters.
            Method method = findDeclaredMethod(object.getClass(), methodName, new Class[]{});
            method.setAccessible(true);
            return returnType.cast(method.invoke(object));
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Failed to invoke method through reflection!", e);
        }
    }
}
