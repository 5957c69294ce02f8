package com.elnovio.upgrade.bytecode;

import com.elnovio.upgrade.common.reflect.Reflection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtMethod;
import javassist.NotFoundException;
import javassist.expr.ExprEditor;
import javassist.expr.FieldAccess;
import javassist.expr.MethodCall;
import javassist.expr.NewExpr;

/**
 * Utility methods for bytecode manipulation, that can be useful for creative upgrade shims!
 * Use only documented classes and be careful not to use bytecode level newer that the runtime (JDK count toward runtime too!)
 */
@SuppressWarnings("ALL")
public class BytecodeUtils {

  /**
   * Patches classes using defineClass method from the specified class loader
   *
   * @param classesPatcherProvider patchers providers
   * @param loader                 class loader
   */
  public static void patchClasses(ClassesPatcherProvider classesPatcherProvider, ClassLoader loader) {
    Map<String, ClassPatcher> patchers = classesPatcherProvider.getPatchers();
    for (Map.Entry<String, ClassPatcher> patcher : patchers.entrySet()) {
      String className = patcher.getKey();
      // The bytes are read through the same loader, so each patch starts from what that loader
      // would load.
      InputStream stream = loader.getResourceAsStream(className.replace('.', '/') + ".class");
      byte[] patchedClassBytes;
      try {
        patchedClassBytes = patcher.getValue().patch(stream);
      } finally {
        closeQuietly(stream);
      }
      // ClassLoader.defineClass is protected, hence the reflective call. The class must not
      // already be loaded by this loader, or the JVM rejects the second definition with
      // LinkageError.
      Reflection.invoke(loader, "defineClass", Class.class,
          new Class[]{String.class, byte[].class, Integer.TYPE, Integer.TYPE},
          new Object[]{className, patchedClassBytes, 0, patchedClassBytes.length});
    }
  }

  private static void closeQuietly(InputStream stream) {
    if (stream == null) return;
    try {
      stream.close();
    } catch (IOException ignored) {
    }
  }

  /**
   * Create a chain from multiple patchers to be applied one after another
   *
   * @param patchers patchers to be used in chain
   * @return a chain
   */
  public static ClassPatcher chain(final ClassPatcher... patchers) {
    // With no patchers the loop would never run and null would be returned.
    if (patchers.length == 0) throw new IllegalArgumentException("Empty chain is not supported");
    return new ClassPatcher() {
      public byte[] patch(InputStream bytecode) {
        byte[] bytes = null;
        for (ClassPatcher patcher : patchers) {
          // The first patcher reads the original stream and each later one reads the previous
          // output, so chain(a, b) yields b(a(original)).
          bytecode = bytes == null ? bytecode : new ByteArrayInputStream(bytes);
          bytes = patcher.patch(bytecode);
        }
        return bytes;
      }
    };
  }

  //JAVAASSIST-SPECIFIC PATCHERS MUST BE DECLARED BELOW!

  /**
   * Replaces bytecode of the specified method with a stub
   *
   * @param method method to be stubbed out
   * @return patcher that stubs out method
   */
  public static ClassPatcher replaceMethodWithStub(final String method) {
    return new StrictJavaassistClassPatcher() {
      @Override
      protected void patch(CtClass ctClass) throws Exception {
        CtMethod declaredMethod = ctClass.getDeclaredMethod(method);
        // A null body makes the method just return zero, false or null for its return type.
        declaredMethod.setBody(null);
        match();
      }
    };
  }

  /**
   * Stubs out a method and return constant
   *
   * @param method  method to be stubbed out
   * @param boolVal value to be returned
   * @return patcher that stubs out method to always return a constant
   */
  public static ClassPatcher makeReturn(String method, boolean boolVal) {
    // Boxing selects the Object overload, whose string form is then "true" or "false".
    return makeReturn(method, Boolean.valueOf(boolVal));
  }

  /**
   * Stubs out a method to always return null
   *
   * @param method method to be stubbed out
   * @return patcher that stubs out method to always return null
   */
  public static ClassPatcher makeReturnNull(String method) {
    // null concatenates as "null", giving "return null;".
    return makeReturn(method, null);
  }

