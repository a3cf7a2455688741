/*
 * A list of bids for one car, plus the delivery time and the shop that handles delivery, all
 * read-only. Every class pins serialVersionUID to 1L. Each field type must also be Serializable,
 * because Java serialization throws NotSerializableException on any field that is not.
 */
package com.elvarix.mdcar.data;

import java.io.Serializable;
import java.util.List;

/**
 * Bids on the seller's car with the delivery shop. It travels in an Intent extra, so it and its
 * nested types are Serializable.
 */
public class DealerPriceData implements Serializable {

    /**
     * Pinned so that adding or removing a member does not change the UID that would otherwise be
     * computed from the class.
     */
    private static final long serialVersionUID = 1L;

    private List<DataBean> data;
    private String delivery_time;
    private ShopDictBean shop_dict;

    public List<DataBean> getData() {
        return data;
    }

    public String getDelivery_time() {
        return delivery_time;
    }

    public ShopDictBean getShop_dict() {
        return shop_dict;
    }

    public static class DataBean implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Both ids are int, so a missing value reads as 0 and cannot be told apart from a real 0.
         */
        private int used_car_id;
        private int cust_user_id;
        private String name;
        private String price;

        public int getUsed_car_id() {
            return used_car_id;
        }

        public int getCust_user_id() {
            return cust_user_id;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }
    }

    /**
     * Has the same shape as DeliveryData's ShopDictBean but is a separate type that is
     * Serializable; the two cannot be used in each other's place.
     */
    public static class ShopDictBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private String name;
        private String location;
        /**
         * Coordinates are strings; parse them before using them as numbers, and expect null when
         * absent.
         */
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
