/*
 * Holds one home-page car listing result: a timestamp string, an error code and message, one
 * customer record and a list of car entries. Each car entry in turn holds a list of image records.
 * Every class in the file only stores values. Setters overwrite a field and getters hand back
 * exactly what was stored, so no class parses, validates, copies or links values to one another.
 * Instances are filled one field at a time, and any field not yet set keeps the Java default:
 * null, 0 or false.
 */
package com.elvarix.mdcar.data;

import java.util.List;

public class HomeCarData {

    /**
     * Kept as raw text. Nothing here parses or checks its format, so any time arithmetic or
     * comparison must parse it at the point of use.
     */
    private String current_time;
    private CustBean cust;
    /**
     * The code is a primitive int, so an instance whose code was never set reads 0, the same as
     * one explicitly set to 0. In that case errmsg stays null rather than empty.
     */
    private int errcode;
    private String errmsg;
    /**
     * Null until setData is called. The list reference is stored as given, not copied.
     */
    private List<DataBean> data;

    public String getCurrent_time() {
        return current_time;
    }

    public CustBean getCust() {
        return cust;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    /**
     * Returns the stored list itself. An add or remove through the returned list changes this
     * object's contents, and a null comes back when nothing was set.
     */
    public List<DataBean> getData() {
        return data;
    }

    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }

