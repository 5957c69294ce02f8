/*
 * Holds parser input as either raw bytes (left) or text (right) of an Either, plus an optional
 * location. The factories reject null content but accept a null location, which location() turns
 * into an empty Option.
 */
package com.elnovio.upgrade.smartmerge.structure;

import io.vavr.control.Either;
import io.vavr.control.Option;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class MergeSource {
	private final String location;
	private final Either<byte[], String> data;

	public static MergeSource textMergeSource(@NotNull final String text, final String location) {
		return new MergeSource(Either.right(Objects.requireNonNull(text)), location);
	}
	
	public static MergeSource byteMergeSource(@NotNull final byte[] bytes, final String location) {
		return new MergeSource(Either.left(Objects.requireNonNull(bytes)), location);
	}

	private MergeSource(final Either<byte[], String> data, final String location) {
		this.data = data;
		this.location = location;
	}

	@NotNull
	Either<byte[], String> data() {
		return data;
	}

	@NotNull
	Option<String> location() {
		return Option.of(location);
	}
	
}
