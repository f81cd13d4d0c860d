package app.res;

import com.talrotia.android.iq.R;

/** Layouts (R.layout); each area adds the layouts that its files inflate. */
public final class LayoutRes {

    private LayoutRes() {
    }

    public static final int com_talrotia_toast_popup = R.layout.com_talrotia_toast_popup;
}
