/*
 * A toast contract whose setters return the same IToast for chaining before show() displays it.
 */
package com.talrotia.library.components;

import android.view.View;

import androidx.annotation.Keep;

public interface IToast {
    View getView();
    @Keep
    void show();
    IToast setDuration(long duration);
    IToast setGravity(int gravity, int xOffset, int yOffset);

}
