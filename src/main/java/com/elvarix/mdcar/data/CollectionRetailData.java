/*
 * Lists retail car entries. Each one inherits RetailCarData.DataBean's fields and getters, so code
 * that takes that type also accepts these entries.
 */
package com.elvarix.mdcar.data;

import java.util.List;

/**
 * Collected or browsed retail cars.
 */
public class CollectionRetailData {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * A retail car entry as in RetailCarData, plus valid_status (1 on sale, 2 taken down, 3 sold).
     */
    public static class DataBean extends RetailCarData.DataBean {

        private int valid_status;

        public int getValid_status() {
            return valid_status;
        }
    }
}
