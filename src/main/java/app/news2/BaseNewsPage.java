/*
 * Declares an empty abstract base type with no members or behavior.
 */
package app.news2;

public abstract class BaseNewsPage {
}
