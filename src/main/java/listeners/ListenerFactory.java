/*
 * Makes a RequestListener from the first fetch's Glide DataSource and a prefetch flag.
 */
package listeners;

import com.bumptech.glide.load.DataSource;

public interface ListenerFactory {

  RequestListener create(DataSource firstFetchDataSource, boolean isPrefetch);
}
