/*
 * Wraps a list of retail car entries that get every field from RetailCarData.DataBean by
 * inheritance; the subclass adds nothing of its own.
 */
package com.elvarix.mdcar.data;

import java.util.List;

/**
 * A dealer's retail cars. The entries have the same keys as RetailCarData's.
 */
public class DealerDetailData {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean extends RetailCarData.DataBean {
    }
}
