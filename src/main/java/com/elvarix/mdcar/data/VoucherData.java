/*
 * A list of cars, each with only an id and an attribute string. The list sits under cars, not
 * data.
 */
package com.elvarix.mdcar.data;

import java.util.List;

/**
 * The dealer's cars that need a payment voucher.
 */
public class VoucherData {

    private List<CarsBean> cars;

    public List<CarsBean> getCars() {
        return cars;
    }

    public static class CarsBean {

        private int id;
        private String car_attrs;

        public int getId() {
            return id;
        }

        public String getCar_attrs() {
            return car_attrs;
        }
    }
}
