/*
 * Saves bitmaps as PNG images in three ways. saveToPictures writes a file under the public
 * Pictures/MQ folder and asks the media scanner to index it. saveToMediaStore inserts the image
 * through MediaStore under the same relative path. saveScreenshot overwrites one screen.png in the
 * app's screenshot cache folder. The two gallery savers show a toast on success and a failure
 * message otherwise, while saveScreenshot reports nothing.
 */
package com.talrotia.library.market.quote;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import app.news2.NewsHelper;
import app.res.DrawableRes;
import app.res.StringRes2;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.components.ToastPopup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class ScreenshotSaver {
    public static void saveToPictures(Context context, Bitmap bitmap) {
        // The name is the current time in milliseconds followed by _quote.png.
        String fileName = System.currentTimeMillis() + "_quote.png";
        File path = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(path.getPath() + File.separator + "MQ" + File.separator + fileName);
        try {
            if (!file.exists()) {
                // Creates the MQ folder when the file is new; mkdirs also creates any missing
                // parent folders.
                file.getParentFile().mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

            ToastPopup toastPopup = new ToastPopup(AppGlobals.getResString(StringRes2.com_talrotia_quote_screencap_saved), AppGlobals.getDrawableSafe(DrawableRes.com_talrotia_vector_icon));
            toastPopup.setTextSize(20.0F);
            toastPopup.show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A failure shows the failure message and returns before the media-scan broadcast, so
            // the gallery is only asked to index files that were written.
            AppGlobals.showMessageById(StringRes2.com_talrotia_quote_screencap_save_faild, false);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            AppGlobals.showMessageById(StringRes2.com_talrotia_quote_screencap_save_faild, false);
            return;
        }

        //发送广播更新相册
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
    }

    /**
     * Writes through the ContentResolver instead of a file path; RELATIVE_PATH, a MediaStore
     * column from Android 10 onward, places the image in Pictures/MQ.
     */
    public static void saveToMediaStore(Context context, Bitmap bitmap) {
        Uri uri = null;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME,
                    System.currentTimeMillis() + "_quote.png");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + File.separator + "MQ");

            uri = context.getContentResolver().insert(MediaStore.Images.Media
                    .EXTERNAL_CONTENT_URI, contentValues);
            // The insert can return null, which is reported with the failure toast.
            if (uri == null || TextUtils.isEmpty(uri.toString())) {
                Toast.makeText(context, "保存失败！", Toast.LENGTH_SHORT).show();
                return;
            }
            OutputStream outputStream = context.getContentResolver().openOutputStream(uri);
            boolean compressed;
            // The finally block closes the stream whether or not compress throws.
            try {
                compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } finally {
                outputStream.close();
            }
            // compress returning false counts as a failure and shows the same message as an
            // exception.
            if (compressed) {
                ToastPopup toastPopup = new ToastPopup(AppGlobals.getResString(StringRes2.com_talrotia_quote_screencap_saved), AppGlobals.getDrawableSafe(DrawableRes.com_talrotia_vector_icon));
                toastPopup.setTextSize(20.0F);
                toastPopup.show();
            } else {
                AppGlobals.showMessageById(StringRes2.com_talrotia_quote_screencap_save_faild, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (uri != null) {
                // After any exception, an already inserted row is deleted so no empty gallery
                // entry stays behind.
                context.getContentResolver().delete(uri, null, null);
            }
            AppGlobals.showMessageById(StringRes2.com_talrotia_quote_screencap_save_faild, false);
        }
    }

    /**
     * Quality 90 has no effect for PNG. A null source still creates or truncates the target,
     * leaving an empty file.
     */
    private static void compressToFile(Bitmap source, File target) {
        try {
            FileOutputStream out = new FileOutputStream(target);
            if (source != null) {
                source.compress(Bitmap.CompressFormat.PNG, 90, out);
            }
            out.flush();
            out.close();
        } catch (IOException e) {
            // I/O failures are only logged, and saveScreenshot still returns the File.
            e.printStackTrace();
        }
    }

    public static QuoteInfo quoteData;

    public static File saveScreenshot(Bitmap bp) {
        // NewsHelper.getCacheFile supplies the screenshot folder; mkdir creates only that last
        // level.
        File dir = NewsHelper.getCacheFile(AppGlobals.appContext, "screenshot");
        if (!dir.exists()) {
            dir.mkdir();
        }
        // The fixed name means each call overwrites the previous screenshot.
        File file = new File(dir, "screen.png");
        compressToFile(bp, file);
        return file;
    }
}
