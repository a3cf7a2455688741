/*
 * Holds one retail car's details: specs as strings, transfer count and owning company as ints, a
 * favourite flag, ranked images and a nested retail block with price, description and contact.
 * Everything is read-only. is_collect has no setter, so a favourite the user toggles must be
 * tracked outside this object.
 */
package com.elvarix.mdcar.data;

import java.util.List;

/**
 * Detail of one retail car. company is the id of the selling company.
 */
public class RetailCarDetailData {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * id, transfer_count and company are int, so an absent value reads as 0.
         */
        private int id;
        private String brand;
        private String series;
        private String model;
        private String register_time;
        /**
         * Named miles here but mile in the list beans; keep each spelling when mapping between
         * them.
         */
        private String miles;
        private String exhaust_emission;
        private String location;
        private String region;
        private String energy_type;
        private String displacement;
        private String gearbox;
        private int transfer_count;
        private int company;
        /**
         * Primitive, so it reads as false when absent.
         */
        private boolean is_collect;
        /**
         * Nothing here sorts by rank; the list keeps the order it was filled in.
         */
        private List<CarImgBean> car_img;
        /**
         * Null when absent, and price, describe and contact are all read through it, so check it
         * first.
         */
        private RetailInfoBean retail_info;

        public int getId() {
            return id;
        }

        public String getBrand() {
            return brand;
        }

        public String getSeries() {
            return series;
        }

        public String getModel() {
            return model;
        }

        public String getRegister_time() {
            return register_time;
        }

        public String getMiles() {
            return miles;
        }

        public String getExhaust_emission() {
            return exhaust_emission;
        }

        public String getLocation() {
            return location;
        }

        public String getRegion() {
            return region;
        }

        public String getEnergy_type() {
            return energy_type;
        }

        public String getDisplacement() {
            return displacement;
        }

        public String getGearbox() {
            return gearbox;
        }

        public int getTransfer_count() {
            return transfer_count;
        }

        public int getCompany() {
            return company;
        }

        public boolean isIs_collect() {
            return is_collect;
        }

        public List<CarImgBean> getCar_img() {
            return car_img;
        }

        public RetailInfoBean getRetail_info() {
            return retail_info;
        }

        public static class CarImgBean {

            private String url;
            private int rank;

            public String getUrl() {
                return url;
            }

            public int getRank() {
                return rank;
            }
        }

        public static class RetailInfoBean {

            private String price;
            private String describe;
            private String contact;

            public String getPrice() {
                return price;
            }

            public String getDescribe() {
                return describe;
            }

            public String getContact() {
                return contact;
            }
        }
    }
}
