/*
 * Renders a template string with the given model into a string.
 */
package com.elnovio.upgrade.steps.util;

import java.util.Map;

public interface TemplateEngine {
    String render(String template, Map<?, ?> model);
}
