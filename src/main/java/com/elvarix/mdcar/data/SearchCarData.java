/*
 * Holds one page of search results: a server clock plus auction car entries. The clock and each
 * entry's collection flag are the only writable values, so a list can advance its countdowns and
 * flip favourites in place without reloading.
 */
package com.elvarix.mdcar.data;

import java.util.List;

/**
 * Auction cars found by a search. current_time is the server time the countdowns run from; the
 * adapter advances it every second. price is the dealer's own bid, empty or 0 when none.
 */
public class SearchCarData {

    private String current_time;
    private List<DataBean> data;

    public String getCurrent_time() {
        return current_time;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Overwrites the shared clock; every entry's auction_endtime is counted down against the
     * latest value.
     */
    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }

    public static class DataBean {

        /**
         * id and car_num are int and read as 0 when absent.
         */
        private int id;
        private int car_num;
        private String car_attrs;
        private String register_time;
        private String mile;
        private String car_no_location;
        private String logo_image;
        private String price;
        private String status;
        private String auction_endtime;
        /**
         * Both flags are primitive and read as false when absent.
         */
        private boolean is_vip;
        private boolean is_collection;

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

        public String getCar_no_location() {
            return car_no_location;
        }

        public String getLogo_image() {
            return logo_image;
        }

        public String getPrice() {
            return price;
        }

        public String getStatus() {
            return status;
        }

        public String getAuction_endtime() {
            return auction_endtime;
        }

        public boolean isIs_vip() {
            return is_vip;
        }

        public boolean isIs_collection() {
            return is_collection;
        }

        /**
         * Changes only this object in memory; nothing here sends the change anywhere, so the
         * server's value stays as it was until the data is loaded again.
         */
        public void setIs_collection(boolean is_collection) {
            this.is_collection = is_collection;
        }
    }
}
