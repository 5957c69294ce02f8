/*
 * Declares a single method that builds an instance from a class.
 */
package com.elnovio.upgrade.execution;

public interface ObjectFactory {
    <T> T create(Class<? extends T> type);
}
