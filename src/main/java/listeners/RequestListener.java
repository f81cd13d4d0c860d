/*
 * Single check that matches a model against an opaque, memberless RequestToken marker.
 */
package listeners;

public interface RequestListener {

  interface RequestToken {}

  boolean matches(Object modelAsloadfailed, RequestToken requestToken);
}
