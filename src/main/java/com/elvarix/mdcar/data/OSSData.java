/*
 * Holds an upload setup returned as three parts: callback settings, a set of temporary credential
 * strings, and an upload directory string. Each class only stores values, with no parsing of the
 * expiration or building of requests. A caller reads the credentials and callback together to
 * configure an upload.
 */
package com.elvarix.mdcar.data;

public class OSSData {

    /**
     * Field names start with capitals and match the parameter names of their setters. The setters
     * therefore need this. to reach the field, and without it the assignment would only overwrite
     * the parameter.
     */
    private CallbackBean Callback;
    private CredentialsBean Credentials;
    /**
     * Stored as given. Nothing here adds or checks a trailing separator.
     */
    private String upload_dir;

    public CallbackBean getCallback() {
        return Callback;
    }

    public CredentialsBean getCredentials() {
        return Credentials;
    }

    public String getUpload_dir() {
        return upload_dir;
    }

    public void setCallback(CallbackBean Callback) {
        this.Callback = Callback;
    }

    public void setCredentials(CredentialsBean Credentials) {
        this.Credentials = Credentials;
    }

    public void setUpload_dir(String upload_dir) {
        this.upload_dir = upload_dir;
    }

    public static class CallbackBean {

        private String callbackBody;
        private String callbackBodyType;
        private String callbackUrl;

        public String getCallbackBody() {
            return callbackBody;
        }

        public String getCallbackBodyType() {
            return callbackBodyType;
        }

        public String getCallbackUrl() {
            return callbackUrl;
        }

        public void setCallbackBody(String callbackBody) {
            this.callbackBody = callbackBody;
        }

        public void setCallbackBodyType(String callbackBodyType) {
            this.callbackBodyType = callbackBodyType;
        }

        public void setCallbackUrl(String callbackUrl) {
            this.callbackUrl = callbackUrl;
        }
    }

    /**
     * All four values are plain strings. The Expiration string is not parsed, so checking whether
     * the credentials are still current is left to the caller.
     */
    public static class CredentialsBean {

        private String AccessKeyId;
        private String AccessKeySecret;
        /**
         * Text only. A caller comparing it to the current time must parse it in whatever format it
         * arrives.
         */
        private String Expiration;
        private String SecurityToken;

        public String getAccessKeyId() {
            return AccessKeyId;
        }

        public String getAccessKeySecret() {
            return AccessKeySecret;
        }

        public String getExpiration() {
            return Expiration;
        }

        public String getSecurityToken() {
            return SecurityToken;
        }

        public void setAccessKeyId(String AccessKeyId) {
            this.AccessKeyId = AccessKeyId;
        }

        public void setAccessKeySecret(String AccessKeySecret) {
            this.AccessKeySecret = AccessKeySecret;
        }

        public void setExpiration(String Expiration) {
            this.Expiration = Expiration;
        }

        public void setSecurityToken(String SecurityToken) {
            this.SecurityToken = SecurityToken;
        }
    }
}
