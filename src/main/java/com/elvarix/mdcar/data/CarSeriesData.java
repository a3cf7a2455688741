/*
 * Holds the series list of one brand under res.result in read-only nested types.
 */
package com.elvarix.mdcar.data;

import java.util.List;

/**
 * Series of one brand. Like CarBrandData, the list sits under res.result.
 */
public class CarSeriesData {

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

            /**
             * Each entry is only an id and a name; CarModelData's entries add a year.
             */
            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