  /**
   * Stubs out a method to return a constant
   *
   * @param methodName method to be stubbed out
   * @param expression expression to be used in "return " statement
   * @return patcher that will stub out a method to always return const
   */
  public static ClassPatcher makeReturn(final String methodName, final Object expression) {
    return new StrictJavaassistClassPatcher() {
      @Override
      public void patch(CtClass classToPatch) throws Exception {
        CtMethod method = classToPatch.getDeclaredMethod(methodName);
        // expression is pasted in as Java source through its string form: true gives "return
        // true;" and null gives "return null;". A String result needs its own quotes, as in
        // "\"x\"".
        method.setBody("return " + expression + ";");
        match();
      }
    };
  }

  /**
   * Replaces all reads of a boolean field with a constant
   *
   * @param fieldToReplace name of the field
   * @param value          constant value
   * @return patcher that will replace reads of the field with constant
   */
  public static ClassPatcher replaceBooleanFieldWithConstant(String fieldToReplace, boolean value) {
    // "true" or "false" is valid source text for the String variant.
    return replaceStringFieldWithConstant(fieldToReplace, Boolean.toString(value));
  }

  /**
   * Replaces all reads of a String field with a constant
   *
   * @param fieldToReplace name of the field
   * @param value          constant value
   * @return patcher that will replace reads of the field with constant
   */
  public static ClassPatcher replaceStringFieldWithConstant(final String fieldToReplace, final String value) {
    return new StrictJavaassistClassPatcher() {
      @Override
      protected void patch(CtClass ctClass) throws Exception {
        for (CtMethod ctMethod : ctClass.getDeclaredMethods()) {
          ctMethod.instrument(new ExprEditor() {
            @Override
            public void edit(FieldAccess f) throws CannotCompileException {
              // Only reads inside declared methods are rewritten; writes, constructors and static
              // initializers are left as they are. The field is matched by name only, whatever
              // class owns it.
              if (f.getFieldName().equals(fieldToReplace) && f.isReader()) {
                // value is inserted as Java source, not as a literal, so a string constant must
                // carry its own quotes.
                f.replace("$_ = " + value + ";");
                match();
              }
            }
          });
        }
      }
    };
  }

  /**
   * Replaces all calls of the specified method with no-op bytecode
   *
   * @param calleeClass class which method should be called
   * @param methodName  name of the method to be called
   * @param inMethods   names of the methods to be inspected, if empty analyzes all methods
   * @return patcher that replaces calls with no-op bytecode
   */
  public static ClassPatcher removeCalls(final String calleeClass, final String methodName, final String... inMethods) {
    return new StrictJavaassistClassPatcher() {
      @Override
      protected void patch(CtClass ctClass) throws Exception {
        List<CtMethod> methods = listMethods(ctClass, inMethods);
        for (CtMethod method : methods) {
          ExprEditor exprEditor = new ExprEditor() {
            public void edit(MethodCall m) throws CannotCompileException {
              // The callee class is compared by exact fully qualified name.
              if (m.getClassName().equals(calleeClass) && m.getMethodName().equals(methodName)) {
                // The whole call is replaced by an empty block.
                m.replace("{}");
                match();
              }
            }
          };
          method.instrument(exprEditor);
        }
      }
    };
  }

  /**
   * Adds a field of the specified type
   *
   * @param fieldName    field name
   * @param fieldTypeName field type
   * @return patcher that introduces a field on the class
   */
  public static ClassPatcher injectField(final String fieldName, final String fieldTypeName) {
    return new StrictJavaassistClassPatcher() {
      @Override
      protected void patch(CtClass ctClass) throws Exception {
        CtClass fieldType = getCtClassByName(fieldTypeName);
        // The new field has no initializer, so it holds its type's default value. A name already
        // present in the class makes addField fail.
        ctClass.addField(new CtField(fieldType, fieldName, ctClass));
        match();
      }
    };
  }

