/*
 * Holds the result of a single bill lookup: error code and message plus one bill record, not a
 * list. All values in the record are strings, so amounts, ids and times are carried as text, and
 * any calculation or comparison must parse them first.
 */
package com.elvarix.mdcar.data;

public class MoneyBillData {

    /**
     * A single record, null until setData is called. MoneyDetailData holds a list of similar
     * records instead.
     */
    private DataBean data;
    /**
     * An unset code reads 0, the same as an explicit 0.
     */
    private int errcode;
    private String errmsg;

    public DataBean getData() {
        return data;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    /**
     * Every field is a String, including amount, car_num and used_car_id, which are ints in some
     * other classes of this package. For example, an amount of "100.00" and one of "100" are
     * different strings here even though they denote the same number.
     */
    public static class DataBean {

        private String car_num;
        private String create_time;
        private String record_mode;
        /**
         * Kept as text, so summing bills needs each value parsed. Null or non-numeric text has to
         * be handled by the caller.
         */
        private String amount;
        private String order_number;
        private String remark;
        private String used_car_id;
        private String withdraw_type;
        private String pay_type;
        private String record_type;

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

        public String getOrder_number() {
            return order_number;
        }

        public String getRemark() {
            return remark;
        }

        public String getUsed_car_id() {
            return used_car_id;
        }

        public String getWithdraw_type() {
            return withdraw_type;
        }

        public String getPay_type() {
            return pay_type;
        }

        public String getRecord_type() {
            return record_type;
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

        public void setOrder_number(String order_number) {
            this.order_number = order_number;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setUsed_car_id(String used_car_id) {
            this.used_car_id = used_car_id;
        }

        public void setWithdraw_type(String withdraw_type) {
            this.withdraw_type = withdraw_type;
        }

        public void setPay_type(String pay_type) {
            this.pay_type = pay_type;
        }

        public void setRecord_type(String record_type) {
            this.record_type = record_type;
        }
    }
}
