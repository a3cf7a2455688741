/*
 * One published car's details, wrapped in a data object, for filling an edit form. Every field is
 * read-only, so edits made in the form are never written back into this object and must be
 * collected elsewhere.
 */
package com.elvarix.mdcar.data;

import java.util.List;

/**
 * A published car's details as entered by the seller, for editing.
 */
public class EditCarData {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String brand;
        private String car_series;
        private String car_model;
        private String register_time;
        private String region;
        private String mile;
        private String displacement;
        private String car_no_location;
        private String mt_at;
        /**
         * is_skylight and, further down, is_loan are text rather than booleans, so compare them as
         * strings; their accepted values are not fixed here.
         */
        private String is_skylight;
        private String color;
        /**
         * The only numeric field; a missing count reads as 0.
         */
        private int transfer_count;
        private String use_nature;
        private String is_loan;
        private String delivery_time;
        /**
         * Null when absent; each entry carries only an image URL.
         */
        private List<ImagesBean> images;

        public String getBrand() {
            return brand;
        }

        public String getCar_series() {
            return car_series;
        }

        public String getCar_model() {
            return car_model;
        }

        public String getRegister_time() {
            return register_time;
        }

        public String getRegion() {
            return region;
        }

        public String getMile() {
            return mile;
        }

        public String getDisplacement() {
            return displacement;
        }

        public String getCar_no_location() {
            return car_no_location;
        }

        public String getMt_at() {
            return mt_at;
        }

        public String getIs_skylight() {
            return is_skylight;
        }

        public String getColor() {
            return color;
        }

        public int getTransfer_count() {
            return transfer_count;
        }

        public String getUse_nature() {
            return use_nature;
        }

        public String getIs_loan() {
            return is_loan;
        }

        public String getDelivery_time() {
            return delivery_time;
        }

        public List<ImagesBean> getImages() {
            return images;
        }

        /**
         * Holds one image URL. There is no rank field, unlike RetailCarDetailData's CarImgBean, so
         * list order is the only order there is.
         */
        public static class ImagesBean {

            private String image_url;

            public String getImage_url() {
                return image_url;
            }
        }
    }
}
