/*
 * Holds signed deal contracts in read-only nested types. Each contract pairs the car's identity
 * and price with the account and bank that receive the money.
 */
package com.elvarix.mdcar.data;

import java.util.List;

/**
 * Signed deal contracts with the account the money goes to.
 */
public class DealContractData {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * The car is referenced by used_car_id here, not by id as in the order and history types.
         */
        private int used_car_id;
        private String car_logo;
        private String car_attrs;
        private String car_no;
        private String price;
        /**
         * contracts_upload_time is kept as text, and price is a string too; nothing here parses
         * either.
         */
        private String contracts_upload_time;
        private String credited_account;
        private String credited_bank_name;

        public int getUsed_car_id() {
            return used_car_id;
        }

        public String getCar_logo() {
            return car_logo;
        }

        public String getCar_attrs() {
            return car_attrs;
        }

        public String getCar_no() {
            return car_no;
        }

        public String getPrice() {
            return price;
        }

        public String getContracts_upload_time() {
            return contracts_upload_time;
        }

        public String getCredited_account() {
            return credited_account;
        }

        public String getCredited_bank_name() {
            return credited_bank_name;
        }
    }
}
