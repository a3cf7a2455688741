/*
 * Process-wide singleton that keeps at most one pending file callback of each WebView kind, starts
 * the picker activity for it and answers it from onActivityResult. Every path ends in answer,
 * which hands over the result and clears the callback, so each callback is called at most once.
 */
package com.belretra.lib.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Lets a web page pick a file: opens the system chooser for the page's file input and hands the
 * chosen file back to the page's callback (null when nothing was chosen).
 */
public class FileChooserHelper {

    public static final int REQUEST_CODE_FILE_CHOOSER = 10001;

    private static FileChooserHelper instance;

    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> uploadMessage;

    public static synchronized FileChooserHelper getInstance() {
        // Created lazily on first use; synchronized so that two threads get the same instance.
        if (instance == null) {
            instance = new FileChooserHelper();
        }
        return instance;
    }

    /**
     * A new page starts with no chooser open: a callback left by an earlier page is answered with
     * nothing.
     */
    public void init(WebView webView, Context context) {
        answer(null);
    }

    public void onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, Activity activity,
                                  WebChromeClient.FileChooserParams params) {
        // A callback still waiting is answered with null before the new one is stored, so the
        // WebView is never left waiting on it.
        answer(null);
        filePathCallback = callback;
        // createIntent builds the picker Intent from the file input's accept types.
        open(activity, params.createIntent());
    }

    /**
     * For WebViews before Android 5.0.
     */
    public void openFileChooser(ValueCallback<Uri> callback, String acceptType, Activity activity) {
        answer(null);
        uploadMessage = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // A null or empty accept type means any file.
        intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        open(activity, intent);
    }

    /**
     * True when the result was the chooser's.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE_FILE_CHOOSER) {
            return false;
        }
        // Only an OK result that carries an Intent gives a file, and intent.getData() becomes the
        // single answer; a cancel gives null.
        answer(resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null);
        return true;
    }

    /**
     * The system chooser needs no permission, so no chooser waits on one.
     */
    public void onRequestPermissionsResult(Activity activity) {
    }

    private void open(Activity activity, Intent intent) {
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            answer(null);
        }
    }

    private void answer(Uri uri) {
        if (filePathCallback != null) {
            // The newer callback gets a one-element array, or null rather than an empty array.
            filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            filePathCallback = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(uri);
            uploadMessage = null;
        }
    }
}
