/*
 * A list of banners, each holding only an image URL. The list is read-only and stays null until
 * something fills it.
 */
package com.elvarix.mdcar.data;

import java.util.List;

/**
 * Home page banners.
 */
public class HomeBannerData {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String banner_url;

        public String getBanner_url() {
            return banner_url;
        }
    }
}
