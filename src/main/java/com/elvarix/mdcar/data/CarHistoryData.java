/*
 * Holds one page of the customer's published cars in read-only nested types. Each entry keeps
 * descriptive text, a text status, a numeric audit_status and an evaluation flag.
 */
package com.elvarix.mdcar.data;

import java.util.List;

/**
 * The customer's own published cars, one page per reply.
 */
public class CarHistoryData {

    private List<DataBean> data;

    /**
     * Stays null if the reply has no data list, since nothing here initialises the field.
     */
    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private int car_num;
        private String brand;
        private String car_series;
        private String car_model;
        /**
         * register_time and mile are kept as the strings the server sends; nothing here parses
         * them.
         */
        private String register_time;
        private String mile;
        private String logo_image;
        private String status;
        /**
         * audit_status is a numeric code kept apart from the text status; this class gives neither
         * of them a meaning.
         */
        private int audit_status;
        private boolean is_evaluation;

        public int getId() {
            return id;
        }

        public int getCar_num() {
            return car_num;
        }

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

        public String getMile() {
            return mile;
        }

        public String getLogo_image() {
            return logo_image;
        }

        public String getStatus() {
            return status;
        }

        public int getAudit_status() {
            return audit_status;
        }

        public boolean isIs_evaluation() {
            return is_evaluation;
        }
    }
}
