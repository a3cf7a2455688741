/*
 * One-method callback; replies from the page arrive already stringified.
 */
package com.belretra.esignsdk.h5.jsbridge;

/**
 * Receives the answer of the other side of the bridge.
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
