/*
 * Holds cities grouped by an initial, for example all cities under one word. The groups and cities
 * have setters and can be built by hand, while the outer list is filled only from a reply.
 */
package com.elvarix.mdcar.data;

import java.util.List;

/**
 * Cities grouped under their initial (word). The groups are also built locally for search results.
 */
public class CityData {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String word;
        private List<CityBean> city;

        public String getWord() {
            return word;
        }

        public List<CityBean> getCity() {
            return city;
        }

        /**
         * Setters exist only on the group and city types, so local grouping can build these while
         * the outer list stays read-only.
         */
        public void setWord(String word) {
            this.word = word;
        }

        public void setCity(List<CityBean> city) {
            this.city = city;
        }

        public static class CityBean {

            private String cityName;

            public String getCityName() {
                return cityName;
            }

            public void setCityName(String cityName) {
                this.cityName = cityName;
            }
        }
    }
}
