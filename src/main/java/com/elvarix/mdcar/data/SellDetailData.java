/*
 * A list of finished deals, each with brand, series, model, final price, region and a date note,
 * all as read-only text.
 */
package com.elvarix.mdcar.data;

import java.util.List;

/**
 * Recent deals of sold cars.
 */
public class SellDetailData {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String brand;
        private String car_series;
        private String car_model;
        /**
         * Text, so parse it before doing any arithmetic with it.
         */
        private String final_price;
        private String region;
        /**
         * Kept as free text; nothing here parses it as a date.
         */
        private String date_note;

        public String getBrand() {
            return brand;
        }

        public String getCar_series() {
            return car_series;
        }

        public String getCar_model() {
            return car_model;
        }

        public String getFinal_price() {
            return final_price;
        }

        public String getRegion() {
            return region;
        }

        public String getDate_note() {
            return date_note;
        }
    }
}
