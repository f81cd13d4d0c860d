/*
 * Retry callbacks: start a retry, report it finished, and set a margin by position.
 */
package com.talrotia.library.android.interfaces;

public interface RetryInterface {
    public void retry();
    public void retryFinish();
    public void setMargin(int position);
}
