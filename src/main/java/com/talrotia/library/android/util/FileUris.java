/*
 * Turns a File into a content URI through FileProvider, using the app's package name plus
 * ".fileprovider" as authority.
 */
package com.talrotia.library.android.util;

import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public abstract class FileUris {
    public static Uri getFileUri(File file) {
        return FileProvider.getUriForFile(AppGlobals.appContext, AppGlobals.appContext.getPackageName() + ".fileprovider", file);
    }
}
