/*
 * Holds a list of money records with an error code and message. Each record carries amount, mode,
 * type, status and time as strings. The list and its records are stored as given, with no
 * ordering, totals or checks.
 */
package com.elvarix.mdcar.data;

import java.util.List;

public class MoneyDetailData {

    private int errcode;
    private String errmsg;
    /**
     * Null until setData is called. getData returns this same list reference, so changes made
     * through it change this object.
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
     * Fields overlap with the bill record in MoneyBillData but are a distinct class: this one has
     * id and status and lacks order and payment fields. Values do not convert between the two
     * automatically.
     */
    public static class DataBean {

        private String car_num;
        private String create_time;
        private String record_mode;
        /**
         * Text only. Ordering the list by this field would compare characters, not numbers.
         */
        private String amount;
        private String id;
        private String record_type;
        private String status;

        public String getCar_num() {
            return car_num;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getRecord_mode() {
            return record_mode;
        }

        public String getAmount() {
            return amount;
        }

        public String getId() {
            return id;
        }

        public String getRecord_type() {
            return record_type;
        }

        public String getStatus() {
            return status;
        }

        public void setCar_num(String car_num) {
            this.car_num = car_num;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setRecord_mode(String record_mode) {
            this.record_mode = record_mode;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setRecord_type(String record_type) {
            this.record_type = record_type;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
