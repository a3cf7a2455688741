/*
 * Holds one order detail as two independent parts, the order data and an optional money record.
 * Both are read-only. The order part holds the car description, the text statuses, the price
 * amounts and the delivery time, plus the shop. The shop reuses the shop type of the car detail
 * reply.
 */
package com.elvarix.mdcar.data;

/**
 * Order detail of one bid car. account_record is null when no money record belongs to the order.
 * shop_dict has the same keys as the shop in CarDetailData, so it reuses that type.
 */
public class CarOrderData {

    /**
     * data and account_record sit side by side at the top level of the reply, so the money record
     * sits next to the order, not inside it.
     */
    private DataBean data;
    private AccountRecordBean account_record;

    public DataBean getData() {
        return data;
    }

    public AccountRecordBean getAccount_record() {
        return account_record;
    }

    public static class DataBean {

        private int id;
        private int car_num;
        private String car_attrs;
        private String register_time;
        private String mile;
        private String logo_image;
        private String status;
        private String voucher_status;
        /**
         * The four amounts are strings, so any arithmetic on them needs parsing first. Nothing
         * here checks how final_price relates to price and the two charges.
         */
        private String price;
        private String pre_service_charge;
        private String service_charge;
        private String final_price;
        private String delivery_time;
        /**
         * Because this field uses CarDetailData.DataBean.Shop, any change to Shop also changes
         * what is read here.
         */
        private CarDetailData.DataBean.Shop shop_dict;

        public int getId() {
            return id;
        }

        public int getCar_num() {
            return car_num;
        }

        public String getCar_attrs() {
            return car_attrs;
        }

        public String getRegister_time() {
            return register_time;
        }

        public String getMile() {
            return mile;
        }

        public String getLogo_image() {
            return logo_image;
        }

        public String getStatus() {
            return status;
        }

        public String getVoucher_status() {
            return voucher_status;
        }

        public String getPrice() {
            return price;
        }

        public String getPre_service_charge() {
            return pre_service_charge;
        }

        public String getService_charge() {
            return service_charge;
        }

        public String getFinal_price() {
            return final_price;
        }

        public String getDelivery_time() {
            return delivery_time;
        }

        public CarDetailData.DataBean.Shop getShop_dict() {
            return shop_dict;
        }
    }

    /**
     * Read-only, and all four fields are strings; create_time in particular is not parsed here.
     */
    public static class AccountRecordBean {

        private String record_type;
        private String remark;
        private String create_time;
        private String order_number;

        public String getRecord_type() {
            return record_type;
        }

        public String getRemark() {
            return remark;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getOrder_number() {
            return order_number;
        }
    }
}
