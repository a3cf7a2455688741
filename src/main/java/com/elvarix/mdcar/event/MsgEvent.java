/*
 * Pairs a message object with a string tag that receivers match on; both are fixed at
 * construction.
 */
package com.elvarix.mdcar.event;

public class MsgEvent {

    private Object msg;
    private String tag;

    public MsgEvent(Object msg, String tag) {
        this.msg = msg;
        this.tag = tag;
    }

    public Object getMsg() {
        return msg;
    }

    public String getTag() {
        return tag;
    }
}
