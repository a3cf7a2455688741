/*
 * Holds one response made of an integer error code, an error message, a record of car and owner
 * details, and a user profile. Every field is a plain mutable slot. Each getter returns the field
 * as stored and each setter overwrites it, with no checks, copies or conversions. Primitive fields
 * start at 0 or false and object fields start at null until set. Lists are kept as the exact
 * instances passed in. The types form a tree with no back references: the outer object holds
 * DataBean and UserBean, and DataBean holds lists of AuctionListBean, CarConditionBean and
 * ImagesBean.
 */
package com.elvarix.mdcar.data;

import java.util.List;

/**
 * Root of the tree. Nothing here ties the error fields to the two nested records, so a caller must
 * handle data or user being null whatever errcode holds.
 */
public class SellUserInfoData {
    private DataBean data;
    /**
     * Defaults to 0 when never set, so an explicit 0 and a missing value look the same to any
     * reader of getErrcode.
     */
    private int errcode;
    private String errmsg;
    /**
     * Independent of data. Either one, both or neither may be null, because no code sets them
     * together.
     */
    private UserBean user;

    /**
     * Returns the stored reference itself, so changes made through the returned DataBean are seen
     * by every holder of this object.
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

    public UserBean getUser() {
        return user;
    }

    /**
     * Replaces the whole nested record. The previous DataBean is not merged or copied, and passing
     * null clears it.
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

    public void setUser(UserBean user) {
        this.user = user;
    }

    /**
     * Static nested class, so it can be created on its own with new SellUserInfoData.DataBean()
     * and needs no outer instance.
     */
    public static class DataBean {
        private int id;
        private int owner_id;
        private String owner_name;
        private String owner_mobile;
        /**
         * Typed as Object, so it can hold a value of any type. A caller must check the runtime
         * type before casting, or the cast throws ClassCastException.
         */
        private Object remark;
        private String car_attrs;
        private String brand;
        private String car_series;
        private String car_model;
        private String car_model_year;
        private String car_no_location;
        private String register_time;
        private String mt_at;
        /**
         * status and get_status_display are separate strings set by separate setters. Nothing
         * keeps the display text in step with the status value.
         */
        private String status;
        private String get_status_display;
        private String auction_starttime;
        private String auction_endtime;
        /**
         * Status-style fields are plain ints that default to 0. A record that never received them
         * reads the same as one that received 0.
         */
        private int power_status;
        /**
         * Kept as text. Any arithmetic needs parsing by the caller, and Double.parseDouble or
         * Integer.parseInt throws NumberFormatException on text that is not a number.
         */
        private String displacement;
        private String mile;
        private int function_status;
        private String region;
        private int car_num;
        private String create_time;
        private int age;
        private String delivery_time;
        private String color;
        private int accident_level;
        /**
         * The boolean and accident_level are stored separately. For example, is_accident can be
         * false while accident_level is 3, because no code relates them.
         */
        private boolean is_accident;
        private String use_nature;
        /**
         * Held as a String while loan_list holds the alternatives as strings. Nothing checks that
         * is_loan appears in loan_list. The same holds for color against color_list and use_nature
         * against use_nature_list.
         */
        private String is_loan;
        /**
         * Both staff_mobile and cus_name are Object, so a String, a number or null can arrive
         * here. Readers must test the type rather than cast blindly.
         */
        private Object staff_mobile;
        private Object cus_name;
        private String logo_image;
        private int audit_status;
        private int external_status;
        private int inner_status;
        private String contract_status;
        private String voucher_status;
        /**
         * transfer_count and transfer_count_list are independent. Setting one does not update or
         * validate the other.
         */
        private int transfer_count;
        private String is_skylight;
        private int owner_user;
        /**
         * Kept as a String like the other amount-like fields, so formatting and parsing are left
         * entirely to callers.
         */
        private String final_price;
        private boolean is_evaluation;
        /**
         * Elements are boxed Integer values. An element that is null throws NullPointerException
         * when auto-unboxed to int.
         */
        private List<Integer> transfer_count_list;
        private List<String> color_list;
        private List<String> use_nature_list;
        private List<String> loan_list;
        /**
         * All list fields stay null until their setter runs, so iterate only after a null check.
         * An empty list and a missing list are different states here.
         */
        private List<AuctionListBean> auction_list;
        private List<CarConditionBean> car_condition;
        private List<ImagesBean> images;

