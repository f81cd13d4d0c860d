package app.iap2;

import android.util.SparseArray;

/**
 * Mapping of numeric keys to their names.
 */
public abstract class SparseKeyNames {

    /**
     * Initial capacity 1 fits the single entry added below; key 0 maps to "_all".
     */
    public static final SparseArray sparseKeys = new SparseArray<>(1);

    static {
        sparseKeys.put(0, "_all");
    }

}
