/*
 * Runtime type annotation naming the Gosu source kinds an analyzer handles.
 */
package com.elnovio.upgrade.common.analyzers.spi;

import com.elnovio.upgrade.common.protocol.GosuSourceKind;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Supports {
    /**
     * An empty list makes UpgradeAnalyzers.supportedSources throw, so omit the annotation instead
     * to mean every kind.
     */
    GosuSourceKind[] value() default {};
}
