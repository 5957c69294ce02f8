/*
 * Implements UpgradeHints with every method empty, so callers can start files, record hints and
 * errors, and call write without checks when hint output is turned off. Nothing is stored or
 * written.
 */
package com.elnovio.upgrade.agent.base;

import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.UpgradeHints;

import java.io.File;

/**
 * Null / no-op hints generator
 */
public final class NullUpgradeHints implements UpgradeHints {

	@Override
	public void startFile(final File file) {
	}

	@Override
	public void hint(
			final String category,
			final String message) {
	}

	@Override
	public void hint(
			final String category,
			final String message,
			final Span span) {
	}

	@Override
	public void error(final String category) {
	}

	@Override
	public void error(
			final String category,
			final Exception exception) {
	}

	@Override
	public void write() {
	}
}
