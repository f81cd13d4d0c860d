/*
 * Holds public references to a row's widgets so a list adapter can fill them without repeated view
 * lookups. Callers assign every field themselves, and the holder only adds a way to show or hide
 * the whole row.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrotia.library.components.TransTextView;

/**
 * Cached references to the widgets of a row view.
 */
public class RowViewHolder {

    public android.widget.LinearLayout  firstRow;
    public TextView          titleText;
    public ImageView         trailIcon;

    public android.widget.LinearLayout  secondRow;
    public android.widget.ImageView     iconImage;
    public com.talrotia.library.components.TransTextView textCell3;
    public com.talrotia.library.components.TransTextView textCell4;
    public com.talrotia.library.components.TransTextView textCell5;
    public com.talrotia.library.components.TransTextView textCell6;
    public com.talrotia.library.components.TransTextView textCell7;
    public com.talrotia.library.components.TransTextView textCell8;
    public com.talrotia.library.components.TransTextView textCell9;
    public com.talrotia.library.components.TransTextView textCell10;
    public com.talrotia.library.components.TransTextView textCell11;
    public com.talrotia.library.components.TransTextView textCell12;
    public com.talrotia.library.components.TransTextView textCell13;
    public com.talrotia.library.components.TransTextView textCell14;
    public ProgressBar       loadingBar;

    /**
     * Set by the caller; while it is null, setRootVisible does nothing.
     */
    public View rootView;

    public RowViewHolder() {
    }
    /**
     * Controls visibility of the entire row.
     */
    public void setRootVisible(boolean visible) {
        // Hiding uses GONE rather than INVISIBLE, so a hidden row takes no space in its parent.
        if (rootView != null) {
            rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
