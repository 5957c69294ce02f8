/*
 * Wraps another provider and memoises its presentations in a Guava LoadingCache holding at most
 * 100,000 entries. Each lookup is keyed by the model object together with the sequence number of
 * its node's view state. Once that number changes, the old entries stop matching and the delegate
 * is asked again; stale entries leave only through size eviction.
 */
package com.elnovio.upgrade.smartmerge.ui.presentation;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.elnovio.upgrade.smartmerge.editor.Presentation;
import com.elnovio.upgrade.smartmerge.editor.PresentationProvider;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;

import org.jetbrains.annotations.NotNull;

public class CachingPresentationProvider implements PresentationProvider
  {
  private static final int DEFAULT_CACHE_SIZE = 100_000;
  @NotNull private final PresentationProvider _delegate;
  /**
   * On a miss the loader calls the delegate with the key's model object; the sequence number is
   * used only for matching.
   */
  private final LoadingCache<Key, Presentation> _cache =
    CacheBuilder.newBuilder()
                .maximumSize( DEFAULT_CACHE_SIZE )
                .build( new CacheLoader<Key, Presentation>()
                  {
                  public Presentation load( @NotNull final Key key )
                    {
                    return _delegate.getPresentation( key._modelObject );
                    }
                  });

  public CachingPresentationProvider( @NotNull final PresentationProvider delegate )
    {
    _delegate = delegate;
    }

  public Presentation getPresentation( final ModelObject source )
    {
    return _cache.getUnchecked( new Key( source.getMergeNode().view().state().sequence(), source ) );
    }

  private static class Key
    {
    public final int _documentSequence;
    @NotNull public final ModelObject _modelObject;

    public Key( final int documentSequence, @NotNull final ModelObject modelObject )
      {
      _documentSequence = documentSequence;
      _modelObject = modelObject;
      }

    public boolean equals( final Object o )
      {
      if ( this == o ) return true;
      if ( o == null || getClass() != o.getClass() ) return false;

      final Key key = (Key)o;

      return _documentSequence == key._documentSequence && _modelObject.equals(key._modelObject);

      }

    /**
     * Combines both fields with the usual factor of 31, so sequence 3 with an object hash of h
     * gives 93 + h; this agrees with equals, which compares the same two fields.
     */
    public int hashCode()
      {
      int result = _documentSequence;
      result = 31 * result + _modelObject.hashCode();
      return result;
      }
    }
  }
