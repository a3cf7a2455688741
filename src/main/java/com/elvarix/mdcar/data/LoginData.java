/*
 * Holds the result of a login call: error code and message, a token string, a mobile string and
 * one nested customer record. All fields are plain storage with no checks. The top-level mobile
 * and the customer's own mobile are separate fields, and filling one never fills the other.
 */
package com.elvarix.mdcar.data;

public class LoginData {

    private CustBean cust;
    private String mobile;
    /**
     * A primitive int, so an unset code reads 0, indistinguishable from an explicit 0.
     */
    private int errcode;
    private String errmsg;
    /**
     * Kept as given. Nothing here checks whether it is empty or null, so callers relying on it
     * must test that themselves.
     */
    private String token;

    public CustBean getCust() {
        return cust;
    }

    public String getMobile() {
        return mobile;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getToken() {
        return token;
    }

    public void setCust(CustBean cust) {
        this.cust = cust;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Declares the same field names as HomeCarData.CustBean, but several types differ. Here
     * last_login_time is a String, while avatar, company, region, id_card_url, valid_start_time
     * and business_license_url are Object. The two classes are not interchangeable, and copying
     * between them needs per-field casts or conversions.
     */
    public static class CustBean {

        private int id;
        private String last_login_time;
        private String name;
        private String mobile;
        /**
         * Object-typed, so a caller must check the runtime type before treating it as a string.
         */
        private Object avatar;
        private Object company;
        private Object region;
        private int status;
        /**
         * Independent of status. Updating one leaves the other as it was.
         */
        private String get_status_display;
        private Object id_card_url;
        private Object valid_start_time;
        private Object business_license_url;

        public int getId() {
            return id;
        }

        public String getLast_login_time() {
            return last_login_time;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        /**
         * Returns the stored Object unchanged. It is null when never set.
         */
        public Object getAvatar() {
            return avatar;
        }

        public Object getCompany() {
            return company;
        }

        public Object getRegion() {
            return region;
        }

        public int getStatus() {
            return status;
        }

        public String getGet_status_display() {
            return get_status_display;
        }

        public Object getId_card_url() {
            return id_card_url;
        }

        public Object getValid_start_time() {
            return valid_start_time;
        }

        public Object getBusiness_license_url() {
            return business_license_url;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLast_login_time(String last_login_time) {
            this.last_login_time = last_login_time;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setAvatar(Object avatar) {
            this.avatar = avatar;
        }

        public void setCompany(Object company) {
            this.company = company;
        }

        public void setRegion(Object region) {
            this.region = region;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setGet_status_display(String get_status_display) {
            this.get_status_display = get_status_display;
        }

        public void setId_card_url(Object id_card_url) {
            this.id_card_url = id_card_url;
        }

        public void setValid_start_time(Object valid_start_time) {
            this.valid_start_time = valid_start_time;
        }

        public void setBusiness_license_url(Object business_license_url) {
            this.business_license_url = business_license_url;
        }
    }
}
