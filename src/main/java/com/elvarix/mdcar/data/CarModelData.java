/*
 * Holds the model list of one series under res.result in read-only nested types. Each model
 * carries an id, a name and a year.
 */
package com.elvarix.mdcar.data;

import java.util.List;

/**
 * Models of one series. Like CarBrandData, the list sits under res.result.
 */
public class CarModelData {

    private ResBean res;

    public ResBean getRes() {
        return res;
    }

    public static class ResBean {

        private List<ResultBean> result;

        public List<ResultBean> getResult() {
            return result;
        }

        public static class ResultBean {

            private int id;
            private String name;
            /**
             * year is a string kept beside name; nothing here combines the two.
             */
            private String year;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getYear() {
                return year;
            }
        }
    }
}
