/*
 * Listener that never matches: matches returns false for any model and token. Its factory ignores
 * both arguments and hands back the one shared INSTANCE, so no per-request object is created.
 */
package listeners;

import com.bumptech.glide.load.DataSource;

public class NoOpRequestListener implements RequestListener {

  static final NoOpRequestListener INSTANCE = new NoOpRequestListener();

  private static final ListenerFactory FACTORY = new NoOpFactory();

  public static ListenerFactory getFactory() {
    return FACTORY;
  }

  @Override
  public boolean matches(Object modelAsloadfailed, RequestToken requestToken) {
    return false;
  }

  public static class NoOpFactory implements ListenerFactory {
    @Override
    public RequestListener create(DataSource firstFetchDataSource, boolean isPrefetch) {
      return INSTANCE;
    }
  }
}
