// Stand-in for the host platform (not available to this project): a Gosu class of the type system,
// read from its source file. There is no Gosu parser here: its parse tree is a class file statement
// holding one class statement, both spanning the whole source text (read when asked), and nothing
// below them.
package com.elnovio.pl.system.server.sources;

import gw.internal.gosu.parser.FileSystemGosuClassRepository;
import gw.internal.gosu.parser.Statement;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.parser.statements.IClassDeclaration;
import gw.lang.parser.statements.IClassFileStatement;
import gw.lang.parser.statements.IClassStatement;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.gs.ISourceFileHandle;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

public class SourceGosuClass implements IGosuClass {
  private final String _name;
  private final File _file;
  private final ITypeLoader _loader;

  public SourceGosuClass(String name, File file, ITypeLoader loader) {
    _name = name;
    _file = file;
    _loader = loader;
  }

  public IClassStatement getClassStatement() {
    String text;
    try {
      text = new String(Files.readAllBytes(_file.toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n");
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    ClassFileStatement file = new ClassFileStatement();
    file.setLocation(0, text.length());
    ClassStatement statement = new ClassStatement(file);
    statement.setLocation(0, text.length());
    return file.addChild(statement);
  }

  private static class ClassFileStatement extends Statement implements IClassFileStatement {
    public IClassStatement getClassStatement() {
      return (IClassStatement) getLocation().getChildren().get(0).getParsedElement();
    }
  }

  private class ClassStatement extends Statement implements IClassStatement {
    private final ClassFileStatement _file;

    ClassStatement(ClassFileStatement file) {
      _file = file;
    }

    public IClassDeclaration getClassDeclaration() {
      return null;
    }

    public IClassFileStatement getClassFileStatement() {
      return _file;
    }

    public IGosuClass getGosuClass() {
      return SourceGosuClass.this;
    }
  }

  public ParseResultsException getParseResultsException() {
    return null;
  }

  public ISourceFileHandle getSourceFileHandle() {
    return new FileSystemGosuClassRepository.FileSystemSourceFileHandle(new FileSystemGosuClassRepository.FileClassFileInfo(_file));
  }

  public String getName() {
    return _name;
  }

  public String getRelativeName() {
    return _name.substring(_name.lastIndexOf('.') + 1);
  }

  public String getNamespace() {
    int dot = _name.lastIndexOf('.');
    return dot < 0 ? "" : _name.substring(0, dot);
  }

  public IType getArrayType() {
    return null;
  }

  public IType getComponentType() {
    return null;
  }

  public IType getGenericType() {
    return null;
  }

  public IType[] getTypeParameters() {
    return new IType[0];
  }

  public IType getSupertype() {
    return null;
  }

  public List<? extends IType> getInterfaces() {
    return Collections.emptyList();
  }

  public ITypeInfo getTypeInfo() {
    return null;
  }

  public ITypeLoader getTypeLoader() {
    return _loader;
  }

  public boolean isArray() {
    return false;
  }

  public boolean isEnum() {
    return false;
  }

  public boolean isPrimitive() {
    return false;
  }

  public boolean isParameterizedType() {
    return false;
  }

  /**
   * This is always true here, even for source that would not compile, whereas a Gosu class with
   * compile errors reports itself invalid.
   */
  public boolean isValid() {
    return true;
  }

  /**
   * Only this class itself passes here, unlike Gosu's IType.isAssignableFrom, which is also true
   * for any subtype of the type.
   */
  public boolean isAssignableFrom(IType type) {
    return type == this;
  }

  public String toString() {
    return _name;
  }
}
