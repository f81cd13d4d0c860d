/*
 * An abstract base class with no members.
 */
package app.adapters;

public abstract class ListItemBase {

}
