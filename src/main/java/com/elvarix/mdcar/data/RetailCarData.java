/*
 * Holds a list of retail car entries with an error code and message. Each entry carries its own
 * image list with a url and an int rank. Price, mileage and registration time are kept as strings,
 * and nothing here sorts, filters or converts them.
 */
package com.elvarix.mdcar.data;

import java.util.List;

public class RetailCarData {

    private String errmsg;
    /**
     * An unset code reads 0, the same as an explicit 0.
     */
    private int errcode;
    private List<DataBean> data;

    public String getErrmsg() {
        return errmsg;
    }

    public int getErrcode() {
        return errcode;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * A primitive, so an unset value reads false. The getter is named isIs_collect because the
         * field name already begins with is_.
         */
        private boolean is_collect;
        /**
         * Text only. For example, "9" sorts after "10" as a string, so numeric ordering needs
         * parsing.
         */
        private String miles;
        private String series;
        private String brand;
        private String register_time;
        /**
         * Kept as given, so a price comparison needs the text parsed to a number first.
         */
        private String retail_price;
        private String exhaust_emission;
        private String model;
        private int id;
        /**
         * Null until setCar_img is called, and stored and returned as the same reference.
         */
        private List<CarImgBean> car_img;

        public boolean isIs_collect() {
            return is_collect;
        }

        public String getMiles() {
            return miles;
        }

        public String getSeries() {
            return series;
        }

        public String getBrand() {
            return brand;
        }

        public String getRegister_time() {
            return register_time;
        }

        public String getRetail_price() {
            return retail_price;
        }

        public String getExhaust_emission() {
            return exhaust_emission;
        }

        public String getModel() {
            return model;
        }

        public int getId() {
            return id;
        }

        public List<CarImgBean> getCar_img() {
            return car_img;
        }

        public void setIs_collect(boolean is_collect) {
            this.is_collect = is_collect;
        }

        public void setMiles(String miles) {
            this.miles = miles;
        }

        public void setSeries(String series) {
            this.series = series;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setRegister_time(String register_time) {
            this.register_time = register_time;
        }

        public void setRetail_price(String retail_price) {
            this.retail_price = retail_price;
        }

        public void setExhaust_emission(String exhaust_emission) {
            this.exhaust_emission = exhaust_emission;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setCar_img(List<CarImgBean> car_img) {
            this.car_img = car_img;
        }

        /**
         * One image of a retail entry. The int rank is not used to order car_img anywhere here, so
         * the list keeps the order it was set in unless a caller sorts by getRank.
         */
        public static class CarImgBean {

            private String url;
            /**
             * Unset reads 0, so images whose rank was never set tie with any image set to 0.
             */
            private int rank;

            public String getUrl() {
                return url;
            }

            public int getRank() {
                return rank;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setRank(int rank) {
                this.rank = rank;
            }
        }
    }
}
