/*
 * Holds a response with an error code and message, two amount values kept as text and a list of
 * card entries. Each entry pairs card details such as number, type, alias and logo link with a
 * name, mobile and identity card number, plus two integer ids; every member is a plain accessor.
 */
package com.elvarix.mdcar.data;

import java.util.List;

public class BankCarData {

    /**
     * balance and frozen_amount are strings, so callers parse them before comparing or adding;
     * neither is derived from the other here.
     */
    private String balance;
    private int errcode;
    private String errmsg;
    private String frozen_amount;
    /**
     * Null when never set; the setter keeps the caller's list itself rather than a copy.
     */
    private List<DataBean> data;

    public String getBalance() {
        return balance;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getFrozen_amount() {
        return frozen_amount;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setFrozen_amount(String frozen_amount) {
        this.frozen_amount = frozen_amount;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static nested entry, so it can be created independently of the outer response.
     */
    public static class DataBean {
        private String card_logo_url;
        /**
         * card_no and card_four_no are stored independently; nothing here derives one from the
         * other, so both must be set.
         */
        private String card_no;
        private String create_time;
        private String mobile;
        private String name;
        private String card_type;
        private String card_alias;
        private String id_card_number;
        private String card_four_no;
        /**
         * Both integer ids default to 0 when never set.
         */
        private int id;
        private int cust_user;

        /**
         * Getters return the stored values directly, possibly null.
         */
        public String getCard_logo_url() {
            return card_logo_url;
        }

        public String getCard_no() {
            return card_no;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getMobile() {
            return mobile;
        }

        public String getName() {
            return name;
        }

        public String getCard_type() {
            return card_type;
        }

        public String getCard_alias() {
            return card_alias;
        }

        public String getId_card_number() {
            return id_card_number;
        }

        public String getCard_four_no() {
            return card_four_no;
        }

        public int getId() {
            return id;
        }

        public int getCust_user() {
            return cust_user;
        }

        public void setCard_logo_url(String card_logo_url) {
            this.card_logo_url = card_logo_url;
        }

        public void setCard_no(String card_no) {
            this.card_no = card_no;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setCard_type(String card_type) {
            this.card_type = card_type;
        }

        public void setCard_alias(String card_alias) {
            this.card_alias = card_alias;
        }

        public void setId_card_number(String id_card_number) {
            this.id_card_number = id_card_number;
        }

        public void setCard_four_no(String card_four_no) {
            this.card_four_no = card_four_no;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * Setters store values unchanged and accept null for every string field.
         */
        public void setCust_user(int cust_user) {
            this.cust_user = cust_user;
        }
    }
}
