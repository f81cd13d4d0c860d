/*
 * Shares zero-length arrays for each primitive type and offers helpers for char arrays: an
 * emptiness test, and a mapping of each char through a Mapper into a list.
 */
package app.util3;

import app.function.Mapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ArrayUtils
{

    public static final int[] EMPTY_INTS = new int[0];
    public static final short[] EMPTY_SHORTS = new short[0];
    public static final long[] EMPTY_LONGS = new long[0];
    public static final float[] EMPTY_FLOATS = new float[0];
    public static final double[] EMPTY_DOUBLES = new double[0];
    public static final char[] EMPTY_CHARS = new char[0];
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final boolean[] EMPTY_BOOLEANS = new boolean[0];


    public static boolean isEmpty(char[] array)
    {
        return array == null || array.length <= 0;
    }

    /**
     * Null or empty input yields the shared immutable empty list. Otherwise each char is boxed,
     * passed to mapper.apply, and its result appended in array order.
     */
    public static List mapChars(char[] chars, Mapper mapper)
    {
        if (isEmpty(chars))
        {
            return Collections.emptyList();
        }
        List list = new ArrayList(chars.length);
        for (char c : chars)
        {
            list.add(mapper.apply((Character.valueOf(c))));
        }
        return list;
    }
}
