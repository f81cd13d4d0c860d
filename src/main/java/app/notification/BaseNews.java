/*
 * Declares an empty abstract base type with no members.
 */
package app.notification;

public abstract class BaseNews
{
}
