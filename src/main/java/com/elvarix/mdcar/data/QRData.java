/*
 * Wraps the single user_key string in a data object; the key is null when absent.
 */
package com.elvarix.mdcar.data;

/**
 * The key the user's QR code is made from.
 */
public class QRData {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String user_key;

        public String getUser_key() {
            return user_key;
        }
    }
}
