/*
 * Holds the customer login reply in read-only fields. There are no setters, so only
 * deserialization fills them.
 */
package com.elvarix.mdcar.data;

/**
 * Reply of the customer login. Unlike LoginData, id, mobile and token sit at the top level.
 * id is an int because it is stored under the int preference user_id.
 */
public class CLoginData {

    private int id;
    private String mobile;
    private String token;

    public int getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getToken() {
        return token;
    }
}
