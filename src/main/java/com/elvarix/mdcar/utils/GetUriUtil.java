/*
 * Turns app files into FileProvider content Uris, and maps file or content Uris back to a file
 * path by asking the content resolver for the media DATA column.
 */
package com.elvarix.mdcar.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

public class GetUriUtil {

    /**
     * The FileProvider declared in the manifest under this authority (paths in res/xml/file_paths).
     */
    private static String authority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * A content:// Uri for a file of this app, to hand to another app (the installer).
     */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, authority(context), file);
    }

    /**
     * The file path behind a file:// or content:// Uri; null when the provider gives no path.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String data = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    // getColumnIndex gives -1 when the provider has no such column, and then the
                    // result stays null.
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // The cursor is closed whether or not a row was found; schemes other than file and
                // content skip the query and return null.
                cursor.close();
            }
        }
        return data;
    }
}
