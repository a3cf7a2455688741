/*
 * Holds a response made of an error code, a message and one nested data block of six text fields
 * and eight integer counters. Accessors read and write fields directly, with no parsing, checks or
 * derived values, so any relation between the counters is left to callers.
 */
package com.elvarix.mdcar.data;

public class AnalyticData {

    /**
     * Stays null when the block is never set, so callers check it before reading counters.
     */
    private DataBean data;
    /**
     * As a primitive, an unset code reads as 0, which cannot be told apart from a 0 that was
     * actually set.
     */
    private int errcode;
    private String errmsg;

    public DataBean getData() {
        return data;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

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
     * Static, so a block can be created and filled on its own, without an outer AnalyticData.
     */
    public static class DataBean {
        /**
         * The two fields ending in _per and the two diff_ prices are strings, not numbers; callers
         * parse them before any arithmetic and must handle null or non-numeric text.
         */
        private String winning_per;
        private String shelves_per;
        private String deal_title;
        private String auction_title;
        private String diff_high_price;
        private String diff_low_price;
        /**
         * The integer counters default to 0 when never set, so a missing counter and a true zero
         * look the same.
         */
        private int shelves_count;
        private int second_week_total;
        private int total_winning_count;
        private int winning_count;
        private int third_week_analysis;
        private int offer_count;
        private int first_week_total;
        private int total_offer_count;

        /**
         * Getters return the stored text as is, which may be null.
         */
        public String getWinning_per() {
            return winning_per;
        }

        public String getShelves_per() {
            return shelves_per;
        }

        public String getDeal_title() {
            return deal_title;
        }

        public String getAuction_title() {
            return auction_title;
        }

        public String getDiff_high_price() {
            return diff_high_price;
        }

        public String getDiff_low_price() {
            return diff_low_price;
        }

        public int getShelves_count() {
            return shelves_count;
        }

        public int getSecond_week_total() {
            return second_week_total;
        }

        public int getTotal_winning_count() {
            return total_winning_count;
        }

        public int getWinning_count() {
            return winning_count;
        }

        public int getThird_week_analysis() {
            return third_week_analysis;
        }

        public int getOffer_count() {
            return offer_count;
        }

        public int getFirst_week_total() {
            return first_week_total;
        }

        public int getTotal_offer_count() {
            return total_offer_count;
        }

        /**
         * Setters accept any value, including null, without validation.
         */
        public void setWinning_per(String winning_per) {
            this.winning_per = winning_per;
        }

        public void setShelves_per(String shelves_per) {
            this.shelves_per = shelves_per;
        }

        public void setDeal_title(String deal_title) {
            this.deal_title = deal_title;
        }

        public void setAuction_title(String auction_title) {
            this.auction_title = auction_title;
        }

        public void setDiff_high_price(String diff_high_price) {
            this.diff_high_price = diff_high_price;
        }

        public void setDiff_low_price(String diff_low_price) {
            this.diff_low_price = diff_low_price;
        }

        public void setShelves_count(int shelves_count) {
            this.shelves_count = shelves_count;
        }

        public void setSecond_week_total(int second_week_total) {
            this.second_week_total = second_week_total;
        }

        public void setTotal_winning_count(int total_winning_count) {
            this.total_winning_count = total_winning_count;
        }

        public void setWinning_count(int winning_count) {
            this.winning_count = winning_count;
        }

        public void setThird_week_analysis(int third_week_analysis) {
            this.third_week_analysis = third_week_analysis;
        }

        public void setOffer_count(int offer_count) {
            this.offer_count = offer_count;
        }

        public void setFirst_week_total(int first_week_total) {
            this.first_week_total = first_week_total;
        }

        /**
         * Nothing ties totals to their parts, so setting one counter never updates another.
         */
        public void setTotal_offer_count(int total_offer_count) {
            this.total_offer_count = total_offer_count;
        }
    }

}
