/*
 * Wraps one release description: its code and name, notes, a download URL and whether the update
 * is forced.
 */
package com.elvarix.mdcar.data;

/**
 * The latest app version. version_code is a number in a string; callers parse it.
 */
public class VersionData {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Integer.parseInt throws on null or non-numeric text, so parse this inside a try.
         */
        private String version_code;
        private String version_name;
        private String description;
        private String download_url;
        /**
         * Primitive, so an absent value reads as false, the same as an optional update.
         */
        private boolean force_update;

        public String getVersion_code() {
            return version_code;
        }

        public String getVersion_name() {
            return version_name;
        }

        public String getDescription() {
            return description;
        }

        public String getDownload_url() {
            return download_url;
        }

        public boolean isForce_update() {
            return force_update;
        }
    }
}
