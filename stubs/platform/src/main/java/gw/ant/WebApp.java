// Stand-in for the host platform's Gosu build helper gw.ant.WebApp (not available to this project):
// make() gives a server start for the running <gosu> task's build; addJvmArg collects JVM arguments,
// debugSocket().suspend() asks for a suspended debug socket, and start() runs the server JVM
// (com.elnovio.pl.system.server.ServerMain from this stand-in platform's jar) through Ant's java
// task with $JAVA_HOME/bin/java, in the installation root (two levels above modules/ant), and
// waits until it ends. The debug socket's address is the build's "gw.debug.port" (default 5005),
// on loopback.
package gw.ant;

import com.elnovio.ant.task.GosuTask;
import com.elnovio.pl.system.server.ServerMain;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Java;
import org.apache.tools.ant.types.Path;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class WebApp {
  private final Task _task;
  private final List<String> _jvmArgs = new ArrayList<String>();
  private boolean _debug;
  private boolean _suspend;

  private WebApp(Task task) {
    _task = task;
  }

  public static WebApp make() {
    Task task = GosuTask.current();
    if (task == null) {
      throw new IllegalStateException("WebApp is made inside a <gosu> task only");
    }
    return new WebApp(task);
  }

  public WebApp addJvmArg(String arg) {
    _jvmArgs.add(arg);
    return this;
  }

  public DebugSocket debugSocket() {
    _debug = true;
    return new DebugSocket();
  }

  public class DebugSocket {
    public DebugSocket suspend() {
      _suspend = true;
      return this;
    }
  }

  public void start() {
    Project project = _task.getProject();
    File root = project.getBaseDir().getAbsoluteFile().getParentFile().getParentFile();
    Java java = new Java(_task);
    java.setFork(true);
    java.setFailonerror(true);
    String javaHome = System.getenv("JAVA_HOME");
    if (javaHome != null) {
      java.setJvm(new File(new File(javaHome, "bin"), "java").getPath());
    }
    java.setDir(root);
    java.setClassname(ServerMain.class.getName());
    java.setClasspath(new Path(project, ownJar().getPath()));
    for (String arg : _jvmArgs) {
      java.createJvmarg().setValue(arg);
    }
    if (_debug) {
      String port = project.getProperty("gw.debug.port");
      java.createJvmarg().setValue("-agentlib:jdwp=transport=dt_socket,server=y,suspend=" + (_suspend ? "y" : "n")
          + ",address=localhost:" + (port != null ? port : "5005"));
    }
    java.createArg().setFile(root);
    java.execute();
  }

  private static File ownJar() {
    try {
      return new File(WebApp.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    } catch (URISyntaxException e) {
      throw new BuildException(e);
    }
  }
}
