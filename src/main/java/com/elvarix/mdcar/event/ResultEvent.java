/*
 * Pairs a String result with a string tag that receivers match on; both are set only in the
 * constructor.
 */
package com.elvarix.mdcar.event;

public class ResultEvent {

    private String result;
    private String tag;

    public ResultEvent(String result, String tag) {
        this.result = result;
        this.tag = tag;
    }

    public String getResult() {
        return result;
    }

    public String getTag() {
        return tag;
    }
}
