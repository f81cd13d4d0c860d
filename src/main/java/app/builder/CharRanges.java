/*
 * Range checks on a char's numeric code, each a pair of half-open bounds; isDigit covers '0' to
 * '9', and every range ends below 256.
 */
package app.builder;

public abstract class CharRanges {

    public static final boolean isDigit(final char ch) {
        return 48 <= ch && ch < 58;
    }

    // True below '0' or from 'J' up to U+00FF.
    public static final boolean isBeforeDigitOrFromJ(final char ch) {
        return ((0 <= ch && ch < 48) || (74 <= ch && ch < 256));
    }

    public static final boolean isLatin1(final char ch) {
        return 0 <= ch && ch < 256;
    }
}
