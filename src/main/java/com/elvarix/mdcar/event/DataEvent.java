/*
 * Plain holder pairing any result object with a string tag, both fixed at construction and
 * read-only afterwards.
 */
package com.elvarix.mdcar.event;

public class DataEvent {
    private Object result;
    private String tag;

    public DataEvent(Object result, String tag) {
        this.result = result;
        this.tag = tag;
    }

    public Object getResult() {
        return this.result;
    }

    public String getTag() {
        return this.tag;
    }
}
