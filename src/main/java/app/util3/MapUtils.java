/*
 * Checks maps for emptiness, treating a null map as empty.
 */
package app.util3;

import java.util.Map;

public abstract class MapUtils
{

    public static boolean isEmpty(Map map)
    {
        return map == null || map.size() == 0;
    }

    public static boolean isNotEmpty(Map map)
    {
        return !isEmpty(map);
    }
}
