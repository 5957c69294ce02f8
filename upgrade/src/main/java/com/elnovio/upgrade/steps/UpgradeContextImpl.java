/*
 * Holds the source and target installations and the module that upgrade steps read through
 * UpgradeContext. Instances come only from createUpgradeContext, because the constructor is
 * private.
 */
package com.elnovio.upgrade.steps;

import com.elnovio.upgrade.products.versions.Installation;
import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.steps.util.MustacheTemplateEngine;
import com.elnovio.upgrade.steps.util.TemplateEngine;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public final class UpgradeContextImpl implements UpgradeContext {

	private final Module        module;
	private final Installation  target;
	private final Installation  source;

	private UpgradeContextImpl(
			@NotNull  final Installation source,
			@NotNull  final Installation target,
			@NotNull  final Module module) {
		this.source = source;
		this.module = module;
		this.target = target;
	}

	public static UpgradeContext createUpgradeContext(
			final Installation source,
			final Installation target,
			final Module module) {
		return new UpgradeContextImpl(source, target, module);
	}

	@Override
	@NotNull
	public Installation source() {
		return source;
	}

	@Override
	@NotNull
	public Installation target() {
		return target;
	}

	@Override
	@NotNull
	public Module getModule() {
		return module;
	}

	@Override
	@NotNull
	public <T> Optional<T> getService(
			@NotNull final Class<T> type) {
		// Only TemplateEngine or its subtypes are served, with a new MustacheTemplateEngine built
		// on each call; any other type, for example Object, gets an empty Optional because
		// TemplateEngine is not assignable from it.
		return TemplateEngine.class.isAssignableFrom(type) ?
				Optional.of(type.cast(new MustacheTemplateEngine())) :
				Optional.empty();
	}
}
