// Stand-in for the host platform (not available to this project): the PCF type loader over the
// modules' config/web/pcf folders (.pcf files), listed afresh on every call. Each top element of a
// page file with an id (not commented out) is a PCF type, named pcf.<id> (pcf.<id>_<mode> with a
// mode); its config is built from the file, read with the PCF file parser's node factory.
package com.elnovio.pl.system.server.sources;

import com.elnovio.pl.web.config.IPCFType;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFTypeParseResultsException;
import com.elnovio.pl.web.config.loader.PCFFileParser;
import com.elnovio.pl.web.config.metadata.PCF2TypeLoader;
import com.elnovio.pl.web.schema.current.PCFNode;

import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.module.IModule;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SourcePCFTypeLoader extends PCF2TypeLoader {
  private final ModuleSources _sources;

  public SourcePCFTypeLoader(ModuleSources sources) {
    _sources = sources;
  }

  /** PCF type name to the top element of its page, over every page file. */
  private Map<String, PLXMLNode> pages() {
    Map<String, PLXMLNode> pages = new TreeMap<String, PLXMLNode>();
    for (File file : _sources.find("config/web/pcf", "", "pcf").values()) {
      PLXMLNode root = new PLXMLParser<PCFNode>(PCFFileParser.getXmlNodeFactory()).parseFile(file);
      for (PLXMLNode top : root.getChildren()) {
        String id = top.getAttributeValue("id");
        if (id != null && !top.isCommented()) {
          String mode = top.getAttributeValue("mode");
          pages.putIfAbsent("pcf." + id + (mode == null ? "" : "_" + mode), top);
        }
      }
    }
    return pages;
  }

  public Set<String> getAllTypeNames() {
    return pages().keySet();
  }

  public IType getType(String name) {
    PLXMLNode top = pages().get(name);
    return top == null ? null : new PCFType(name, PCFConfigs.page(top), this);
  }

  public IModule getModule() {
    return null;
  }

  private static class PCFType implements IPCFType {
    private final String _name;
    private final PCFElementConfig _config;
    private final ITypeLoader _loader;

    PCFType(String name, PCFElementConfig config, ITypeLoader loader) {
      _name = name;
      _config = config;
      _loader = loader;
    }

    public PCFElementConfig getConfig() { return _config; }
    public PCFTypeParseResultsException getParseResultsException() { return null; }
    public String getName() { return _name; }
    public String getRelativeName() { return _name.substring(_name.lastIndexOf('.') + 1); }
    public String getNamespace() { return "pcf"; }
    public IType getArrayType() { return null; }
    public IType getComponentType() { return null; }
    public IType getGenericType() { return null; }
    public IType[] getTypeParameters() { return new IType[0]; }
    public IType getSupertype() { return null; }
    public List<? extends IType> getInterfaces() { return Collections.emptyList(); }
    public ITypeInfo getTypeInfo() { return null; }
    public ITypeLoader getTypeLoader() { return _loader; }
    public boolean isArray() { return false; }
    public boolean isEnum() { return false; }
    public boolean isPrimitive() { return false; }
    public boolean isParameterizedType() { return false; }
    public boolean isValid() { return true; }
    public boolean isAssignableFrom(IType type) { return type == this; }
    public String toString() { return _name; }
  }
}
