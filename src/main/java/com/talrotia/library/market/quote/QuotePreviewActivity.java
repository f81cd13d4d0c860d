package com.talrotia.library.market.quote;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Shows the share preview of a quote (PreviewFragment reads it from ScreenshotSaver). */
public class QuotePreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PreviewFragment()).commit();
        }
    }
}
