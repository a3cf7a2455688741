/*
 * Holds a count and the dealer's own record: contact details, document image URLs, a status and a
 * nested company block with its own status. Everything is read-only.
 */
package com.elvarix.mdcar.data;

/**
 * The dealer's profile.
 */
public class UserInfoData {

    /**
     * A bare int that reads as 0 when absent.
     */
    private int count;
    private CustBean cust;

    public int getCount() {
        return count;
    }

    public CustBean getCust() {
        return cust;
    }

    /**
     * status: 0 not certified, 1 under review, 2 certified.
     */
    public static class CustBean {

        private int id;
        private String name;
        private String mobile;
        private String avatar;
        private String company;
        private String region;
        private String id_card_url;
        private String business_license_url;
        /**
         * An absent value reads as 0, the same as not certified, so a missing status cannot be
         * told apart from that state.
         */
        private int status;
        /**
         * Null when absent; check it before reading its status.
         */
        private CompanyInfoBean company_info;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getCompany() {
            return company;
        }

        public String getRegion() {
            return region;
        }

        public String getId_card_url() {
            return id_card_url;
        }

        public String getBusiness_license_url() {
            return business_license_url;
        }

        public int getStatus() {
            return status;
        }

        public CompanyInfoBean getCompany_info() {
            return company_info;
        }

        public static class CompanyInfoBean {

            /**
             * Kept apart from the dealer's own status; when a check also depends on the company,
             * read both.
             */
            private int status;

            public int getStatus() {
                return status;
            }
        }
    }
}
