/*
 * Immutable value object holding five int styling values for a keypad: the divider colour, the key
 * text colour and drawable, and the done key's text colour and drawable. equals, hashCode and
 * toString all use every field, so two styles built from the same five values are interchangeable
 * as map keys.
 */
package app.popup.style;

public final class KeypadStyle {
    private final int dividerColor;
    private final int keyTextColor;
    private final int keyDrawable;
    private final int keyDoneTextColor;
    private final int keyDoneDrawable;

    public KeypadStyle(int dividerColor,int keyTextColor,int keyDrawable,int keyDoneTextColor,int keyDoneDrawable) {
        this.dividerColor=dividerColor;
        this.keyTextColor=keyTextColor;
        this.keyDrawable=keyDrawable;
        this.keyDoneTextColor=keyDoneTextColor;
        this.keyDoneDrawable=keyDoneDrawable;
    }

    public final int getDividerColor() {
        return this.dividerColor;
    }

    public final int getKeyDoneDrawable() {
        return this.keyDoneDrawable;
    }

    public final int getKeyDoneTextColor() {
        return this.keyDoneTextColor;
    }

    public final int getKeyDrawable() {
        return this.keyDrawable;
    }

    public final int getKeyTextColor() {
        return this.keyTextColor;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;

        if (!(other instanceof KeypadStyle))
            return false;

        KeypadStyle p = (KeypadStyle)other;
        // Fields are compared in declaration order, and the first mismatch returns false.
        if (this.dividerColor != p.dividerColor)
            return false;

        if (this.keyTextColor != p.keyTextColor)
            return false;

        if (this.keyDrawable != p.keyDrawable)
            return false;

        if (this.keyDoneTextColor != p.keyDoneTextColor)
            return false;

        return this.keyDoneDrawable == p.keyDoneDrawable;
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with multiplier 31; for example, values 1, 2, 3,
        // 4, 5 give 986115. Large colour ints wrap silently on overflow.
        int result = this.dividerColor;
        result = 31 * result + this.keyTextColor;
        result = 31 * result + this.keyDrawable;
        result = 31 * result + this.keyDoneTextColor;
        result = 31 * result + this.keyDoneDrawable;

        return result;
    }

    @Override
    public String toString() {
        // Prints the fields in constructor order under a fixed label.
        return "TiConfigurationPopupKeypadStyle(dividerColor=" + this.dividerColor + ", keyTextColor=" + this.keyTextColor + ", keyDrawable=" + this.keyDrawable + ", keyDoneTextColor=" + this.keyDoneTextColor + ", keyDoneDrawable=" + this.keyDoneDrawable + ")";
    }
}
