// Stand-in for Huawei HMS's ApiException (com.huawei.hms.common), which no registry serves.
package com.huawei.hms.common;

public class ApiException extends Exception {

    /**
     * HMS's ApiException takes a Status and has a status code; this one holds only a message.
     */
    public ApiException(String message) {
        super(message);
    }
}
