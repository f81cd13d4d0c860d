package com.talrotia.library.market.quote;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.talrotia.library.android.util.FileUris;

import app.res.LayoutRes;
import app.res.ViewIds;

/**
 * Shows the share preview of a quote (PreviewFragment reads it from ScreenshotSaver), and saves it
 * to the pictures or shares it as an image through ScreenshotSaver.
 */
public class QuotePreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.com_talrotia_quote_preview_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(ViewIds.quote_preview_content, new PreviewFragment()).commit();
        }
        findViewById(ViewIds.quote_preview_save).setOnClickListener(v -> {
            // MediaStore takes a relative path only from API 29 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ScreenshotSaver.saveToMediaStore(this, snapshot());
            } else {
                ScreenshotSaver.saveToPictures(this, snapshot());
            }
        });
        findViewById(ViewIds.quote_preview_share).setOnClickListener(v -> {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("image/png");
            send.putExtra(Intent.EXTRA_STREAM, FileUris.getFileUri(ScreenshotSaver.saveScreenshot(snapshot())));
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(send, null));
        });
    }

    /** The preview as it is drawn on screen. */
    private Bitmap snapshot() {
        View preview = findViewById(ViewIds.quote_preview_content);
        Bitmap bitmap = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(bitmap));
        return bitmap;
    }
}
