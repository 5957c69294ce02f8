// Stand-in for the host platform's server start (not available to this project): takes the
// installation root as its argument, lists the installation's modules (those its build names, see
// ModuleSources) for ConfigFileAccess, registers the host services that the agent asks for (the "su" user,
// service tokens) and type loaders over the modules' source files (see ModuleSources; PCF pages
// read with the PCF schema's node factory; templates and display names it cannot compile: UncompiledSources), then goes up
// through the run levels (InitTab callbacks) to MULTIUSER and stays up until its JVM is halted or
// killed; an agent listening for NODAEMONS does its work there and halts the JVM.
package com.elnovio.pl.system.server;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.system.dependency.CommonDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServiceToken;
import com.elnovio.pl.system.dependency.ServiceTokenManager;
import com.elnovio.pl.system.dependency.User;
import com.elnovio.pl.system.server.sources.ModuleSources;
import com.elnovio.pl.system.server.sources.PCFSchema;
import com.elnovio.pl.system.server.sources.SourceGXTypeLoader;
import com.elnovio.pl.system.server.sources.SourceGosuClassTypeLoader;
import com.elnovio.pl.system.server.sources.SourcePCFTypeLoader;
import com.elnovio.pl.system.server.sources.SourceRuleTypeLoader;
import com.elnovio.pl.system.server.sources.UncompiledSources;
import com.elnovio.pl.web.config.loader.PCFFileParser;

import gw.api.system.server.Runlevel;
import gw.lang.reflect.TypeSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

public class ServerMain {
  /** The platform's users: credential name to id. */
  private static final Map<String, Long> USERS = Collections.singletonMap("su", 1L);

  public static void main(String[] args) throws Exception {
    File root = new File(args.length > 0 ? args[0] : ".").getAbsoluteFile();
    ModuleSources sources = new ModuleSources(root);
    ConfigFileAccess.INSTANCE.set(new ConfigFileAccess(sources.getModuleRoots()));
    Version.setAppName(appName(root));
    registerServices();
    TypeSystem.pushTypeLoader(new SourceGosuClassTypeLoader(sources));
    TypeSystem.pushTypeLoader(new SourceRuleTypeLoader(sources));
    TypeSystem.pushTypeLoader(new SourceGXTypeLoader(sources));
    PCFFileParser.setXmlNodeFactory(PCFSchema.nodeFactory());
    TypeSystem.pushTypeLoader(new SourcePCFTypeLoader(sources));
    TypeSystem.pushTypeLoader(new UncompiledSources.TemplateTypes());

    System.out.println("Server " + Version.getAppName() + " starting in " + root + ", modules " + sources.getModuleRoots().keySet());
    for (Runlevel runlevel : Runlevel.values()) {
      if (runlevel.compareTo(InitTab.getRunlevel()) > 0) {
        InitTab.setRunlevel(runlevel);
        System.out.println("Run level " + runlevel);
      }
    }
    // Up until the JVM is halted (the agent does) or killed.
    Thread.currentThread().join();
  }

  private static String appName(File root) throws IOException {
    File productProperties = new File(root, "modules/configuration/product.properties");
    Properties properties = new Properties();
    if (productProperties.isFile()) {
      try (InputStream in = new FileInputStream(productProperties)) {
        properties.load(in);
      }
    }
    return properties.getProperty("product.name", root.getName());
  }

  private static void registerServices() {
    PLDependencies.setUserFinder(name -> {
      Long id = USERS.get(name);
      return id == null ? null : new User() {
        public com.elnovio.commons.entity.Key getId() {
          return new com.elnovio.commons.entity.Key(id);
        }

        public gw.pl.persistence.core.Key getID() {
          return new gw.pl.persistence.core.Key(id);
        }
      };
    });
    PLDependencies.setServiceTokenManager(new ServiceTokenManager() {
      public ServiceToken createAuthenticatedToken(com.elnovio.commons.entity.Key userId) {
        return new ServiceToken() {
          public String toString() {
            return "token of user " + userId.getValue();
          }
        };
      }

      public ServiceToken createAuthenticatedToken(gw.pl.persistence.core.Key userId) {
        return createAuthenticatedToken(new com.elnovio.commons.entity.Key(userId.getValue()));
      }
    });
    PLDependencies.setCommonDependencies(new CommonDependencies() {
      private ServiceToken _token;

      public void setServiceToken(ServiceToken token) {
        _token = token;
      }
    });
    PLDependencies.setPCFService(new UncompiledSources.PCFs());
    PLDependencies.setDisplayNamesLoader(new UncompiledSources.DisplayNameFiles());
  }
}
