/*
 * Holds one sold car's record: the buyer's id and name, creation and delivery times, price, status
 * text, whether an evaluation exists, and the shop. Everything is read-only, and unlike
 * DealerPriceData's shop type of the same shape, none of it is Serializable.
 */
package com.elvarix.mdcar.data;

/**
 * The buyer and delivery shop of a sold car.
 */
public class DeliveryData {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * int, so a missing id reads as 0.
         */
        private int cust_user_id;
        private String name;
        private String create_time;
        private String price;
        private String delivery_time;
        private String status;
        /**
         * Primitive boolean, so an absent value reads as false, the same as an explicit false.
         */
        private boolean is_evaluation;
        /**
         * Null when absent; check it before reading the shop's name, coordinates or mobile.
         */
        private ShopDictBean shop_dict;

        public int getCust_user_id() {
            return cust_user_id;
        }

        public String getName() {
            return name;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getPrice() {
            return price;
        }

        public String getDelivery_time() {
            return delivery_time;
        }

        public String getStatus() {
            return status;
        }

        public boolean isIs_evaluation() {
            return is_evaluation;
        }

        public ShopDictBean getShop_dict() {
            return shop_dict;
        }

        public static class ShopDictBean {

            private String name;
            private String location;
            private String longitude;
            private String latitude;
            private String mobile;

            public String getName() {
                return name;
            }

            public String getLocation() {
                return location;
            }

            public String getLongitude() {
                return longitude;
            }

            public String getLatitude() {
                return latitude;
            }

            public String getMobile() {
                return mobile;
            }
        }
    }
}
