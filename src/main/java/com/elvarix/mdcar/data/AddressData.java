/*
 * Holds a response with an error code and message, a default value and a list of region entries,
 * each entry giving city and province names, a creation time and an integer id; it has only plain
 * accessors.
 */
package com.elvarix.mdcar.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddressData {
    /**
     * Java cannot name a field default, so this annotation binds the JSON key default to defaultX;
     * the other fields carry no annotation and use their own names under Gson's default naming.
     */
    @SerializedName("default")
    private String defaultX;
    private int errcode;
    private String errmsg;
    private List<RegionsBean> regions;

    public String getDefaultX() {
        return defaultX;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<RegionsBean> getRegions() {
        return regions;
    }

    public void setDefaultX(String defaultX) {
        this.defaultX = defaultX;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setRegions(List<RegionsBean> regions) {
        this.regions = regions;
    }

    /**
     * Entries are static, so they can be built without an enclosing AddressData; an unset id reads
     * as 0.
     */
    public static class RegionsBean {
        private String city_name;
        private String create_time;
        private int id;
        private String province_name;

        public String getCity_name() {
            return city_name;
        }

        public String getCreate_time() {
            return create_time;
        }

        public int getId() {
            return id;
        }

        public String getProvince_name() {
            return province_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setProvince_name(String province_name) {
            this.province_name = province_name;
        }
    }
}
