/*
 * Builds a document-rewriting pipeline from step parameters. The "transformations" entry is read
 * as a list of commands, each a list of strings whose first element names an operation and whose
 * remaining elements are its arguments. Each command is looked up in a fixed table, its argument
 * count is checked against the operation's arity, and it is turned into a function during
 * construction, so malformed configuration fails before any document is processed. Applying the
 * upgrader passes the document through those functions in declared order, each one receiving the
 * previous result.
 */
package com.elnovio.upgrade.steps.xml;

import com.elnovio.upgrade.steps.StepParameters;
import com.elnovio.upgrade.steps.util.XmlDocumentTransformer;
import com.elnovio.upgrade.steps.util.document.UpgradeDocument;

import io.vavr.API;
import io.vavr.Tuple2;
import io.vavr.collection.List;
import io.vavr.collection.Map;
import io.vavr.collection.Seq;
import io.vavr.control.Option;

import java.nio.file.Paths;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;

public class XPathUpgrader implements UnaryOperator<UpgradeDocument<?>> {

    /**
     * Maps each command name to its operation. The XML operations edit the parsed DOM, replaceAll
     * rewrites the text form, and the file operations change only the document's path or
     * existence. deleteFile ignores its input document.
     */
    private static final Map<String, Transformation> TRANSFORMATIONS_LOOKUP =
            API.Map(
                    "setAttribute", transformXml(3,
                            (doc, args) -> XmlDocumentTransformer.setAttribute(doc, args.get(0), args.get(1), args.get(2))),
                    "removeAttribute", transformXml(2,
                            (doc, args) -> XmlDocumentTransformer.removeAttribute(doc, args.get(0), args.get(1))),
                    "insertChildElement", transformXml(2,
                            (doc, args) -> XmlDocumentTransformer.insertChildElement(doc, args.get(0), args.get(1))),
                    "moveElementBefore", transformXml(2,
                            (doc, args) -> XmlDocumentTransformer.moveElementBefore(doc, args.get(0), args.get(1))),
                    "renameElement", transformXml(2,
                            (doc, args) -> XmlDocumentTransformer.renameElement(doc, args.get(0), args.get(1))),
                    "removeElement", transformXml(1,
                            (doc, args) -> XmlDocumentTransformer.removeElement(doc, args.get(0))),
                    "replaceAll", transformText(2,
                            (doc, args) -> doc.replaceAll(args.get(0), args.get(1))),
                    "continueIfMatches", Transformation.of(1,
                            (doc, args) -> continueIfMatches(doc, args.get(0))),
                    "deleteFile", Transformation.of(0,
                            (d, args) -> UpgradeDocument.deleted()),
                    "renameFile", Transformation.of(2,
                            (d, args) -> renamed(d, args.get(0), args.get(1)))
            );

    private final Seq<UnaryOperator<UpgradeDocument<?>>> transformations;

    public XPathUpgrader(StepParameters parameters) {
        this.transformations = transformationCommands(parameters).map(this::parseCommand);
    }

    @Override
    public UpgradeDocument<?> apply(UpgradeDocument<?> source) {
        // reversing before foldRight applies the transformations in their declared order
        BiFunction<UnaryOperator<UpgradeDocument<?>>, UpgradeDocument<?>, UpgradeDocument<?>> op = UnaryOperator::apply;
        return transformations.reverse()
                .foldRight(source, op);
    }

    private static UpgradeDocument<?> continueIfMatches(UpgradeDocument<?> original, String pattern) {
        // Uses find, so the pattern may match anywhere in the text; for example, the pattern
        // "version" matches the text "app-version=2".
        boolean matches = Pattern.compile(pattern)
                .matcher(original.asText().get())
                .find();
        // A document that does not match is wrapped as skipped rather than changed.
        if (matches) {
            return original;
        } else {
            return UpgradeDocument.skipped(original);
        }
    }

    private static UpgradeDocument<?> renamed(UpgradeDocument<?> document, String pattern, String replacement) {
        // The regex replacement runs on the whole path string: for example, the pattern "\.xml$"
        // with the replacement ".bak" turns "conf/app.xml" into "conf/app.bak".
        return document.mapPath(path -> Paths.get(path.toString().replaceAll(pattern, replacement)));
    }

    /**
     * Pairs each command with its zero-based position so error messages can report a one-based
     * number, as in "Transformation #1 is empty".
     */
    private Seq<Seq<String>> transformationCommands(StepParameters parameters) {
        return transformationsAsParams(parameters)
                .map(StepParameters::list)
                .map(List::ofAll)
                .zipWithIndex()
                .map(XPathUpgrader::toStrings);
    }

    private Seq<StepParameters> transformationsAsParams(StepParameters parameters) {
        // A missing entry and an empty list both fail with the same message.
        return Option.of(parameters.map().get("transformations"))
                .map(StepParameters::list)
                .map(List::ofAll)
                .filter(t -> !t.isEmpty())
                .getOrElseThrow(() -> failure("No transformations specified"));
    }

    private static Seq<String> toStrings(Tuple2<? extends Seq<StepParameters>, Integer> commandWithIndex) {
        Seq<StepParameters> command = commandWithIndex._1;
        int idx = commandWithIndex._2;
        if (command.isEmpty()) {
            throw failure("Transformation #%d is empty", idx + 1);
        }
        // Each argument must yield a value; if any element yields none, the whole command is
        // rejected.
        return command.map(argument -> argument.value()
                .orElseThrow(() -> failure("Transformation #%d is not a list of strings", idx + 1)));
    }

    @NotNull
    private UnaryOperator<UpgradeDocument<?>> parseCommand(@NotNull Seq<String> command) {
        // toStrings has already rejected empty commands, so get(0) always finds an element here.
        var name = command.get(0);
        var args = command.tail();
        var transformation = TRANSFORMATIONS_LOOKUP.get(name)
                .getOrElseThrow(() -> failure("Unknown transformation: %s", name));
        // For example, ["removeAttribute", "//a"] has one argument against an arity of 2, so it
        // fails and the message lists "[//a]".
        if (args.size() != transformation.arity()) {
            throw failure("%s should have " + transformation.arity() + " arguments, got %d instead: %s", name, args.size(),
                    args.mkString("[", ", ", "]"));
        }
        return doc -> transformation.accept(doc, args);
    }

    private static RuntimeException failure(String format, Object... args) {
        return new RuntimeException(String.format(format, args));
    }

    private static Transformation transformText(int arity, BiFunction<String, Seq<String>, String> function) {
        // Applies the string function to the document's text form and lets asText().map build the
        // resulting document.
        return Transformation.of(arity, (doc, args) -> doc.asText()
                .map(text -> function.apply(text, args)));
    }

    private static Transformation transformXml(int arity, BiConsumer<Document, Seq<String>> consumer) {
        // The consumer edits the DOM in place, so the same Document object is returned to build
        // the result.
        return Transformation.of(arity, (upgradeDoc, args) -> upgradeDoc.asXml()
                .map(document -> {
                    consumer.accept(document, args);
                    return document;
                })
        );
    }
}
