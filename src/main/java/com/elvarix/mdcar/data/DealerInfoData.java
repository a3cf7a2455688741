/*
 * One dealer profile wrapped in a data object, read only through getters.
 */
package com.elvarix.mdcar.data;

/**
 * A dealer company's profile.
 */
public class DealerInfoData {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String name;
        private String mobile;
        private String avatar;
        private String company_name;
        /**
         * Primitive, so an absent value reads as false; the getter keeps the field's isIs_ name as
         * it stands.
         */
        private boolean is_core;

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getCompany_name() {
            return company_name;
        }

        public boolean isIs_core() {
            return is_core;
        }
    }
}