    public void setCust(CustBean cust) {
        this.cust = cust;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    /**
     * Replaces only the reference. A list passed in earlier is left untouched and is no longer
     * reachable from this object.
     */
    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Customer record nested in the result. The numeric status and the display string
     * get_status_display are separate fields, and setting one never updates the other, so callers
     * that change status must also set the display text themselves.
     */
    public static class CustBean {

        private int id;
        /**
         * Declared as Object, so it can hold a value of any type, or null. A caller needs an
         * instanceof check before casting. The customer record in LoginData declares the same name
         * as String, so values cannot move between the two without a conversion.
         */
        private Object last_login_time;
        private String name;
        private String mobile;
        private String avatar;
        private String company;
        private String region;
        private int status;
        private String get_status_display;
        private String id_card_url;
        private String valid_start_time;
        private String business_license_url;

        public int getId() {
            return id;
        }

        /**
         * Returns the stored Object unchanged. No string conversion happens here.
         */
        public Object getLast_login_time() {
            return last_login_time;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getCompany() {
            return company;
        }

        public String getRegion() {
            return region;
        }

        /**
         * An unset status reads 0, which cannot be told apart from a status explicitly set to 0.
         */
        public int getStatus() {
            return status;
        }

        public String getGet_status_display() {
            return get_status_display;
        }

        public String getId_card_url() {
            return id_card_url;
        }

        public String getValid_start_time() {
            return valid_start_time;
        }

        public String getBusiness_license_url() {
            return business_license_url;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLast_login_time(Object last_login_time) {
            this.last_login_time = last_login_time;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setGet_status_display(String get_status_display) {
            this.get_status_display = get_status_display;
        }

        public void setId_card_url(String id_card_url) {
            this.id_card_url = id_card_url;
        }

        public void setValid_start_time(String valid_start_time) {
            this.valid_start_time = valid_start_time;
        }

        public void setBusiness_license_url(String business_license_url) {
            this.business_license_url = business_license_url;
        }
    }

    /**
     * One car entry of the data list. Numeric-looking values are mixed: car_num, age and
     * transfer_count are ints, while price, mile and displacement are strings, so arithmetic on
     * the string ones needs parsing first.
     */
    public static class DataBean {

        private int id;
        private String cus_name;
        /**
         * An int here, while the money record classes in this package declare car_num as String.
         * Code moving the value between them must convert it.
         */
        private int car_num;
        private String logo_image;
        private String car_model;
        private String car_no_location;
        private String status;
        private String region;
        /**
         * Stored as text. For example, "12.50" stays the string "12.50", and sorting a list by
         * this field would compare characters, not amounts.
         */
        private String price;
        private String mile;
        /**
         * Start and end are independent strings. Nothing here checks that the end comes after the
         * start.
         */
        private String auction_starttime;
        private String auction_endtime;
        private String remark;
        private String brand;
        /**
         * A primitive, so an unset flag reads false, the same as an explicit false.
         */
        private boolean is_collection;
        /**
         * A String, unlike the neighbouring boolean flags. It must be compared as text, and it is
         * null when unset rather than false.
         */
        private String is_skylight;
        private boolean is_accident;
        private String mt_at;
        private String create_time;
        /**
         * Unset reads 0.
         */
        private int age;
        private boolean is_vip;
        private String get_status_display;
        private String color;
        private int transfer_count;
        private String register_time;
        private String voucher_status;
        private String car_series;
        private String car_attrs;
        private String displacement;
        /**
         * Object-typed like last_login_time in CustBean, so the stored value's type is only known
         * at runtime.
         */
        private Object owner_mobile;
        /**
         * Per-entry image list. Null until setImages, and stored and returned as the same
         * reference.
         */
        private List<ImagesBean> images;

        public int getId() {
            return id;
        }

        public String getCus_name() {
            return cus_name;
        }

        public int getCar_num() {
            return car_num;
        }

        public String getLogo_image() {
            return logo_image;
        }

        public String getCar_model() {
            return car_model;
        }

        public String getCar_no_location() {
            return car_no_location;
        }

        public String getStatus() {
            return status;
        }

        public String getRegion() {
            return region;
        }

        public String getPrice() {
            return price;
        }

        public String getMile() {
            return mile;
        }

        public String getAuction_starttime() {
            return auction_starttime;
        }

        public String getAuction_endtime() {
            return auction_endtime;
        }

        public String getRemark() {
            return remark;
        }

        public String getBrand() {
            return brand;
        }

        /**
         * The accessor name is the usual boolean "is" prefix plus the field name, which already
         * starts with is_, giving isIs_collection. isIs_accident and isIs_vip follow the same
         * pattern.
         */
        public boolean isIs_collection() {
            return is_collection;
        }

        /**
         * Returns the String as stored, so a caller treating it as a flag must decide which
         * strings count as true.
         */
        public String getIs_skylight() {
            return is_skylight;
        }

        public boolean isIs_accident() {
            return is_accident;
        }

        public String getMt_at() {
            return mt_at;
        }

        public String getCreate_time() {
            return create_time;
        }

        public int getAge() {
            return age;
        }

        public boolean isIs_vip() {
            return is_vip;
        }

        public String getGet_status_display() {
            return get_status_display;
        }

        public String getColor() {
            return color;
        }

        public int getTransfer_count() {
            return transfer_count;
        }

        public String getRegister_time() {
            return register_time;
        }

        public String getVoucher_status() {
            return voucher_status;
        }

        public String getCar_series() {
            return car_series;
        }

        public String getCar_attrs() {
            return car_attrs;
        }

        public String getDisplacement() {
            return displacement;
        }

        public Object getOwner_mobile() {
            return owner_mobile;
        }

        /**
         * Returns the live list, so changes made through it show up in this entry.
         */
        public List<ImagesBean> getImages() {
            return images;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setCus_name(String cus_name) {
            this.cus_name = cus_name;
        }

        public void setCar_num(int car_num) {
            this.car_num = car_num;
        }

        public void setLogo_image(String logo_image) {
            this.logo_image = logo_image;
        }

        public void setCar_model(String car_model) {
            this.car_model = car_model;
        }

        public void setCar_no_location(String car_no_location) {
            this.car_no_location = car_no_location;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setMile(String mile) {
            this.mile = mile;
        }

        public void setAuction_starttime(String auction_starttime) {
            this.auction_starttime = auction_starttime;
        }

        public void setAuction_endtime(String auction_endtime) {
            this.auction_endtime = auction_endtime;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setIs_collection(boolean is_collection) {
            this.is_collection = is_collection;
        }

        public void setIs_skylight(String is_skylight) {
            this.is_skylight = is_skylight;
        }

        public void setIs_accident(boolean is_accident) {
            this.is_accident = is_accident;
        }

        public void setMt_at(String mt_at) {
            this.mt_at = mt_at;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public void setIs_vip(boolean is_vip) {
            this.is_vip = is_vip;
        }

        public void setGet_status_display(String get_status_display) {
            this.get_status_display = get_status_display;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setTransfer_count(int transfer_count) {
            this.transfer_count = transfer_count;
        }

        public void setRegister_time(String register_time) {
            this.register_time = register_time;
        }

        public void setVoucher_status(String voucher_status) {
            this.voucher_status = voucher_status;
        }

        public void setCar_series(String car_series) {
            this.car_series = car_series;
        }

        public void setCar_attrs(String car_attrs) {
            this.car_attrs = car_attrs;
        }

        public void setDisplacement(String displacement) {
            this.displacement = displacement;
        }

        public void setOwner_mobile(Object owner_mobile) {
            this.owner_mobile = owner_mobile;
        }

        public void setImages(List<ImagesBean> images) {
            this.images = images;
        }

        /**
         * One image of a car entry. Nothing here sorts images by weight or picks out the is_logo
         * one. The list order is whatever order the caller passed to setImages.
         */
        public static class ImagesBean {

            private int id;
            private String image_url;
            /**
             * A plain int with no range enforced. Unset reads 0.
             */
            private int weight;
            private boolean is_logo;
            private boolean is_staff;
            private boolean enable;
            /**
             * An int key stored as given. Nothing here checks it against the enclosing entry's id.
             */
            private int used_car;
            private String create_time;

            public int getId() {
                return id;
            }

            public String getImage_url() {
                return image_url;
            }

            /**
             * Returns the stored int unchanged. Any ordering by weight is done by the caller.
             */
            public int getWeight() {
                return weight;
            }

            public boolean isIs_logo() {
                return is_logo;
            }

            public boolean isIs_staff() {
                return is_staff;
            }

            public boolean isEnable() {
                return enable;
            }

            public int getUsed_car() {
                return used_car;
            }

            public String getCreate_time() {
                return create_time;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setImage_url(String image_url) {
                this.image_url = image_url;
            }

            public void setWeight(int weight) {
                this.weight = weight;
            }

            public void setIs_logo(boolean is_logo) {
                this.is_logo = is_logo;
            }

            public void setIs_staff(boolean is_staff) {
                this.is_staff = is_staff;
            }

            public void setEnable(boolean enable) {
                this.enable = enable;
            }

            public void setUsed_car(int used_car) {
                this.used_car = used_car;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }
        }
    }
}
