/*
 * Holds collected auction cars together with a server timestamp. Each entry wraps its car under
 * used_car. The car carries its status and auction_endtime. Of all the fields, only the timestamp
 * can be changed after parsing.
 */
package com.elvarix.mdcar.data;

import java.util.List;

/**
 * Collected auction cars. current_time is the server time the countdowns run from; the adapter
 * advances it every second.
 */
public class CollectionData {

    private String current_time;
    private List<DataBean> data;

    public String getCurrent_time() {
        return current_time;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * The only setter. current_time is rewritten in place, so every row that reads its countdown
     * base from this object sees the advanced value.
     */
    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }

    public static class DataBean {

        /**
         * Each entry wraps its car, so rows read data.get(i).getUsed_car() rather than the entry
         * itself.
         */
        private UsedCarBean used_car;

        public UsedCarBean getUsed_car() {
            return used_car;
        }

        public static class UsedCarBean {

            private int id;
            private int car_num;
            private String car_attrs;
            private String register_time;
            private String mile;
            private String logo_image;
            private String status;
            /**
             * auction_endtime is a string like current_time, so both must be parsed in one format
             * before they are compared.
             */
            private String auction_endtime;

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

            public String getAuction_endtime() {
                return auction_endtime;
            }
        }
    }
}
