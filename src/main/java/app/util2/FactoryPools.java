/*
 * Builds Pools.Pool instances that create an object with a factory when the pool is empty and run
 * a resetter before each release. Poolable objects have their pool state marked not recycled on
 * acquire and recycled on release. createPool uses a resetter that does nothing, while
 * createListPool clears lists on release.
 */
package app.util2;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

public abstract class FactoryPools {

  /** Objects whose pool state is updated when they are acquired from or released to a pool. */
  public interface Poolable {
    AuthorNewsItem getPoolState();
  }

  /**
   * One raw-typed instance serves every element type, since it never touches its argument;
   * defaultResetter casts it unchecked.
   */
  private static final Resetter noopResetter =
      new Resetter() {
        @Override
        public void reset(Object object) {
          // Do nothing.
        }
      };

  private static <T> Pools.Pool<T> wrapPool(Pools.Pool<T> pool, Factory<T> factory) {
    return newPoolWrapper(pool, factory, FactoryPools.<T>defaultResetter());
  }

  private static <T> Pools.Pool<T> newPoolWrapper(
      Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
    return new PoolWrapper<>(pool, factory, resetter);
  }

  private static <T> Resetter<T> defaultResetter() {
    return (Resetter<T>) noopResetter;
  }

  /**
   * size caps how many released objects are kept; acquire still creates new ones beyond it.
   */
  public static <T> Pools.Pool<T> createPool(int size, Factory<T> factory) {
    return wrapPool(new Pools.SynchronizedPool<T>(size), factory);
  }

  public static Pools.Pool<List> createDefaultListPool() {
    // Keeps at most 20 released lists.
    return createListPool(20);
  }

  public static Pools.Pool<List> createListPool(int size) {
    Factory<List> factory = new Factory<List>() {
      @Override public List create() {
        return new ArrayList<>();
      }
    };
    Resetter<List> resetter = new Resetter<List>() {
      @Override public void reset(List object) {
        clearList(object);
      }

      public void clearList(List list) {
        list.clear();
      }
    };

    return newPoolWrapper(new Pools.SynchronizedPool<>(size), factory, resetter);
  }

  private static final class PoolWrapper<T> implements Pools.Pool<T> {
    private final Pools.Pool<T> delegate;
    private final Factory<T> factory;
    private final Resetter<T> resetter;

    PoolWrapper(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
      this.delegate = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public T acquire() {
      // The delegate returns null when it holds nothing, which is the only case that calls the
      // factory.
      T result = delegate.acquire();
      if (result == null) {
        result = factory.create();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      if (result instanceof Poolable) {
        ((Poolable) result).getPoolState().setRecycled(false);
      }
      return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean release(T instance) {
      if (instance instanceof Poolable) {
        ((Poolable) instance).getPoolState().setRecycled(true);
      }
      // Reset and marking happen before the delegate decides; when the pool is full release
      // returns false and the reset instance is simply not kept.
      resetter.reset(instance);
      return delegate.release(instance);
    }
  }

  /** Prepares an instance before it is returned to the pool. */
  public interface Resetter<T> {
    void reset(T object);
  }

  /** Creates a new instance when the pool has none available. */
  public interface Factory<T> {
    T create();
  }

}
