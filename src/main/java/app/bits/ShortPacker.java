/*
 * Packs two 16-bit halves into one int and splits an int back into its high and low halves.
 */
package app.bits;

import app.numbers.UnsignedShort;

public abstract class ShortPacker {

    public static int combine(short high, short low) {
        // The mask keeps a negative low half from sign-extending over the high bits, so high 1 and
        // low -1 give 0x0001FFFF.
        return identity((high & '\uffff') << 16 | low & '\uffff');
    }

    public static final short high(int value) {
        return highShort(value);
    }

    public static final short low(int value) {
        return lowShort(value);
    }

    public static final short lowShort(int value) {
        return UnsignedShort.of((short) (value & '\uffff'));
    }

    public static final short highShort(int value) {
        // The unsigned shift brings the top 16 bits down with zeros above them.
        return UnsignedShort.of((short) (value >>> 16));
    }

    public static int identity(int i) {
        return i;
    }
}
