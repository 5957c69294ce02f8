/*
 * Checks the agent's bytecode patchers by running the nested sample classes after they are
 * patched. The load method reads a class's bytes from the classpath and applies a patcher. It then
 * defines the result in a fresh child loader, so the patched class exists beside the unpatched
 * one. Each test then reaches the patched class by reflection or through Callable, because its
 * type differs from the one the test compiles against.
 */
package com.elnovio.upgrade.bytecode;

import org.junit.jupiter.api.Test;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The agent's class patchers applied to small classes, which are then loaded and run. */
class BytecodeUtilsTest {

  /**
   * Both methods return fixed values, so any other result seen after patching comes from the
   * patch.
   */
  public static class Flags {
    public boolean enabled() {
      return false;
    }

    public String name() {
      return "original";
    }
  }

  /**
   * Its call builds an ArrayList with new, which is the construction that replaceNewInstance
   * retargets.
   */
  public static class Maker implements Callable<Object> {
    public Object call() {
      return new ArrayList<String>();
    }
  }

  /**
   * This text makes Integer.valueOf throw NumberFormatException, and that throwing call is what
   * the patch intercepts.
   */
  public static class Caller implements Callable<Object> {
    public Object call() {
      return Integer.valueOf("not a number");
    }
  }

  @Test
  void makeReturnAndMakeReturnNullChained() throws Exception {
    // The chained patchers act on the same bytes, so one class carries both changes.
    Class<?> patched = load(Flags.class, BytecodeUtils.chain(
        BytecodeUtils.makeReturn("enabled", true), BytecodeUtils.makeReturnNull("name")));
    Object flags = patched.getDeclaredConstructor().newInstance();
    assertEquals(true, patched.getMethod("enabled").invoke(flags));
    assertNull(patched.getMethod("name").invoke(flags));
  }

  @Test
  void replaceNewInstanceMakesTheReplacementType() throws Exception {
    Class<?> patched = load(Maker.class, BytecodeUtils.replaceNewInstance(ArrayList.class.getName(), LinkedList.class.getName()));
    // The cast to Callable works because Callable comes from the parent loader, which both classes
    // share.
    Object made = ((Callable<?>) patched.getDeclaredConstructor().newInstance()).call();
    assertTrue(made instanceof LinkedList);
  }

  @Test
  void interceptedExceptionGivesNull() throws Exception {
    Class<?> patched = load(Caller.class, BytecodeUtils.interceptExceptionFromMethodCallAndReturnNull(Integer.class.getName(), "valueOf", "call"));
    // Without the patch this call throws, so a null result shows the exception was caught and
    // replaced.
    assertNull(((Callable<?>) patched.getDeclaredConstructor().newInstance()).call());
  }

  @Test
  void aPatcherThatMatchesNothingFails() {
    // Maker never applies new to List, so the patcher finds nothing to replace, and its failure is
    // expected to name no match.
    RuntimeException e = assertThrows(RuntimeException.class, () -> load(Maker.class,
        BytecodeUtils.replaceNewInstance(List.class.getName(), LinkedList.class.getName())));
    assertTrue(String.valueOf(e.getCause()).contains("No match"), String.valueOf(e));
  }

  /** Patches the class's bytes and defines the result in a loader of its own. */
  private static Class<?> load(Class<?> original, ClassPatcher patcher) throws Exception {
    byte[] bytes;
    try (InputStream in = original.getResourceAsStream("/" + original.getName().replace('.', '/') + ".class")) {
      bytes = patcher.patch(in);
    }
    final byte[] patchedBytes = bytes;
    ClassLoader loader = new ClassLoader(BytecodeUtilsTest.class.getClassLoader()) {
      @Override
      protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Only the sample class is defined here. Every other class, including Callable, is
        // delegated so that shared types stay the same.
        if (name.equals(original.getName())) {
          // findLoadedClass keeps a second request from defining the class again, which would
          // throw LinkageError.
          Class<?> c = findLoadedClass(name);
          return c != null ? c : defineClass(name, patchedBytes, 0, patchedBytes.length);
        }
        return super.loadClass(name, resolve);
      }
    };
    return loader.loadClass(original.getName());
  }
}
