/*
 * Callback that reports a selected index to package-private implementers.
 */
package com.talrotia.library.components;

interface IndexCallback {
    void onSelected(int index);
}
