/*
 * Native side of one named bridge call; data arrives as text.
 */
package com.belretra.esignsdk.h5.jsbridge;

/**
 * A native handler the page calls by name; it may answer through the given function.
 */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
