package com.belretra.esignsdk.data;

/**
 * Posted on EventBus to close every open signing page.
 */
public class CloseEvent {
}
