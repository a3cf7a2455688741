// Stand-in for Baidu OCR's AccessToken (com.baidu.ocr.sdk.model), which no registry serves.
// No token is ever issued here (see OCR), so none is built.
package com.baidu.ocr.sdk.model;

public class AccessToken {

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
