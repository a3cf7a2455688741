/*
 * Lists a car's uploaded images as read-only pairs of type tag and URL.
 */
package com.elvarix.mdcar.data;

import java.util.List;

/**
 * Images already uploaded for a car, each tagged with its image_type.
 */
public class CarPicData {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * image_type is plain text; matching it to an image slot is left to the caller.
         */
        private String image_type;
        private String image_url;

        public String getImage_type() {
            return image_type;
        }

        public String getImage_url() {
            return image_url;
        }
    }
}
