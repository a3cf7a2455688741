/*
 * Eager singleton of the e-sign SDK that holds the signing page's request code and two return
 * schemes as public, writable fields; init reports success straight away.
 */
package com.belretra.esignsdk;

import android.app.Activity;

/**
 * Entry of the e-sign SDK: the request code of the signing page and the schemes its pages return
 * to (real-name and signing), which the page's web view keeps to itself.
 */
public class EsignSdk {

    public static final int REQUEST_CODE_H5 = 1001;

    private static final EsignSdk INSTANCE = new EsignSdk();

    public String realScheme = "esign://realname";
    public String signScheme = "esign://sign";

    public interface Callback {
        void onSuccess();

        void onFail();
    }

    public static EsignSdk getInstance() {
        return INSTANCE;
    }

    /**
     * The SDK holds no keys and needs no set-up: the page may load at once.
     */
    public void init(Activity activity, Callback callback) {
        // onSuccess runs synchronously on the caller's thread before init returns; onFail is never
        // called here.
        callback.onSuccess();
    }
}
