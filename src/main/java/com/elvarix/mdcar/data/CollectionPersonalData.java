/*
 * Holds collected private-seller cars in read-only nested types. Each entry wraps its car under
 * used_car, as CollectionData does.
 */
package com.elvarix.mdcar.data;

import java.util.List;

/**
 * Collected private-seller cars.
 */
public class CollectionPersonalData {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private UsedCarBean used_car;

        public UsedCarBean getUsed_car() {
            return used_car;
        }

        /**
         * Unlike CollectionData's car, this one has car_no_location and expected_price instead of
         * status and auction_endtime, so there is nothing to count down.
         */
        public static class UsedCarBean {

            private int id;
            private int car_num;
            private String car_attrs;
            private String register_time;
            private String mile;
            private String car_no_location;
            private String logo_image;
            /**
             * expected_price is a string; nothing here converts it.
             */
            private String expected_price;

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

            public String getExpected_price() {
                return expected_price;
            }
        }
    }
}
