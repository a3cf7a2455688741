/*
 * Holds one response of bid records: a server clock string and a list of per-car entries, each
 * with its own list of bids. Only current_time has a setter, so the clock can be moved forward
 * while the entries stay as they were received.
 */
package com.elvarix.mdcar.data;

import java.util.List;

/**
 * The dealer's bid records. current_time is the server time the countdowns run from; the
 * adapter advances it every second. other_auctions are all bids on the same car.
 */
public class DealData2 {

    private String current_time;
    /**
     * No default list is assigned, so this is null when nothing fills it; check before looping.
     */
    private List<DataBean> data;

    public String getCurrent_time() {
        return current_time;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Replaces the whole clock string and leaves the entries alone, so every auction_endtime is
     * measured against the value set last.
     */
    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }

    public static class DataBean {

        /**
         * id and car_num are primitives, so a missing value reads as 0; the String fields read as
         * null.
         */
        private int id;
        private int car_num;
        private String car_attrs;
        private String register_time;
        private String mile;
        private String logo_image;
        private String status;
        private String voucher_status;
        /**
         * price, final_price and both charge fields are text, so any arithmetic needs parsing
         * first and must cope with null or non-numeric values.
         */
        private String price;
        private String final_price;
        private String pre_service_charge;
        private String service_charge;
        private String delivery_time;
        private String auction_endtime;
        private List<OtherAuctionsBean> other_auctions;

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

        public String getFinal_price() {
            return final_price;
        }

        public String getPre_service_charge() {
            return pre_service_charge;
        }

        public String getService_charge() {
            return service_charge;
        }

        public String getDelivery_time() {
            return delivery_time;
        }

        public String getAuction_endtime() {
            return auction_endtime;
        }

        public List<OtherAuctionsBean> getOther_auctions() {
            return other_auctions;
        }

        /**
         * One bid in other_auctions; nothing links it back to the entry's id, so it only has
         * meaning inside that list.
         */
        public static class OtherAuctionsBean {

            private String name;
            private String price;
            private String pre_service_charge;

            public String getName() {
                return name;
            }

            public String getPrice() {
                return price;
            }

            public String getPre_service_charge() {
                return pre_service_charge;
            }
        }
    }
}
