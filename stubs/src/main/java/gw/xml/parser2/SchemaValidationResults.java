// Stand-in for the host platform (not available to this project): the errors and warnings of validating a document against its schema.
package gw.xml.parser2;

import java.util.ArrayList;
import java.util.List;

public class SchemaValidationResults {
  private final List<String> _errors = new ArrayList<String>();
  private final List<String> _warnings = new ArrayList<String>();

  public List<String> getErrors() { return _errors; }
  public List<String> getWarnings() { return _warnings; }
  public boolean hasErrors() { return !_errors.isEmpty(); }
}
