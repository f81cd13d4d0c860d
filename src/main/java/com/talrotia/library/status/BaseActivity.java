package com.talrotia.library.status;

import androidx.appcompat.app.AppCompatActivity;

import app.res.ColorRes;

/**
 * The base of the app's activities.
 */
public class BaseActivity extends AppCompatActivity {

    /** The window behind full-screen content: the theme's window colour upright, black on its side. */
    protected void changeWindowBackgroundColor(boolean isPortrait) {
        if (isPortrait) {
            getWindow().getDecorView().setBackgroundResource(ColorRes.com_talrotia_classic_window_bg);
        } else {
            getWindow().getDecorView().setBackgroundResource(ColorRes.black);
        }
    }
}
