/*
 * Names the style and theme resource ids the code reads, each constant copying one R.style field;
 * the values are ids to hand to setTheme, a dialog or a window animation setter, not styles
 * themselves.
 */
package app.res;

import com.talrotia.android.iq.R;

/** Styles and themes (R.style) the code reads. */
public final class StyleIds {

    /**
     * Private, so this holder of static ids is never instantiated.
     */
    private StyleIds() {
    }

    public static final int Animation_AppCompat_Dialog = R.style.Animation_AppCompat_Dialog;
    public static final int Blank_Theme_Classic = R.style.Blank_Theme_Classic;
    public static final int Blank_Theme_Classic_26 = R.style.Blank_Theme_Classic_26;
    public static final int Blank_Theme_Dark = R.style.Blank_Theme_Dark;
    public static final int Blank_Theme_Dark_26 = R.style.Blank_Theme_Dark_26;
    public static final int MyDialog = R.style.MyDialog;
    public static final int Theme_AppCompat_Light_Dialog = R.style.Theme_AppCompat_Light_Dialog;
    public static final int Theme_Classic = R.style.Theme_Classic;
    public static final int Theme_Dark = R.style.Theme_Dark;
    public static final int dialog_fade_in_out = R.style.dialog_fade_in_out;
}