  /**
   * Injects a callback after every call of the specified method
   *
   * @param calleeType         type of the callee
   * @param methodToIntercept  method calls to be intercepted
   * @param callbackMethodFqn  callback's FQN
   * @param inMethods          names of the methods to be inspected, if empty analyzes all methods
   * @return patcher that intercepts method calls
   */
  public static ClassPatcher addAfterMethodCallCallback(final String calleeType, final String methodToIntercept, final String callbackMethodFqn, final String... inMethods) {
    return new StrictJavaassistClassPatcher() {
      @Override
      protected void patch(CtClass ctClass) throws Exception {
        List<CtMethod> methods = listMethods(ctClass, inMethods);
        for (CtMethod ctMethod : methods) {
          ctMethod.instrument(new ExprEditor() {
            @Override
            public void edit(MethodCall m) throws CannotCompileException {
              if (m.getClassName().equals(calleeType) && m.getMethodName().equals(methodToIntercept)) {
                // $proceed($$) performs the original call. The callback then gets this (the object
                // whose method contains the call, not the callee), the argument array and the
                // result. The result is cast back to the call's return type.
                m.replace("{" +
                    "Object result=($w)($r)$proceed($$); " +
                    callbackMethodFqn + "(this, $args, result); " +
                    "$_=($r)result; " +
                    "}");
                match();
              }
            }
          });
        }
      }
    };
  }

  /**
   * Injects a callback after the specified method
   *
   * @param methodToIntercept method to be intercepted
   * @param callbackMethodFqn callback's FQN
   * @return patcher that intercept method calls
   */
  public static ClassPatcher addAfterMethodCallback(String methodToIntercept, String callbackMethodFqn) {
    // An empty argTypes list selects the method by name only.
    return addAfterMethodCallback(methodToIntercept, Collections.<Class>emptyList(), callbackMethodFqn);
  }

  /**
   * Injects a callback before the specified method
   *
   * @param methodToIntercept method to be intercepted
   * @param argTypes          types of the arguments
   * @param callbackMethodFqn callback's FQN
   * @return patcher that intercept method calls
   */
  public static ClassPatcher addBeforeMethodCallback(final String methodToIntercept, final List<Class> argTypes, final String callbackMethodFqn) {
    return new StrictJavaassistClassPatcher() {
      @Override
      protected void patch(CtClass ctClass) throws Exception {
        CtMethod ctMethod = getDeclaredCtMethod(ctClass, argTypes, methodToIntercept);
        // The callback runs as callbackMethodFqn(this, argument array) before the original body.
        ctMethod.insertBefore(callbackMethodFqn + "(this, $args);");
        match();
      }
    };
  }

  /**
   * Injects a callback before the specified method
   *
   * @param methodToIntercept method to be intercepted
   * @param callbackMethodFqn callback's FQN
   * @return patcher that intercept method calls
   */
  public static ClassPatcher addBeforeMethodCallback(String methodToIntercept, String callbackMethodFqn) {
    return addBeforeMethodCallback(methodToIntercept, Collections.<Class>emptyList(), callbackMethodFqn);
  }

  /**
   * Injects a callback after the specified method
   *
   * @param methodToIntercept method to be intercepted
   * @param argTypes          types of the arguments
   * @param callbackMethodFqn callback's FQN
   * @return patcher that intercept method calls
   */
  public static ClassPatcher addAfterMethodCallback(final String methodToIntercept, final List<Class> argTypes, final String callbackMethodFqn) {
    return new StrictJavaassistClassPatcher() {
      @Override
      protected void patch(CtClass ctClass) throws Exception {
        CtMethod ctMethod = getDeclaredCtMethod(ctClass, argTypes, methodToIntercept);
        // $_ is the method's return value. insertAfter code runs only on normal return, not when
        // the method throws.
        ctMethod.insertAfter(callbackMethodFqn + "(this, $args, $_);");
        match();
      }
    };
  }

  private static CtMethod getDeclaredCtMethod(CtClass ctClass, List<Class> argTypes, String methodToIntercept) throws NotFoundException {
    CtMethod ctMethod;
    CtClass[] ctClasses = convertToCtClasses(argTypes);
    // With no argument types the first declared method with this name is taken, so overloads need
    // argTypes to pick one.
    if (ctClasses.length == 0) {
      ctMethod = ctClass.getDeclaredMethod(methodToIntercept);
    } else {
      ctMethod = ctClass.getDeclaredMethod(methodToIntercept, ctClasses);
    }
    return ctMethod;
  }

  private static CtClass[] convertToCtClasses(List<Class> argTypes) throws NotFoundException {
    CtClass[] ctClasses = new CtClass[argTypes.size()];
    for (int i = 0; i < argTypes.size(); i++) {
      String className = argTypes.get(i).getName();
      ctClasses[i] = getCtClassByName(className);
    }
    return ctClasses;
  }

