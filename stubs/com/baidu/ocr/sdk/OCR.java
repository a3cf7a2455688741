// Stand-in for Baidu OCR's OCR client (com.baidu.ocr.sdk), which no registry serves.
// Recognition needs an access token from Baidu's token service, which can't be reached from
// here, so getting one always fails.
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;

public class OCR {

    /** Error code reported when the token service can't be reached. */
    private static final int TOKEN_SERVICE_UNREACHABLE = -1;

    public static OCR getInstance(Context context) {
        return new OCR();
    }

    /**
     * onError runs before this returns; Baidu's client answers later, after a network request.
     */
    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        listener.onError(new OCRError(TOKEN_SERVICE_UNREACHABLE, "the OCR token service can't be reached"));
    }
}
