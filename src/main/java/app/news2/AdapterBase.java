/*
 * Empty abstract class with no members or behaviour.
 */
package app.news2;

public abstract class AdapterBase {
}
