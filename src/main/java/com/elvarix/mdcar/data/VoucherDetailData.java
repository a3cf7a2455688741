/*
 * Holds a parsed response in three nested layers. The outer object carries errcode, errmsg and one
 * DataBean. DataBean carries its own id, status and text fields plus one UsedCarBean, and
 * UsedCarBean carries the car fields plus a list of ImagesBean. Every class is a plain bean of
 * private fields with a getter and setter each, and no method validates, copies or converts
 * anything. Field names keep their lowercase-with-underscore spelling, so a deserializer that
 * binds JSON keys to field names by reflection fills them directly. Callers walk
 * getData().getUsed_car().getImages(), and any step along that path can be null.
 */
package com.elvarix.mdcar.data;

import java.util.List;

/**
 * No constructor is declared, so the implicit no-argument one leaves every field at its default
 * until setters or a reflective reader fill it.
 */
public class VoucherDetailData {

    /**
     * Null until set, and every read of the nested beans goes through this reference first, so
     * check it before calling getUsed_car.
     */
    private DataBean data;
    /**
     * Stays 0 when never set, so a missing code and an explicit 0 look the same; nothing in these
     * classes reads or acts on it.
     */
    private int errcode;
    private String errmsg;

    /**
     * Returns the held reference itself, not a copy, so changes made to the returned bean show up
     * in this object too.
     */
    public DataBean getData() {
        return data;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    /**
     * Accepts null and stores it as is; none of the setters here check their argument.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    /**
     * Static nested, so instances can be created without an enclosing VoucherDetailData, which a
     * reflective reader needs in order to build them on their own.
     */
    public static class DataBean {

        /**
         * Typed as the nested bean here, while ImagesBean.used_car further down is a plain int, so
         * the same key name maps to different shapes at different levels.
         */
        private UsedCarBean used_car;
        private String invoice;
        /**
         * Declared as Object, so it takes whatever kind of value is supplied; check the runtime
         * type with instanceof before casting. audit_time below works the same way.
         */
        private Object staff_num;
        /**
         * id and cust_user are primitive ints, so an absent value reads as 0 rather than null.
         */
        private int id;
        private int cust_user;
        /**
         * An int here, while UsedCarBean.status is a String; the two are not interchangeable.
         */
        private int status;
        private Object audit_time;
        private String prove;
        /**
         * Kept as the raw String with no parsing into a date type; UsedCarBean and ImagesBean each
         * have their own separate create_time.
         */
        private String create_time;

        public UsedCarBean getUsed_car() {
            return used_car;
        }

        public String getInvoice() {
            return invoice;
        }

        /**
         * Callers get an Object whose class depends on what was stored, possibly null.
         */
        public Object getStaff_num() {
            return staff_num;
        }

        public int getId() {
            return id;
        }

        public int getCust_user() {
            return cust_user;
        }

        public int getStatus() {
            return status;
        }

        public Object getAudit_time() {
            return audit_time;
        }

        public String getProve() {
            return prove;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setUsed_car(UsedCarBean used_car) {
            this.used_car = used_car;
        }

        public void setInvoice(String invoice) {
            this.invoice = invoice;
        }

        public void setStaff_num(Object staff_num) {
            this.staff_num = staff_num;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setCust_user(int cust_user) {
            this.cust_user = cust_user;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setAudit_time(Object audit_time) {
            this.audit_time = audit_time;
        }

        public void setProve(String prove) {
            this.prove = prove;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        /**
         * Second level of nesting, reached only through DataBean.getUsed_car(); also static for
         * the same reason as DataBean.
         */
        public static class UsedCarBean {

            private String register_time;
            /**
             * remark, mt_at, color, displacement and is_skylight are all declared as Object, so
             * each can hold any value kind and needs a type check before use.
             */
            private Object remark;
            private Object mt_at;
            private String car_series;
            private String logo_image;
            private Object color;
            /**
             * The field name itself starts with get_, which is why its accessors come out as
             * getGet_status_display and setGet_status_display.
             */
            private String get_status_display;
            /**
             * The auction start and end times are plain Strings; nothing here compares them or
             * checks that the end comes after the start.
             */
            private String auction_starttime;
            private String auction_endtime;
            private String create_time;
            private String car_model;
            /**
             * age, id, transfer_count and car_num are ints that default to 0 when absent.
             */
            private int age;
            private int id;
            private String status;
            private int transfer_count;
            private String cus_name;
            private String car_attrs;
            private String brand;
            private String region;
            private int car_num;
            private Object displacement;
            private String owner_mobile;
            private String car_no_location;
            private String voucher_status;
            /**
             * mile is a String, unlike the int counts around it, so any arithmetic on it needs
             * parsing first.
             */
            private String mile;
            private Object is_skylight;
            /**
             * A primitive boolean, so absent means false; its getter is isIs_accident because the
             * field already begins with is_.
             */
            private boolean is_accident;
            /**
             * Null until set; the list is stored and handed out by reference, never copied.
             */
            private List<ImagesBean> images;

            public String getRegister_time() {
                return register_time;
            }

            public Object getRemark() {
                return remark;
            }

            public Object getMt_at() {
                return mt_at;
            }

            public String getCar_series() {
                return car_series;
            }

            public String getLogo_image() {
                return logo_image;
            }

            public Object getColor() {
                return color;
            }

            public String getGet_status_display() {
                return get_status_display;
            }

            public String getAuction_starttime() {
                return auction_starttime;
            }

            public String getAuction_endtime() {
                return auction_endtime;
            }

            public String getCreate_time() {
                return create_time;
            }

            public String getCar_model() {
                return car_model;
            }

            public int getAge() {
                return age;
            }

            public int getId() {
                return id;
            }

            public String getStatus() {
                return status;
            }

            public int getTransfer_count() {
                return transfer_count;
            }

            public String getCus_name() {
                return cus_name;
            }

            public String getCar_attrs() {
                return car_attrs;
            }

            public String getBrand() {
                return brand;
            }

            public String getRegion() {
                return region;
            }

            public int getCar_num() {
                return car_num;
            }

            public Object getDisplacement() {
                return displacement;
            }

            public String getOwner_mobile() {
                return owner_mobile;
            }

            public String getCar_no_location() {
                return car_no_location;
            }

            public String getVoucher_status() {
                return voucher_status;
            }

            public String getMile() {
                return mile;
            }

            public Object getIs_skylight() {
                return is_skylight;
            }

            public boolean isIs_accident() {
                return is_accident;
            }

            /**
             * Returns the same List instance the bean holds, so adding or removing entries through
             * it changes this bean.
             */
            public List<ImagesBean> getImages() {
                return images;
            }

            public void setRegister_time(String register_time) {
                this.register_time = register_time;
            }

            public void setRemark(Object remark) {
                this.remark = remark;
            }

            public void setMt_at(Object mt_at) {
                this.mt_at = mt_at;
            }

            public void setCar_series(String car_series) {
                this.car_series = car_series;
            }

            public void setLogo_image(String logo_image) {
                this.logo_image = logo_image;
            }

            public void setColor(Object color) {
                this.color = color;
            }

            public void setGet_status_display(String get_status_display) {
                this.get_status_display = get_status_display;
            }

            public void setAuction_starttime(String auction_starttime) {
                this.auction_starttime = auction_starttime;
            }

            public void setAuction_endtime(String auction_endtime) {
                this.auction_endtime = auction_endtime;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public void setCar_model(String car_model) {
                this.car_model = car_model;
            }

            public void setAge(int age) {
                this.age = age;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setTransfer_count(int transfer_count) {
                this.transfer_count = transfer_count;
            }

            public void setCus_name(String cus_name) {
                this.cus_name = cus_name;
            }

            public void setCar_attrs(String car_attrs) {
                this.car_attrs = car_attrs;
            }

            public void setBrand(String brand) {
                this.brand = brand;
            }

            public void setRegion(String region) {
                this.region = region;
            }

            public void setCar_num(int car_num) {
                this.car_num = car_num;
            }

            public void setDisplacement(Object displacement) {
                this.displacement = displacement;
            }

            public void setOwner_mobile(String owner_mobile) {
                this.owner_mobile = owner_mobile;
            }

            public void setCar_no_location(String car_no_location) {
                this.car_no_location = car_no_location;
            }

            public void setVoucher_status(String voucher_status) {
                this.voucher_status = voucher_status;
            }

            public void setMile(String mile) {
                this.mile = mile;
            }

            public void setIs_skylight(Object is_skylight) {
                this.is_skylight = is_skylight;
            }

            public void setIs_accident(boolean is_accident) {
                this.is_accident = is_accident;
            }

            /**
             * Keeps the caller's list instance, so later changes to that list are visible through
             * getImages.
             */
            public void setImages(List<ImagesBean> images) {
                this.images = images;
            }

            /**
             * Third level of nesting, one object per element of UsedCarBean.images.
             */
            public static class ImagesBean {

                private String create_time;
                /**
                 * enable, is_logo and is_staff are primitive booleans that read false when never
                 * set.
                 */
                private boolean enable;
                private int id;
                private String image_url;
                private boolean is_logo;
                private boolean is_staff;
                /**
                 * A plain int here, not a nested bean.
                 */
                private int used_car;
                /**
                 * Stored as given; nothing in these classes sorts the images list by weight, so
                 * list order is whatever the source supplied.
                 */
                private int weight;

                public String getCreate_time() {
                    return create_time;
                }

                public int getId() {
                    return id;
                }

                public String getImage_url() {
                    return image_url;
                }

                public int getUsed_car() {
                    return used_car;
                }

                public int getWeight() {
                    return weight;
                }

                public boolean isEnable() {
                    return enable;
                }

                public boolean isIs_logo() {
                    return is_logo;
                }

                public boolean isIs_staff() {
                    return is_staff;
                }

                public void setCreate_time(String create_time) {
                    this.create_time = create_time;
                }

                public void setEnable(boolean enable) {
                    this.enable = enable;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public void setImage_url(String image_url) {
                    this.image_url = image_url;
                }

                public void setIs_logo(boolean is_logo) {
                    this.is_logo = is_logo;
                }

                public void setIs_staff(boolean is_staff) {
                    this.is_staff = is_staff;
                }

                public void setUsed_car(int used_car) {
                    this.used_car = used_car;
                }

                /**
                 * Any int is accepted, negatives included; no range is enforced.
                 */
                public void setWeight(int weight) {
                    this.weight = weight;
                }
            }
        }
    }
}