        public int getId() {
            return id;
        }

        public int getOwner_id() {
            return owner_id;
        }

        public String getOwner_name() {
            return owner_name;
        }

        public String getOwner_mobile() {
            return owner_mobile;
        }

        public Object getRemark() {
            return remark;
        }

        public String getCar_attrs() {
            return car_attrs;
        }

        public String getBrand() {
            return brand;
        }

        public String getCar_series() {
            return car_series;
        }

        public String getCar_model() {
            return car_model;
        }

        public String getCar_model_year() {
            return car_model_year;
        }

        public String getCar_no_location() {
            return car_no_location;
        }

        public String getRegister_time() {
            return register_time;
        }

        public String getMt_at() {
            return mt_at;
        }

        public String getStatus() {
            return status;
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

        public int getPower_status() {
            return power_status;
        }

        public String getDisplacement() {
            return displacement;
        }

        public String getMile() {
            return mile;
        }

        public int getFunction_status() {
            return function_status;
        }

        public String getRegion() {
            return region;
        }

        public int getCar_num() {
            return car_num;
        }

        public String getCreate_time() {
            return create_time;
        }

        public int getAge() {
            return age;
        }

        public String getDelivery_time() {
            return delivery_time;
        }

        public String getColor() {
            return color;
        }

        public int getAccident_level() {
            return accident_level;
        }

        /**
         * Named isIs_accident because the JavaBeans boolean pattern prefixes "is" to the property
         * name, which itself begins with "Is_".
         */
        public boolean isIs_accident() {
            return is_accident;
        }

        public String getUse_nature() {
            return use_nature;
        }

        public String getIs_loan() {
            return is_loan;
        }

        public Object getStaff_mobile() {
            return staff_mobile;
        }

        public Object getCus_name() {
            return cus_name;
        }

        public String getLogo_image() {
            return logo_image;
        }

        public int getAudit_status() {
            return audit_status;
        }

        public int getExternal_status() {
            return external_status;
        }

        public int getInner_status() {
            return inner_status;
        }

        public String getContract_status() {
            return contract_status;
        }

        public String getVoucher_status() {
            return voucher_status;
        }

        public int getTransfer_count() {
            return transfer_count;
        }

        public String getIs_skylight() {
            return is_skylight;
        }

        public int getOwner_user() {
            return owner_user;
        }

        public String getFinal_price() {
            return final_price;
        }

        public boolean isIs_evaluation() {
            return is_evaluation;
        }

        /**
         * Returns the live list, not a copy. Adding or removing elements through it changes this
         * record directly.
         */
        public List<Integer> getTransfer_count_list() {
            return transfer_count_list;
        }

        public List<String> getColor_list() {
            return color_list;
        }

        public List<String> getUse_nature_list() {
            return use_nature_list;
        }

        public List<String> getLoan_list() {
            return loan_list;
        }

        /**
         * Returns the stored auction list in whatever order it was set. Nothing here sorts the
         * entries by price or time.
         */
        public List<AuctionListBean> getAuction_list() {
            return auction_list;
        }

        public List<CarConditionBean> getCar_condition() {
            return car_condition;
        }

        public List<ImagesBean> getImages() {
            return images;
        }

        /**
         * Setters accept any value without range checks. For example, setAge(-5) or setCar_num(0)
         * is stored as given and later returned unchanged by the getter.
         */
        public void setId(int id) {
            this.id = id;
        }

        public void setOwner_id(int owner_id) {
            this.owner_id = owner_id;
        }

        public void setOwner_name(String owner_name) {
            this.owner_name = owner_name;
        }

        public void setOwner_mobile(String owner_mobile) {
            this.owner_mobile = owner_mobile;
        }

        /**
         * Accepts any object, including a list or map. getRemark then returns exactly that
         * instance.
         */
        public void setRemark(Object remark) {
            this.remark = remark;
        }

        public void setCar_attrs(String car_attrs) {
            this.car_attrs = car_attrs;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setCar_series(String car_series) {
            this.car_series = car_series;
        }

        public void setCar_model(String car_model) {
            this.car_model = car_model;
        }

        public void setCar_model_year(String car_model_year) {
            this.car_model_year = car_model_year;
        }

        public void setCar_no_location(String car_no_location) {
            this.car_no_location = car_no_location;
        }

        public void setRegister_time(String register_time) {
            this.register_time = register_time;
        }

        public void setMt_at(String mt_at) {
            this.mt_at = mt_at;
        }

        public void setStatus(String status) {
            this.status = status;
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

        public void setPower_status(int power_status) {
            this.power_status = power_status;
        }

        public void setDisplacement(String displacement) {
            this.displacement = displacement;
        }

        public void setMile(String mile) {
            this.mile = mile;
        }

        public void setFunction_status(int function_status) {
            this.function_status = function_status;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public void setCar_num(int car_num) {
            this.car_num = car_num;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public void setDelivery_time(String delivery_time) {
            this.delivery_time = delivery_time;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setAccident_level(int accident_level) {
            this.accident_level = accident_level;
        }

        public void setIs_accident(boolean is_accident) {
            this.is_accident = is_accident;
        }

        public void setUse_nature(String use_nature) {
            this.use_nature = use_nature;
        }

        public void setIs_loan(String is_loan) {
            this.is_loan = is_loan;
        }

        public void setStaff_mobile(Object staff_mobile) {
            this.staff_mobile = staff_mobile;
        }

        public void setCus_name(Object cus_name) {
            this.cus_name = cus_name;
        }

        public void setLogo_image(String logo_image) {
            this.logo_image = logo_image;
        }

        public void setAudit_status(int audit_status) {
            this.audit_status = audit_status;
        }

        public void setExternal_status(int external_status) {
            this.external_status = external_status;
        }

        public void setInner_status(int inner_status) {
            this.inner_status = inner_status;
        }

        public void setContract_status(String contract_status) {
            this.contract_status = contract_status;
        }

        public void setVoucher_status(String voucher_status) {
            this.voucher_status = voucher_status;
        }

        public void setTransfer_count(int transfer_count) {
            this.transfer_count = transfer_count;
        }

        public void setIs_skylight(String is_skylight) {
            this.is_skylight = is_skylight;
        }

        public void setOwner_user(int owner_user) {
            this.owner_user = owner_user;
        }

        public void setFinal_price(String final_price) {
            this.final_price = final_price;
        }

        public void setIs_evaluation(boolean is_evaluation) {
            this.is_evaluation = is_evaluation;
        }

        /**
         * Stores the caller's list reference. Later edits the caller makes to that list show
         * through getTransfer_count_list, and passing null makes the getter return null.
         */
        public void setTransfer_count_list(List<Integer> transfer_count_list) {
            this.transfer_count_list = transfer_count_list;
        }

        public void setColor_list(List<String> color_list) {
            this.color_list = color_list;
        }

        public void setUse_nature_list(List<String> use_nature_list) {
            this.use_nature_list = use_nature_list;
        }

        public void setLoan_list(List<String> loan_list) {
            this.loan_list = loan_list;
        }

        public void setAuction_list(List<AuctionListBean> auction_list) {
            this.auction_list = auction_list;
        }

        public void setCar_condition(List<CarConditionBean> car_condition) {
            this.car_condition = car_condition;
        }

        /**
         * Keeps the image list as passed, in the same order. No code here reorders it by weight or
         * picks out the logo entry.
         */
        public void setImages(List<ImagesBean> images) {
            this.images = images;
        }

        /**
         * Static nested entry type for auction_list. Its used_car_id is a separate number, and
         * nothing checks that it matches the enclosing DataBean id.
         */
        public static class AuctionListBean {
            private int id;
            private int cust_user_id;
            private int used_car_id;
            private String name;
            private String mobile;
            /**
             * price is text while deposit is an int, so the two cannot be combined without first
             * parsing price.
             */
            private String price;
            private int deposit;
            /**
             * Timestamps here and elsewhere are plain strings. No format is enforced, and
             * comparing them as strings does not guarantee time order.
             */
            private String create_time;

            public int getId() {
                return id;
            }

            public int getCust_user_id() {
                return cust_user_id;
            }

            public int getUsed_car_id() {
                return used_car_id;
            }

            public String getName() {
                return name;
            }

            public String getMobile() {
                return mobile;
            }

            public String getPrice() {
                return price;
            }

            public int getDeposit() {
                return deposit;
            }

            public String getCreate_time() {
                return create_time;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setCust_user_id(int cust_user_id) {
                this.cust_user_id = cust_user_id;
            }

            public void setUsed_car_id(int used_car_id) {
                this.used_car_id = used_car_id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public void setDeposit(int deposit) {
                this.deposit = deposit;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }
        }

        /**
         * Holds one title, answer and icon URL triple, all strings that may each be null. The
         * class has no behaviour beyond storing them.
         */
        public static class CarConditionBean {
            private String title;
            private String answer;
            private String tag_logo_url;

            public String getTitle() {
                return title;
            }

            public String getAnswer() {
                return answer;
            }

            public String getTag_logo_url() {
                return tag_logo_url;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setAnswer(String answer) {
                this.answer = answer;
            }

            public void setTag_logo_url(String tag_logo_url) {
                this.tag_logo_url = tag_logo_url;
            }
        }

        /**
         * Entry type for the images list. is_logo, weight and enable are stored flags only.
         * DataBean.logo_image is a separate string that no code derives from these entries.
         */
        public static class ImagesBean {
            private int id;
            private String image_url;
            private String create_time;
            /**
             * Plain int link to a car id, with the same default of 0 when absent.
             */
            private int used_car;
            private boolean is_logo;
            private boolean is_staff;
            /**
             * Defaults to 0. Any ordering by weight has to be done by the caller, since this class
             * never sorts.
             */
            private int weight;
            private String image_type;
            /**
             * A boolean defaulting to false, so an image whose record never set it reads as not
             * enabled.
             */
            private boolean enable;

            public int getId() {
                return id;
            }

            public String getImage_url() {
                return image_url;
            }

            public String getCreate_time() {
                return create_time;
            }

            public int getUsed_car() {
                return used_car;
            }

            public boolean isIs_logo() {
                return is_logo;
            }

            public boolean isIs_staff() {
                return is_staff;
            }

            public int getWeight() {
                return weight;
            }

            public String getImage_type() {
                return image_type;
            }

            /**
             * Named isEnable, not isIs_..., because the field itself lacks the "is_" prefix.
             */
            public boolean isEnable() {
                return enable;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setImage_url(String image_url) {
                this.image_url = image_url;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public void setUsed_car(int used_car) {
                this.used_car = used_car;
            }

            public void setIs_logo(boolean is_logo) {
                this.is_logo = is_logo;
            }

            public void setIs_staff(boolean is_staff) {
                this.is_staff = is_staff;
            }

            public void setWeight(int weight) {
                this.weight = weight;
            }

            public void setImage_type(String image_type) {
                this.image_type = image_type;
            }

            public void setEnable(boolean enable) {
                this.enable = enable;
            }
        }
    }

    /**
     * Static nested class for the user record, independent of DataBean. It can be built and filled
     * without any car data.
     */
    public static class UserBean {
        private int id;
        private String language;
        private String last_login_time;
        /**
         * is_dealers and is_real_auth default to false, so an unset flag cannot be told apart from
         * an explicit false.
         */
        private boolean is_dealers;
        private String id_card_number;
        private String city;
        /**
         * Held as text, so a caller that needs a number must parse it and handle
         * NumberFormatException.
         */
        private String balance;
        private String mobile;
        private String country;
        /**
         * The only camelCase field name in this class. Its accessors are getAvatarUrl and
         * setAvatarUrl, unlike the underscore style of the rest.
         */
        private String avatarUrl;
        private String nickname;
        private String gender;
        private String province;
        private String open_id;
        private String union_id;
        private String invite_wxacode_image;
        private String ref_channel;
        private String ref_openid;
        private String own_channel;
        private String own_staff;
        private boolean is_real_auth;
        private String true_name;
        private String create_time;
        /**
         * remark is a String here but an Object in DataBean. The two fields share a name and
         * nothing else.
         */
        private String remark;
        private String level;

        /**
         * Like the other int fields, id reads 0 until setId is called.
         */
        public int getId() {
            return id;
        }

        public String getLanguage() {
            return language;
        }

        public String getLast_login_time() {
            return last_login_time;
        }

        public boolean isIs_dealers() {
            return is_dealers;
        }

        public String getId_card_number() {
            return id_card_number;
        }

        public String getCity() {
            return city;
        }

        public String getBalance() {
            return balance;
        }

        public String getMobile() {
            return mobile;
        }

        public String getCountry() {
            return country;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getNickname() {
            return nickname;
        }

        public String getGender() {
            return gender;
        }

        public String getProvince() {
            return province;
        }

        public String getOpen_id() {
            return open_id;
        }

        public String getUnion_id() {
            return union_id;
        }

        public String getInvite_wxacode_image() {
            return invite_wxacode_image;
        }

        public String getRef_channel() {
            return ref_channel;
        }

        public String getRef_openid() {
            return ref_openid;
        }

        public String getOwn_channel() {
            return own_channel;
        }

        public String getOwn_staff() {
            return own_staff;
        }

        public boolean isIs_real_auth() {
            return is_real_auth;
        }

        public String getTrue_name() {
            return true_name;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getRemark() {
            return remark;
        }

        public String getLevel() {
            return level;
        }

        /**
         * Setters here follow the same rule as in DataBean: the argument is stored as given, with
         * no trimming, checks or copying.
         */
        public void setId(int id) {
            this.id = id;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setLast_login_time(String last_login_time) {
            this.last_login_time = last_login_time;
        }

        public void setIs_dealers(boolean is_dealers) {
            this.is_dealers = is_dealers;
        }

        public void setId_card_number(String id_card_number) {
            this.id_card_number = id_card_number;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setOpen_id(String open_id) {
            this.open_id = open_id;
        }

        public void setUnion_id(String union_id) {
            this.union_id = union_id;
        }

        public void setInvite_wxacode_image(String invite_wxacode_image) {
            this.invite_wxacode_image = invite_wxacode_image;
        }

        public void setRef_channel(String ref_channel) {
            this.ref_channel = ref_channel;
        }

        public void setRef_openid(String ref_openid) {
            this.ref_openid = ref_openid;
        }

        public void setOwn_channel(String own_channel) {
            this.own_channel = own_channel;
        }

        public void setOwn_staff(String own_staff) {
            this.own_staff = own_staff;
        }

        public void setIs_real_auth(boolean is_real_auth) {
            this.is_real_auth = is_real_auth;
        }

        public void setTrue_name(String true_name) {
            this.true_name = true_name;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        /**
         * Last setter of the tree. level is free text with no fixed set of allowed values
         * enforced.
         */
        public void setLevel(String level) {
            this.level = level;
        }
    }
}
