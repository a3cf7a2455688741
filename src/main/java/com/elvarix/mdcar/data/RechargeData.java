/*
 * Holds the result of a recharge request. An outer error code and message wrap a DataBean that
 * carries its own error code and message plus an order with two strings. The outer and inner codes
 * are separate fields, so a caller checking for success has to read both levels.
 */
package com.elvarix.mdcar.data;

public class RechargeData {

    private DataBean data;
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

    public static class DataBean {

        /**
         * Independent of the outer RechargeData errcode. Each reads 0 when unset, so an outer 0
         * says nothing about this one.
         */
        private int errcode;
        private String errmsg;
        /**
         * Null until setOrder is called, so callers must check it before reading chnl_url or
         * mer_no.
         */
        private OrderBean order;

        public int getErrcode() {
            return errcode;
        }

        public String getErrmsg() {
            return errmsg;
        }

        public OrderBean getOrder() {
            return order;
        }

        public void setErrcode(int errcode) {
            this.errcode = errcode;
        }

        public void setErrmsg(String errmsg) {
            this.errmsg = errmsg;
        }

        public void setOrder(OrderBean order) {
            this.order = order;
        }

        /**
         * Both values are kept as raw strings, with no checks on format or emptiness.
         */
        public static class OrderBean {

            private String chnl_url;
            private String mer_no;

            public String getChnl_url() {
                return chnl_url;
            }

            public String getMer_no() {
                return mer_no;
            }

            public void setChnl_url(String chnl_url) {
                this.chnl_url = chnl_url;
            }

            public void setMer_no(String mer_no) {
                this.mer_no = mer_no;
            }
        }
    }
}
