/*
 * Creates caches whose contents persist across runs in a file. create loads the file's entries
 * into a freshly supplied cache and registers a JVM shutdown hook that writes the whole cache back
 * to the same file. Load and save failures are only reported through the log consumer, so a
 * missing or unreadable file yields an empty cache instead of an error.
 */
package com.elnovio.upgrade.util;

import com.google.common.cache.Cache;

import io.vavr.collection.HashMap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nonnull;

public final class FileBackedCaches {

  private final Runtime runtime;
  private final Consumer<String> log;

  public FileBackedCaches(@Nonnull Consumer<String> log) {
    this(Runtime.getRuntime(), log);
  }

  /**
   * Takes the Runtime as a parameter so the shutdown-hook registration can be redirected.
   */
  FileBackedCaches(@Nonnull Runtime runtime, @Nonnull Consumer<String> log) {
    this.runtime = Objects.requireNonNull(runtime);
    this.log = Objects.requireNonNull(log);
  }

  public <K extends Serializable, V extends Serializable> Cache<K, V> create(
      @Nonnull Path file, @Nonnull Supplier<Cache<K, V>> supplier,
      @Nonnull Class<K> k, @Nonnull Class<V> v
  ) {
    Objects.requireNonNull(file);
    Objects.requireNonNull(k);
    Objects.requireNonNull(v);
    var cache = supplier.get();
    cache.putAll(deserialize(file, k, v));
    // Each call registers its own hook, and the map is read at shutdown, so entries added after
    // create are saved as well.
    runtime.addShutdownHook(new Thread(() -> serialize(file, cache)));
    return cache;
  }

  private void serialize(Path path, Cache<?, ?> cache) {
    try (var os = new ObjectOutputStream(Files.newOutputStream(path))) {
      // Written as a vavr HashMap because deserialize casts what it reads back to that type.
      os.writeObject(HashMap.ofAll(cache.asMap()));
    } catch (IOException e) {
      log.accept("Could not save cache to " + path);
    }
  }

  @SuppressWarnings("unchecked")
  private <K, V> Map<K, V> deserialize(Path path, Class<K> k, Class<V> v) {
    try (var in = Files.newInputStream(path); var is = new ObjectInputStream(in)) {
      // Keys and values are cast to the given classes; a ClassCastException from a mismatched file
      // is caught below like any other error and yields an empty map.
      return ((HashMap<Object, Object>) is.readObject()).bimap(k::cast, v::cast).toJavaMap();
    } catch (Exception e) {
      log.accept("Could not load cache from " + path);
      return Collections.emptyMap();
    }
  }
}
