/*
 * Stand-in for the host platform's gwb build script, run by the script "gwb" beside it with
 * "java Gwb.java <command> [options]" (JDK only, no build). It plays what the inspections program
 * asks of gwb, in the folder it is run in (the installation root):
 *
 *   gwb syncUpgradePlugins
 *       succeeds and changes nothing (the plugin jars are already under studio/).
 *   gwb inspect --profileXML=<profile>
 *       reads the profile: every inspection_tool element with enabled="true" names an inspection
 *       by its class attribute. For each, it writes inspectionResults/<name>.xml in the form the
 *       platform writes:
 *         <problems><problem><file>file://$PROJECT_DIR$/<path></file><line>n</line>
 *           <problem_class>name</problem_class><description>..</description></problem>...</problems>
 *       with one problem for each line of each file under modules/ that contains the inspection's
 *       name (plain, case-sensitive text match); <path> is the file's path from the installation
 *       root. An inspection that finds nothing gets an empty <problems/>.
 *
 * Any other command, or a profile that is missing or not XML, ends with exit code 1.
 */

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Gwb {
  public static void main(String[] args) throws Exception {
    Path root = Path.of("").toAbsolutePath();
    if (args.length == 1 && args[0].equals("syncUpgradePlugins")) {
      System.out.println("gwb (stand-in): syncUpgradePlugins: nothing to sync");
    } else if (args.length == 2 && args[0].equals("inspect") && args[1].startsWith("--profileXML=")) {
      inspect(root, Path.of(args[1].substring("--profileXML=".length())));
    } else {
      System.err.println("gwb (stand-in): unknown command " + String.join(" ", args));
      System.exit(1);
    }
  }

  static void inspect(Path root, Path profile) throws Exception {
    if (!Files.isRegularFile(profile)) {
      System.err.println("gwb (stand-in): no profile " + profile);
      System.exit(1);
    }
    Document doc = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(profile.toFile());
    List<String> enabled = new ArrayList<>();
    NodeList tools = doc.getElementsByTagName("inspection_tool");
    for (int i = 0; i < tools.getLength(); i++) {
      Element tool = (Element) tools.item(i);
      if (tool.getAttribute("enabled").equals("true")) {
        enabled.add(tool.getAttribute("class"));
      }
    }
    List<Path> files = sourceFiles(root.resolve("modules"));
    Path results = Files.createDirectories(root.resolve("inspectionResults"));
    for (String name : enabled) {
      Document out = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().newDocument();
      Element problems = (Element) out.appendChild(out.createElement("problems"));
      int count = 0;
      for (Path file : files) {
        List<String> lines = Files.readAllLines(file, StandardCharsets.ISO_8859_1);
        for (int n = 0; n < lines.size(); n++) {
          if (lines.get(n).contains(name)) {
            Element problem = (Element) problems.appendChild(out.createElement("problem"));
            add(problem, "file", "file://$PROJECT_DIR$/" + root.relativize(file).toString().replace('\\', '/'));
            add(problem, "line", String.valueOf(n + 1));
            add(problem, "problem_class", name);
            add(problem, "description", name + " found");
            count++;
          }
        }
      }
      var transformer = TransformerFactory.newDefaultInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.transform(new DOMSource(out), new StreamResult(results.resolve(name + ".xml").toFile()));
      System.out.println("gwb (stand-in): " + name + ": " + count + " problem(s)");
    }
  }

  static List<Path> sourceFiles(Path modules) throws IOException {
    if (!Files.isDirectory(modules)) {
      return List.of();
    }
    try (Stream<Path> walk = Files.walk(modules)) {
      return walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
    }
  }

  static void add(Element parent, String name, String text) {
    parent.appendChild(parent.getOwnerDocument().createElement(name)).setTextContent(text);
  }
}
