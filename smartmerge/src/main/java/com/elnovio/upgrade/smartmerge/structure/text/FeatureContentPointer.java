/*
 * Points at one named feature of a merge node and exposes it as editable text. The feature is an
 * attribute or a name such as #self, #text or #key. Each read and write looks the feature up on
 * the node again through getGetter, so no value is cached in the pointer. An optional transformer
 * rewrites inserted text and defaults to identity. An optional hint tags the pointer for callers.
 * Equality is node plus feature name; the transformer and hint do not take part.
 */
package com.elnovio.upgrade.smartmerge.structure.text;

import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.Mergeable;

import java.util.Optional;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FeatureContentPointer extends AbstractMergeNodePointer {
    @NotNull private final String _featureName;
    @Nullable private final Object _hint;
    @NotNull private final Function<String, String> _insertionTransformer;

    public FeatureContentPointer(@NotNull MergeNode node, @NotNull String featureName) {
        // The bare null selects the Function overload, because Function is more specific than
        // Object, so the transformer becomes identity and the hint stays null.
        this(node, featureName, null);
    }

    public FeatureContentPointer(@NotNull MergeNode node, @NotNull String featureName, @Nullable Function<String, String> insertionTransformer) {
        this(node, featureName, insertionTransformer, null);
    }

    public FeatureContentPointer(@NotNull MergeNode node, @NotNull String featureName, @Nullable Object hint) {
        this(node, featureName, null, hint);
    }

    private FeatureContentPointer(@NotNull MergeNode node, @NotNull String featureName, @Nullable Function<String, String> insertionTransformer, @Nullable Object hint) {
        super(node);
        _featureName = featureName;
        // Replacing null with identity means transformInsertion never needs a null check.
        _insertionTransformer = insertionTransformer != null ? insertionTransformer : Function.identity();
        _hint = hint;
    }

    @NotNull
    public String getFeatureName() {
        return _featureName;
    }

    @NotNull
    public Function<MergeNode, Mergeable> getGetter() {
        return n -> n.attribute(_featureName);
    }

    @Override
    public Optional<FeatureContentPointer> reflect(LinkType linkType) {
        // The reflected pointer keeps the feature name and transformer but not the hint.
        return _node.reflect(linkType).map(n -> {
            // important - only return a pointer if the attribute is present in the reflected node
            final Mergeable value = getGetter().apply(n);
            return value != null ? new FeatureContentPointer(n, _featureName, _insertionTransformer) : null;
        });
    }

    @Override
    public String toString() {
        // Names starting with # are appended as they are, and others get an @. For example,
        // item#self versus item@id.
        return _node.getName() + (_featureName.startsWith("#") ? _featureName : "@" + _featureName);
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public String getText() {
        return getContent().getValue();
    }

    @Override
    public void setText(String value) {
        final Mergeable content = getContent();
        content.setValue(value);
    }

    @Override
    public String transformInsertion(String inputText) {
        return _insertionTransformer.apply(inputText);
    }

    @NotNull
    public Mergeable getContent() {
        return getGetter().apply(getMergeNode());
    }

    @Override
    public Mergeable getTargetContent() {
        // For #key the target is the node's own self content, not a lookup of an attribute named
        // #key.
        return "#key".equals(_featureName) ? getMergeNode().self() : getContent();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FeatureContentPointer)) return false;
        // The node comparison is done in the base class, then the feature name is compared.
        if (!super.equals(o)) return false;
        FeatureContentPointer that = (FeatureContentPointer)o;
        return _featureName.equals(that._featureName);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + _featureName.hashCode();
        return result;
    }

    @Override
    public Object getHint() {
        return _hint;
    }
}
