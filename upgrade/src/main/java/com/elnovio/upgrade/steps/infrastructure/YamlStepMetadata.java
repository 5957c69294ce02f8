/*
 * Step metadata read from a YAML definition, built through its Builder and checked in the private
 * constructor. Version bounds are kept as raw text and parsed with Version.fromString on each
 * read. withName and withOwner return checked copies with one field changed, which is how
 * OverridingOwnerRepository re-owns custom steps.
 */
package com.elnovio.upgrade.steps.infrastructure;

import com.google.common.base.Strings;
import com.elnovio.upgrade.common.products.Product;
import com.elnovio.upgrade.common.util.Validations;
import com.elnovio.upgrade.common.version.Version;
import com.elnovio.upgrade.steps.Owner;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.StepParameters;

import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class YamlStepMetadata implements StepMetadata {

    private final String className;
    private final String name;
    private final String description;
    /**
     * Any parse error from Version.fromString surfaces when a bound is read, for example while
     * StepMetadataComparator sorts, not at construction.
     */
    private final String targetVersion;
    private final String targetVersionUntil;
    private final Product product;
    private final StepParameters parameters;
    private final Owner owner;

    private boolean disabled;

    private YamlStepMetadata(
            @NotNull final String className,
            @Nullable final String name,
            @NotNull final String description,
            @NotNull final StepParameters parameters,
            @Nullable final Product product,
            @Nullable final String targetVersion,
            @Nullable final String targetVersionUntil,
            @NotNull final Owner owner,
            final boolean disabled) {
        // className, parameters and owner are rejected when null. The description must contain
        // non-whitespace text, so null, "" and "  " all fail, while name, the version bounds and
        // product may be null.
        this.className = Objects.requireNonNull(className);
        this.name = name;
        this.description = Validations.checkArgument(description, d -> !Strings.nullToEmpty(d).trim().isEmpty(),
                "description is empty");
        this.parameters = Objects.requireNonNull(parameters);
        this.targetVersion = targetVersion;
        this.targetVersionUntil = targetVersionUntil;
        this.product = product;
        this.owner = Objects.requireNonNull(owner);
        this.disabled = disabled;
    }

    @Override
    @NotNull
    public String className() {
        return className;
    }

    @Override
    @NotNull
    public String name() {
        // Both null and "" fall back to the name that StepMetadata.nameFromClassName derives from
        // className; a blank "  " is kept as given.
        return Strings.isNullOrEmpty(name) ? StepMetadata.nameFromClassName(className) : name;
    }

    @NotNull
    public String description() {
        return description;
    }

    @NotNull
    public String targetVersion() {
        // Null or "" gives "*.*.*". sinceTargetVersionInclusive reads the raw field, though, so
        // for "" this returns the wildcard while that method still passes "" to
        // Version.fromString.
        return Strings.isNullOrEmpty(targetVersion) ? "*.*.*" : targetVersion;
    }

    @NotNull
    public Optional<Version> sinceTargetVersionInclusive() {
        // Null means no lower bound, which StepMetadataComparator sorts before every concrete
        // version.
        return Optional.ofNullable(targetVersion).map(Version::fromString);
    }

    @NotNull
    public Optional<Version> untilTargetVersionExclusive() {
        return Optional.ofNullable(targetVersionUntil).map(Version::fromString);
    }

    @NotNull
    public Optional<Product> product() {
        return Optional.ofNullable(product);
    }

    @NotNull
    public StepParameters getParameters() {
        return parameters;
    }

    @NotNull
    public StepMetadata withName(String name) {
        // Copies every other field through the constructor, so the checks run again; null or ""
        // makes name() fall back to the class-derived name.
        return new YamlStepMetadata(
                className,
                name,
                description,
                parameters,
                product,
                targetVersion,
                targetVersionUntil,
                owner,
                disabled);
    }

    @NotNull
    @Override
    public StepMetadata withOwner(Owner owner) {
        // A null owner fails the constructor check.
        return new YamlStepMetadata(
                className,
                name,
                description,
                parameters,
                product,
                targetVersion,
                targetVersionUntil,
                owner,
                disabled);
    }

    @NotNull
    @Override
    public Owner owner() {
        return owner;
    }

    public boolean disabled() {
        return disabled;
    }

    /**
     * Defaults are empty parameters, owner Elnovio and enabled. Description and className start
     * null, so build() fails unless both are set.
     */
    public static final class Builder {

        private String className = null;
        private String name = null;
        private String targetVersion = null;
        private String targetVersionUntil = null;
        private Product product = null;
        private String description;
        private StepParameters parameters = StepParameters.EMPTY;
        private Owner owner = Owner.Elnovio;
        private boolean disabled;


        /**
         * Package-private; code outside this package starts a builder through yamlStepMetadata().
         */
        Builder() {
        }


        public static Builder yamlStepMetadata() {
            return new Builder();
        }

        public Builder withClassName(String className) {
            this.className = className;
            return this;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withTargetVersion(String targetVersion) {
            this.targetVersion = targetVersion;
            return this;
        }

        public Builder withTargetVersionUntil(String targetVersionUntil) {
            this.targetVersionUntil = targetVersionUntil;
            return this;
        }

        public Builder withProduct(Product product) {
            this.product = product;
            return this;
        }

        public Builder withDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * Package-private, so only code in this package, such as YamlStepParser, can set
         * parameters; builders used elsewhere keep the empty default.
         */
        Builder withParameters(StepParameters parameters) {
            this.parameters = parameters;
            return this;
        }

        public Builder withOwner(Owner owner) {
            this.owner = owner;
            return this;
        }

        public Builder withDisabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        @NotNull
        public StepMetadata build() {
            // All checks run in the constructor, so each build call validates the current builder
            // state and returns a new object.
            return new YamlStepMetadata(
                    className,
                    name,
                    description,
                    parameters,
                    product,
                    targetVersion,
                    targetVersionUntil,
                    owner,
                    disabled);
        }
    }
}
