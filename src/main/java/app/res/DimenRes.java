package app.res;

import com.talrotia.android.iq.R;

/** Dimensions (R.dimen) the code reads. */
public final class DimenRes {

    private DimenRes() {
    }

    public static final int com_talrotia_future_list_padding = R.dimen.com_talrotia_future_list_padding;
}
