/*
 * Carries the signing page's business-result message as text in result.
 */
package com.belretra.esignsdk.data;

/**
 * Posted on EventBus when the signing page reports its business result.
 */
public class AuthEvent {

    public String result;
}
