/*
 * Holds a response with an error code and message, a wrapped list of brand entries and a separate
 * list of hot entries. Both entry types carry the same five fields, a text update time, an integer
 * id, a first letter, a name and a logo, yet are distinct classes. All members are plain accessors
 * with no sorting or grouping by first letter.
 */
package com.elvarix.mdcar.data;

import java.util.List;

public class CarBrandData {

    private int errcode;
    private String errmsg;
    /**
     * res adds one level of nesting: the brand list is reached through getRes().getResult(), and
     * either step may return null.
     */
    private ResBean res;
    /**
     * hots sits beside res at the top level, not inside it.
     */
    private List<HotsBean> hots;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public ResBean getRes() {
        return res;
    }

    public List<HotsBean> getHots() {
        return hots;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setRes(ResBean res) {
        this.res = res;
    }

    public void setHots(List<HotsBean> hots) {
        this.hots = hots;
    }

    public static class ResBean {
        private List<ResultBean> result;

        public List<ResultBean> getResult() {
            return result;
        }

        public void setResult(List<ResultBean> result) {
            this.result = result;
        }

        /**
         * ResultBean is nested inside ResBean, so outside code names it
         * CarBrandData.ResBean.ResultBean.
         */
        public static class ResultBean {
            private String last_updatetime;
            private int id;
            /**
             * first_letter is a plain string; nothing here checks that it has one character or
             * matches brand_name.
             */
            private String first_letter;
            private String brand_name;
            private String brand_logo;

            public String getLast_updatetime() {
                return last_updatetime;
            }

            public int getId() {
                return id;
            }

            public String getFirst_letter() {
                return first_letter;
            }

            public String getBrand_name() {
                return brand_name;
            }

            public String getBrand_logo() {
                return brand_logo;
            }

            public void setLast_updatetime(String last_updatetime) {
                this.last_updatetime = last_updatetime;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setFirst_letter(String first_letter) {
                this.first_letter = first_letter;
            }

            public void setBrand_name(String brand_name) {
                this.brand_name = brand_name;
            }

            public void setBrand_logo(String brand_logo) {
                this.brand_logo = brand_logo;
            }
        }
    }

    /**
     * Same fields as ResultBean but an unrelated type, so a list of one cannot be passed where the
     * other is expected; converting means copying each field.
     */
    public static class HotsBean {
        private String last_updatetime;
        private int id;
        private String first_letter;
        private String brand_name;
        private String brand_logo;

        public String getLast_updatetime() {
            return last_updatetime;
        }

        public int getId() {
            return id;
        }

        public String getFirst_letter() {
            return first_letter;
        }

        public String getBrand_name() {
            return brand_name;
        }

        public String getBrand_logo() {
            return brand_logo;
        }

        public void setLast_updatetime(String last_updatetime) {
            this.last_updatetime = last_updatetime;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setFirst_letter(String first_letter) {
            this.first_letter = first_letter;
        }

        public void setBrand_name(String brand_name) {
            this.brand_name = brand_name;
        }

        public void setBrand_logo(String brand_logo) {
            // Like every setter here it accepts null and stores the value unchanged.
            this.brand_logo = brand_logo;
        }
    }
}
