package com.talrotia.library.android.interfaces;

/**
 * callback for activity to in registering or unregistering gcm
 */

public interface GCMRegistOrUnRegistInterface {
    /**
     * Called with true when the registration or unregistration succeeded.
     */
    void registOrUnRegistResult(boolean isSuc);
}
