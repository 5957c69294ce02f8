/*
 * An immutable MergeType made of a serializer, text features, a file-path predicate, a node
 * linker, a syntax name and a presentation provider, plus a manual-linking flag. Instances come
 * only from the nested MergeTypeBuilder. Its static presets fill defaults for text, Java-syntax
 * text and XML files, and callers chain further setters before build. The constructor rejects
 * every unset reference with NullPointerException, so each preset must be completed before build.
 */
package com.elnovio.upgrade.smartmerge.merge;

import com.elnovio.upgrade.smartmerge.editor.PresentationProvider;
import com.elnovio.upgrade.smartmerge.structure.Serializer;
import com.elnovio.upgrade.smartmerge.structure.TextFileSerializer;
import com.elnovio.upgrade.smartmerge.structure.XmlSerializer;

import java.util.Objects;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

final class StandardMergeTypeImpl implements MergeType {

    @NotNull
    private final TextFeatures textFeatures;

    @NotNull
    private final Predicate<String> pathPredicate;

    @NotNull
    private final Serializer serializer;

    @NotNull
    private final MergeNodeLinker linker;

    @NotNull
    private final String syntax;

    @NotNull
    private final PresentationProvider presentationProvider;

    /**
     * False only after withoutManualLinking was called on the builder; the builder default is
     * true.
     */
    private final boolean manualLinking;

    private StandardMergeTypeImpl(
            @NotNull Serializer serializer,
            @NotNull TextFeatures textFeatures,
            @NotNull Predicate<String> pathPredicate,
            @NotNull MergeNodeLinker linker,
            @NotNull String syntax,
            @NotNull PresentationProvider presentationProvider,
            boolean manualLinking
    ) {
        // requireNonNull makes a missing builder setting fail when build runs, instead of when the
        // field is first used.
        this.textFeatures = Objects.requireNonNull(textFeatures);
        this.pathPredicate = Objects.requireNonNull(pathPredicate);
        this.serializer = Objects.requireNonNull(serializer);
        this.linker = Objects.requireNonNull(linker);
        this.syntax = Objects.requireNonNull(syntax);
        this.presentationProvider = Objects.requireNonNull(presentationProvider);
        this.manualLinking = manualLinking;
    }

    /**
     * The text preset with syntax replaced by text/java; this later withSyntax call overwrites the
     * value set in textBuilder.
     */
    static MergeTypeBuilder gosuBuilder() {
        return textBuilder()
                .withSyntax("text/java")
                ;
    }

    /**
     * Sets everything except the path predicate, which the caller must add before build. This is
     * the only preset here that turns manual linking off.
     */
    static MergeTypeBuilder textBuilder() {
        return MergeTypeBuilder.mergeType()
                .withSerializer(TextFileSerializer.textFileSerializer())
                .withTextFeatures(TextFeatures.TEXT)
                .withSyntax("text/plain")
                .withPresentationProvider(new TextPresentationProvider())
                .withLinker(new TextNodeLinker())
                .withoutManualLinking()
                ;
    }

    /**
     * Sets neither a path predicate nor a linker, so both must be supplied before build; manual
     * linking stays at its default of true.
     */
    static MergeTypeBuilder xmlBuilder() {
        return xmlBuilder(XmlSerializer.DEFAULT);
    }

    /**
     * Same as the no-argument preset but with the given XmlSerializer. Each call creates its own
     * XmlPresentationProvider.
     */
    static MergeTypeBuilder xmlBuilder(XmlSerializer serializer) {
        return MergeTypeBuilder.mergeType()
                .withSerializer(serializer)
                .withTextFeatures(TextFeatures.XML)
                .withSyntax("text/xml")
                .withPresentationProvider(new XmlPresentationProvider())
                ;
    }

    @Override
    public MergeNodeLinker linker() {
        return linker;
    }

    @Override
    public final boolean recognizesFilePathString(String filePathString) {
        return pathPredicate.test(filePathString);
    }

    @Override
    public final Serializer serializer() {
        return serializer;
    }

    @Override
    public TextFeatures textFeatures() {
        return textFeatures;
    }

    @Override
    public PresentationProvider presentationProvider() {
        return presentationProvider;
    }

    @Override
    public String syntax() {
        return syntax;
    }

    @Override
    public boolean allowsManualLinking() {
        return manualLinking;
    }

    /**
     * A mutable builder: every setter replaces the previous value and returns this, so presets can
     * be extended or overridden by chaining. The setters are package-private, so only this package
     * can configure a type.
     */
    public static class MergeTypeBuilder {

        private Serializer serializer;
        private TextFeatures textFeatures;
        private Predicate<String> pathPredicate;
        private MergeNodeLinker linker;
        private String syntax;
        private PresentationProvider presentationProvider;
        /**
         * Defaults to true; among the presets here only textBuilder, and so gosuBuilder, switch it
         * off.
         */
        private boolean manualLinking = true;

        public static MergeTypeBuilder mergeType() {
            return new MergeTypeBuilder();
        }

        private MergeTypeBuilder() {
        }

        MergeTypeBuilder withSerializer(Serializer serializer) {
            this.serializer = serializer;
            return this;
        }

        MergeTypeBuilder withTextFeatures(TextFeatures textFeatures) {
            this.textFeatures = textFeatures;
            return this;
        }

        MergeTypeBuilder withPathPredicate(Predicate<String> pathPredicate) {
            this.pathPredicate = pathPredicate;
            return this;
        }

        MergeTypeBuilder withLinker(MergeNodeLinker linker) {
            this.linker = linker;
            return this;
        }

        /**
         * Passes the current settings unchanged. The builder stays usable, so a later build
         * reflects any setter calls made in between.
         */
        public MergeType build() {
            return new StandardMergeTypeImpl(
                    serializer,
                    textFeatures,
                    pathPredicate,
                    linker,
                    syntax,
                    presentationProvider,
                    manualLinking
            );
        }

        MergeTypeBuilder withSyntax(String syntax) {
            this.syntax = syntax;
            return this;
        }

        MergeTypeBuilder withPresentationProvider(PresentationProvider presentationProvider) {
            this.presentationProvider = presentationProvider;
            return this;
        }

        MergeTypeBuilder withoutManualLinking() {
            this.manualLinking = false;
            return this;
        }
    }
}
