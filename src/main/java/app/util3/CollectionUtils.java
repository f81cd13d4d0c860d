/*
 * Provides a shared immutable empty list, which throws on any add, and emptiness checks for
 * collections in which null counts as empty.
 */
package app.util3;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class CollectionUtils
{
    public static final List EMPTY_LIST;

    static
    {
        EMPTY_LIST = Collections.emptyList();
    }

    public static boolean isEmpty(Collection collection)
    {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection collection)
    {
        return !isEmpty(collection);
    }

}
