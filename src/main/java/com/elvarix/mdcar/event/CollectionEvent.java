/*
 * Carries a result object, a tag and a collection flag, all fixed at construction since there are
 * no setters; getCollection returns the flag.
 */
package com.elvarix.mdcar.event;

public class CollectionEvent {

    private Object result;
    private String tag;
    private boolean isCollection;

    public CollectionEvent(Object result, String tag, boolean isCollection) {
        this.result = result;
        this.tag = tag;
        this.isCollection = isCollection;
    }

    public boolean getCollection() {
        return isCollection;
    }

    public Object getResult() {
        return result;
    }

    public String getTag() {
        return tag;
    }
}
