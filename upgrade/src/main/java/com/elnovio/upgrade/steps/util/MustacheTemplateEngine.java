/*
 * Renders a named Mustache template against a map model by compiling it through one shared
 * DefaultMustacheFactory and collecting the output in an in-memory string.
 */
package com.elnovio.upgrade.steps.util;

import com.github.mustachejava.DefaultMustacheFactory;

import java.io.StringWriter;
import java.util.Map;

public class MustacheTemplateEngine implements TemplateEngine {

    private final DefaultMustacheFactory mustacheFactory = new DefaultMustacheFactory();

    @Override
    public String render(String name, Map<?, ?> model) {
        StringWriter writer = new StringWriter();
        mustacheFactory.compile(name).execute(writer, model);
        return writer.toString();
    }

}
