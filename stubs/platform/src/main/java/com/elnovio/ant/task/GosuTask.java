// Stand-in for the host platform's Ant task library (not available to this project): the <gosu> task
// runs the Gosu statements of its text. It reads the plain statement forms that builds hand it:
// "var name = expression" and call chains such as "webApp.addJvmArg(\"-Xmx1g\")" or
// "gw.ant.WebApp.make": a chain starts at a variable or at a class name, and walks properties
// (getX() or x()) and method calls with string literal arguments, through Java reflection.
package com.elnovio.ant.task;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GosuTask extends Task {
  private static final ThreadLocal<Task> CURRENT = new ThreadLocal<Task>();
  private final StringBuilder _text = new StringBuilder();
  private final Map<String, Object> _variables = new HashMap<String, Object>();

  /** The gosu task running on this thread, for the Gosu types that need the Ant project. */
  public static Task current() {
    return CURRENT.get();
  }

  public void addText(String text) {
    _text.append(getProject().replaceProperties(text));
  }

  @Override
  public void execute() throws BuildException {
    CURRENT.set(this);
    try {
      for (String line : _text.toString().split("[\\r\\n;]+")) {
        String statement = line.trim();
        if (statement.isEmpty() || statement.startsWith("//")) {
          continue;
        }
        if (statement.startsWith("var ")) {
          int eq = statement.indexOf('=');
          if (eq < 0) {
            throw new BuildException("Missing initializer: " + statement);
          }
          _variables.put(statement.substring(4, eq).trim(), evaluate(statement.substring(eq + 1).trim()));
        } else {
          evaluate(statement);
        }
      }
    } catch (BuildException e) {
      throw e;
    } catch (Exception e) {
      throw new BuildException(e);
    } finally {
      CURRENT.remove();
    }
  }

  private Object evaluate(String expression) throws Exception {
    List<String> segments = segments(expression);
    Object target = null;
    Class<?> type = null;
    int i = 0;
    if (_variables.containsKey(segments.get(0))) {
      target = _variables.get(segments.get(0));
      type = target.getClass();
      i = 1;
    } else {
      // the longest prefix of plain names that is a class
      StringBuilder name = new StringBuilder();
      for (; i < segments.size() && type == null && segments.get(i).indexOf('(') < 0; i++) {
        name.append(name.length() > 0 ? "." : "").append(segments.get(i));
        try {
          type = Class.forName(name.toString(), true, getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
          // a package name so far
        }
      }
      if (type == null) {
        throw new BuildException("Unknown variable or type in: " + expression);
      }
    }
    for (; i < segments.size(); i++) {
      target = invoke(type, target, segments.get(i));
      type = target == null ? null : target.getClass();
      if (type == null && i + 1 < segments.size()) {
        throw new BuildException("null before ." + segments.get(i + 1) + " in: " + expression);
      }
    }
    return target;
  }

  private static Object invoke(Class<?> type, Object target, String segment) throws Exception {
    int paren = segment.indexOf('(');
    List<String> args = paren < 0 ? new ArrayList<String>() : arguments(segment.substring(paren + 1, segment.lastIndexOf(')')));
    String name = paren < 0 ? segment : segment.substring(0, paren).trim();
    List<String> candidates = new ArrayList<String>();
    if (paren < 0) {
      candidates.add("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
    }
    candidates.add(name);
    for (String candidate : candidates) {
      for (Method method : type.getMethods()) {
        if (method.getName().equals(candidate) && method.getParameterCount() == args.size()) {
          return method.invoke(target, args.toArray());
        }
      }
    }
    throw new BuildException("No " + name + " with " + args.size() + " argument(s) on " + type.getName());
  }

  /** Splits at the dots that are outside parentheses and string literals. */
  private static List<String> segments(String expression) {
    List<String> segments = new ArrayList<String>();
    int depth = 0;
    boolean quoted = false;
    int start = 0;
    for (int i = 0; i < expression.length(); i++) {
      char c = expression.charAt(i);
      if (quoted) {
        if (c == '\\') {
          i++;
        } else if (c == '"') {
          quoted = false;
        }
      } else if (c == '"') {
        quoted = true;
      } else if (c == '(') {
        depth++;
      } else if (c == ')') {
        depth--;
      } else if (c == '.' && depth == 0) {
        segments.add(expression.substring(start, i).trim());
        start = i + 1;
      }
    }
    segments.add(expression.substring(start).trim());
    return segments;
  }

  /** String literal arguments, with their backslash escapes resolved. */
  private static List<String> arguments(String text) {
    List<String> args = new ArrayList<String>();
    StringBuilder current = null;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (current != null) {
        if (c == '\\' && i + 1 < text.length()) {
          char next = text.charAt(++i);
          current.append(next == 'n' ? '\n' : next == 't' ? '\t' : next);
        } else if (c == '"') {
          args.add(current.toString());
          current = null;
        } else {
          current.append(c);
        }
      } else if (c == '"') {
        current = new StringBuilder();
      } else if (c != ',' && !Character.isWhitespace(c)) {
        throw new BuildException("Only string literal arguments are read: " + text);
      }
    }
    return args;
  }
}
