/*
 * Holds the response for one car: an error code and message, a current time and price as text, and
 * a data block describing the car with its images, condition entries and shop. Every class here
 * implements Serializable with a fixed serialVersionUID, so instances can be written with Java
 * serialization and read back while compatible changes keep the same identifier. Accessors read
 * and write fields directly with no parsing or checks; getters and setters are declared in
 * different orders, which has no effect.
 */
package com.elvarix.mdcar.data;

import java.io.Serializable;
import java.util.List;

public class CarDetailData implements Serializable {

    /**
     * Changing this value makes previously serialized objects fail to load with
     * InvalidClassException; leave it as is when adding or removing fields.
     */
    private static final long serialVersionUID = 2079370651753030642L;

    private int errcode;
    /**
     * Null when never set; check before reading any car detail.
     */
    private DataBean data;

    /**
     * Declared apart from the other fields with its getter right after; declaration order has no
     * effect on serialization, which matches fields by name.
     */
    private String current_time;

    public String getCurrent_time() {
        return current_time;
    }

    private String errmsg;
    /**
     * price at this level is a separate string from the expected_price of the data block; nothing
     * here relates the two.
     */
    private String price;

    public int getErrcode() {
        return errcode;
    }

    /**
     * Returns the nested block itself, so setter calls on it change this response.
     */
    public DataBean getData() {
        return data;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Setters assign directly and accept null.
     */
    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Serializable as well, so it can be written inside the outer object; each nested class
     * repeats this with its own identifier.
     */
    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 2999698416699046151L;

        private String car_attrs;
        /**
         * age, car_num and transfer_count are primitives and read as 0 when never set.
         */
        private int age;
        private String voucher_status;
        private String car_model;
        private String expected_price;
        private String car_no_location;
        /**
         * mile, expected_price and displacement are text; parse before numeric use and handle null
         * or non-numeric values.
         */
        private String mile;
        private String status;
        private int car_num;
        /**
         * Flags stored as primitive booleans default to false when never set, so an absent flag
         * reads as false.
         */
        private boolean is_like;
        private int transfer_count;
        private boolean is_vip;
        private String logo_image;
        private int id;
        private String register_time;
        /**
         * is_skylight and is_loan are strings, unlike the boolean flags around them, so test their
         * text rather than a truth value.
         */
        private String is_skylight;
        private String cus_name;
        /**
         * Both lists may be null; for Java serialization the list objects assigned must themselves
         * be serializable.
         */
        private List<ImagesBean> images;
        private List<CarCondition> car_condition;
        private String delivery_time;
        private String remark;
        private String displacement;
        private String get_status_display;
        /**
         * auction_starttime and auction_endtime, like register_time, delivery_time and
         * create_time, are kept as strings; comparing them as times requires parsing them first.
         */
        private String auction_endtime;
        private String brand;
        private String car_series;
        private String color;
        private String use_nature;
        private boolean is_accident;
        /**
         * The shop is a nested Serializable object and may be null.
         */
        private Shop shop_dict;
        private String auction_starttime;
        private String mt_at;
        private boolean is_collection;
        private String is_loan;
        /**
         * region and car_no_location are separate text fields; nothing here keeps them consistent.
         */
        private String create_time;
        private String region;
        /**
         * Boxed Double, so it may be null, and unboxing it into a double then throws
         * NullPointerException.
         */
        private Double deposit;
        /**
         * Declared as Object, so it holds whatever value was assigned; callers test its type
         * before casting, and serializing the outer object fails with NotSerializableException if
         * that value is not serializable.
         */
        private Object owner_mobile;

        public Object getOwner_mobile() {
            return owner_mobile;
        }

        /**
         * Getters return fields directly; list getters hand out the stored list itself, so changes
         * through them alter this object.
         */
        public String getCar_series() {
            return car_series;
        }
        public String getCar_attrs() {
            return car_attrs;
        }

        public int getAge() {
            return age;
        }

        public String getVoucher_status() {
            return voucher_status;
        }

        public String getCar_model() {
            return car_model;
        }

        public String getExpected_price() {
            return expected_price;
        }

        public String getCar_no_location() {
            return car_no_location;
        }

        public String getMile() {
            return mile;
        }

        public String getStatus() {
            return status;
        }

        public int getCar_num() {
            return car_num;
        }

        /**
         * Boolean getters follow the is-prefix pattern on fields already named is_, giving names
         * such as isIs_like.
         */
        public boolean isIs_like() {
            return is_like;
        }

        public int getTransfer_count() {
            return transfer_count;
        }

        public boolean isIs_vip() {
            return is_vip;
        }

        public String getLogo_image() {
            return logo_image;
        }

        public int getId() {
            return id;
        }

        public String getRegister_time() {
            return register_time;
        }

        public String getIs_skylight() {
            return is_skylight;
        }

        public String getCus_name() {
            return cus_name;
        }

        public List<ImagesBean> getImages() {
            return images;
        }

        /**
         * Returns the stored condition list, possibly null or empty; callers iterate it directly.
         */
        public List<CarCondition> getCar_condition() {
            return car_condition;
        }

        public String getDelivery_time() {
            return delivery_time;
        }

        public String getRemark() {
            return remark;
        }

        public String getDisplacement() {
            return displacement;
        }

        public String getGet_status_display() {
            return get_status_display;
        }

        public String getAuction_endtime() {
            return auction_endtime;
        }

        public String getBrand() {
            return brand;
        }


        public String getColor() {
            return color;
        }

        public String getUse_nature() {
            return use_nature;
        }

        public boolean isIs_accident() {
            return is_accident;
        }

        /**
         * May return null when no shop was set; test before calling its getters.
         */
        public Shop getShop_dict() {
            return shop_dict;
        }

        public String getAuction_starttime() {
            return auction_starttime;
        }

        public String getMt_at() {
            return mt_at;
        }

        public boolean isIs_collection() {
            return is_collection;
        }

        public String getIs_loan() {
            return is_loan;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getRegion() {
            return region;
        }

        /**
         * May return null, as the field is a boxed Double.
         */
        public Double getDeposit() {
            return deposit;
        }

        public void setCar_attrs(String car_attrs) {
            this.car_attrs = car_attrs;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public void setVoucher_status(String voucher_status) {
            this.voucher_status = voucher_status;
        }

        public void setCar_model(String car_model) {
            this.car_model = car_model;
        }

        public void setExpected_price(String expected_price) {
            this.expected_price = expected_price;
        }

        public void setCar_no_location(String car_no_location) {
            this.car_no_location = car_no_location;
        }

        public void setMile(String mile) {
            this.mile = mile;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setCar_num(int car_num) {
            this.car_num = car_num;
        }

        public void setIs_like(boolean is_like) {
            this.is_like = is_like;
        }

        public void setTransfer_count(int transfer_count) {
            this.transfer_count = transfer_count;
        }

        public void setIs_vip(boolean is_vip) {
            this.is_vip = is_vip;
        }

        public void setLogo_image(String logo_image) {
            this.logo_image = logo_image;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setRegister_time(String register_time) {
            this.register_time = register_time;
        }

        public void setIs_skylight(String is_skylight) {
            this.is_skylight = is_skylight;
        }

        public void setCus_name(String cus_name) {
            this.cus_name = cus_name;
        }

        /**
         * Stores the caller's list reference without copying, so later edits to that list show
         * through getImages.
         */
        public void setImages(List<ImagesBean> images) {
            this.images = images;
        }

        public void setCar_condition(List<CarCondition> car_condition) {
            this.car_condition = car_condition;
        }

        public void setDelivery_time(String delivery_time) {
            this.delivery_time = delivery_time;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setDisplacement(String displacement) {
            this.displacement = displacement;
        }

        public void setGet_status_display(String get_status_display) {
            this.get_status_display = get_status_display;
        }

        public void setAuction_endtime(String auction_endtime) {
            this.auction_endtime = auction_endtime;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setCar_series(String car_series) {
            this.car_series = car_series;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setUse_nature(String use_nature) {
            this.use_nature = use_nature;
        }

        public void setIs_accident(boolean is_accident) {
            this.is_accident = is_accident;
        }

        public void setShop_dict(Shop shop_dict) {
            this.shop_dict = shop_dict;
        }

        public void setAuction_starttime(String auction_starttime) {
            this.auction_starttime = auction_starttime;
        }

        public void setMt_at(String mt_at) {
            this.mt_at = mt_at;
        }

        public void setIs_collection(boolean is_collection) {
            this.is_collection = is_collection;
        }

        public void setIs_loan(String is_loan) {
            this.is_loan = is_loan;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        /**
         * Accepts null, which getDeposit then returns.
         */
        public void setDeposit(Double deposit) {
            this.deposit = deposit;
        }

        /**
         * Any object is accepted here; its type is not checked until callers cast it.
         */
        public void setOwner_mobile(Object owner_mobile) {
            this.owner_mobile = owner_mobile;
        }

        /**
         * One condition entry of answer, title and logo link, all text.
         */
        public static class CarCondition implements Serializable {
            private static final long serialVersionUID = -2868215090934177857L;

            private String answer;
            private String title;
            private String tag_logo_url;

            public String getAnswer() {
                return answer;
            }

            public String getTitle() {
                return title;
            }

            public String getTag_logo_url() {
                return tag_logo_url;
            }

            public void setAnswer(String answer) {
                this.answer = answer;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setTag_logo_url(String tag_logo_url) {
                this.tag_logo_url = tag_logo_url;
            }
        }

        /**
         * The shop's longitude and latitude are strings; convert before any distance or map use,
         * and expect null when unset.
         */
        public static class Shop implements Serializable {
            private static final long serialVersionUID = 5136379629154846206L;

            private String name;
            private String location;
            private String longitude;
            private String latitude;

            public String getName() {
                return name;
            }

            public String getLocation() {
                return location;
            }

            public String getLongitude() {
                return longitude;
            }

            public String getLatitude() {
                return latitude;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setLocation(String location) {
                this.location = location;
            }

            public void setLongitude(String longitude) {
                this.longitude = longitude;
            }

            public void setLatitude(String latitude) {
                this.latitude = latitude;
            }
        }

        /**
         * One image of the car with an id, an integer used_car, a weight and three flags; nothing
         * here sorts images by weight or picks out the logo image.
         */
        public static class ImagesBean implements Serializable {
            private static final long serialVersionUID = -9161198931899731916L;

            private String create_time;
            private boolean enable;
            private String image_url;
            private int id;
            /**
             * is_logo, enable and is_staff are primitive booleans and read false when never set;
             * weight and used_car read 0.
             */
            private boolean is_logo;
            private int used_car;
            private int weight;
            private boolean is_staff;

            public String getCreate_time() {
                return create_time;
            }

            /**
             * isEnable takes the plain is-prefix form because this field is not named with is_.
             */
            public boolean isEnable() {
                return enable;
            }

            /**
             * Returns the stored link text; nothing here checks that it is a well-formed URL.
             */
            public String getImage_url() {
                return image_url;
            }

            public int getId() {
                return id;
            }

            public boolean isIs_logo() {
                return is_logo;
            }

            public int getUsed_car() {
                return used_car;
            }

            public int getWeight() {
                return weight;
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

            public void setImage_url(String image_url) {
                this.image_url = image_url;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setIs_logo(boolean is_logo) {
                this.is_logo = is_logo;
            }

            public void setUsed_car(int used_car) {
                this.used_car = used_car;
            }

            public void setWeight(int weight) {
                this.weight = weight;
            }

            /**
             * Like the other setters of the image entry, it assigns the value unchanged.
             */
            public void setIs_staff(boolean is_staff) {
                this.is_staff = is_staff;
            }
        }
    }


}
