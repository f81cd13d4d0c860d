/*
 * Empty abstract class with no members, so subclasses inherit no behavior.
 */
package app.news2;

public abstract class NewsCommonBase {
}
