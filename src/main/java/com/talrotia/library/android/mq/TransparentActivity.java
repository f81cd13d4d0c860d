/*
 * Shows an empty view, pauses the main thread for 100 ms, and finishes itself in onCreate;
 * ReconnectServiceACA starts it when the reconnect worker ends.
 */
package com.talrotia.library.android.mq;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class TransparentActivity extends Activity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("devtag","activity  onCreate");
        View v = new View(this);
        setContentView(v);

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        finish();
    }

    @Override protected void onResume() {
        super.onResume();
        Log.e("devtag","activity  onResume");

    }
}
