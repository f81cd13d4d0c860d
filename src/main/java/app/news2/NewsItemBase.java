/*
 * Declares an empty abstract base type for news items.
 */
package app.news2;

public abstract class NewsItemBase {
}
