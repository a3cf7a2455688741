/*
 * Holds a response of an error code, a message and a list of card entries reduced to logo link,
 * creation time, id and alias, the same four field names found in the fuller card entry of
 * BankCarData.
 */
package com.elvarix.mdcar.data;

import java.util.List;

public class BankListData {

    private int errcode;
    private String errmsg;
    /**
     * Null when never set, so check before iterating.
     */
    private List<DataBean> data;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * A separate type from the fuller entry, so converting between them is done field by field.
     */
    public static class DataBean {
        private String card_logo_url;
        private String create_time;
        private int id;
        private String card_alias;

        public String getCard_logo_url() {
            return card_logo_url;
        }

        public String getCreate_time() {
            return create_time;
        }

        /**
         * An unset id reads as 0.
         */
        public int getId() {
            return id;
        }

        public String getCard_alias() {
            return card_alias;
        }

        public void setCard_logo_url(String card_logo_url) {
            this.card_logo_url = card_logo_url;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setCard_alias(String card_alias) {
            this.card_alias = card_alias;
        }
    }
}
