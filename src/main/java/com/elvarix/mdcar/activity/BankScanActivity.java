/*
 * Shows the scan layout while it asks the Baidu OCR SDK for an access token, using the application
 * context. Both outcomes end the screen with RESULT_CANCELED and no result Intent. A failure also
 * logs the error code and shows a toast.
 */
package com.elvarix.mdcar.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.utils.LogUtils;
import com.elvarix.mdcar.utils.UIUtils;

/**
 * 银行卡/身份证扫描识别（百度OCR），type为bankCard或idCard。
 * 识别要先取得OCR的AccessToken；取不到时提示并以RESULT_CANCELED返回，不带结果，
 * 卡号由AddBankCardActivity的输入框手动填写。
 */
public class BankScanActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_scan);
        // The request starts in onCreate, so the screen lasts only until one of these callbacks
        // calls finish.
        OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onError(OCRError error) {
                LogUtils.e("error", "" + error.getErrorCode());
                UIUtils.showToast(BankScanActivity.this, "识别服务不可用，请手动输入");
                setResult(RESULT_CANCELED);
                finish();
            }
        }, getApplicationContext());
    }
}
