/*
 * A list of messages, each with an id, a title, body text and a creation time kept as a string.
 */
package com.elvarix.mdcar.data;

import java.util.List;

/**
 * The dealer's messages.
 */
public class MessageData {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * int, so a missing id reads as 0.
         */
        private int id;
        private String title;
        private String content;
        /**
         * Kept as text; compare it as a date only after parsing.
         */
        private String create_time;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
