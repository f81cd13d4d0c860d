/*
 * Shows a blank layout; the package extra it reads from the launching intent is never stored.
 */
package com.talrotia.android.iq;

import android.app.Activity;
import android.os.Bundle;

public class BlankActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        getIntent().getStringExtra("package");
    }
}