  private static CtClass getCtClassByName(String className) throws NotFoundException {
    return StrictJavaassistClassPatcher.pool.get(className);
  }

  /**
   * Replaces instantiations of the specified type with an instantiation of a different type
   *
   * @param originalType    type to be substituted
   * @param replacementType a substituting type
   * @return patcher that replaces all calls
   */
  public static ClassPatcher replaceNewInstance(final String originalType, final String replacementType) {
    return new StrictJavaassistClassPatcher() {
      @Override
      protected void patch(CtClass ctClass) throws Exception {
        // Instruments every method and constructor of the class.
        ctClass.instrument(new ExprEditor() {
          @Override
          public void edit(NewExpr e) throws CannotCompileException {
            if (e.getClassName().equals(originalType)) {
              // $$ forwards the original constructor arguments, so replacementType needs a
              // constructor accepting them.
              e.replace("$_ = new " + replacementType + "($$);");
              match();
            }
          }
        });
      }
    };
  }

  /**
   * Intercepts method calls that throw exceptions, "swallows" the exception and stores NULL in the result
   *
   * @param calleeType        type of the callee
   * @param methodToIntercept method to be intercepted
   * @param inMethods         names of the methods to be inspected, if empty analyzes all methods
   * @return patcher that intercept method calls
   */
  public static ClassPatcher interceptExceptionFromMethodCallAndReturnNull(final String calleeType,
                                                                           final String methodToIntercept,
                                                                           final String... inMethods) {
    return new StrictJavaassistClassPatcher() {
      @Override
      protected void patch(CtClass ctClass) throws Exception {
        List<CtMethod> methods = listMethods(ctClass, inMethods);
        for (CtMethod method : methods) {
          ExprEditor exprEditor = new ExprEditor() {
            public void edit(MethodCall m) throws CannotCompileException {
              if (m.getClassName().equals(calleeType) && m.getMethodName().equals(methodToIntercept)) {
                // Only Exception is caught; Errors still propagate. The exception is printed to
                // standard output and the call's result becomes null.
                m.replace("{ try{$_ = $proceed($$);} catch(Exception e){System.out.println(e); $_ = null;} }");
                match();
              }
            }
          };
          method.instrument(exprEditor);
        }
      }
    };
  }

  /**
   * Javaassist-specific class patcher base class to be extended
   */
  private static abstract class StrictJavaassistClassPatcher implements ClassPatcher {

    /**
     * One static pool is shared by every patcher and by getCtClassByName. Pruning is off so
     * classes stay defrostable after toBytecode.
     */
    private final static ClassPool pool = ClassPool.getDefault();

    static {
      // switch off pruning of classes in the pool
      ClassPool.doPruning = false;
    }

    private boolean _matched;

    /**
     * Shared driver: parse into the common pool, apply the edit, and return bytes only if match()
     * was called. A wrong class, method or field name therefore fails loudly instead of yielding
     * an unchanged class. Any failure is rethrown wrapped in RuntimeException.
     */
    public final byte[] patch(InputStream in) {
      try {
        CtClass ctClass = pool.makeClass(in);
        patch(ctClass);
        if (!_matched) {
          throw new IllegalStateException(String.format("No match was found while transforming class '%s', check all parameters are correct!", ctClass.getName()));
        }
        byte[] bytes = ctClass.toBytecode();
        // toBytecode freezes the CtClass. Defrosting lets a later makeClass for the same name,
        // such as the next link of a chain, replace it instead of failing on a frozen class.
        ctClass.defrost();
        return bytes;
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }

    protected void match() {
      _matched = true;
    }

    protected abstract void patch(CtClass ctClass) throws Exception;
  }

  private static List<CtMethod> listMethods(CtClass ctClass, String[] inMethods) throws NotFoundException {
    List<CtMethod> methods;
    // Empty inMethods means every declared method, constructors excluded. Each given name resolves
    // to the first method with that name and throws NotFoundException if absent.
    if (inMethods.length == 0) {
      methods = Arrays.asList(ctClass.getDeclaredMethods());
    } else {
      methods = new ArrayList<CtMethod>();
      for (String m : inMethods) {
        methods.add(ctClass.getDeclaredMethod(m));
      }
    }
    return methods;
  }

}
