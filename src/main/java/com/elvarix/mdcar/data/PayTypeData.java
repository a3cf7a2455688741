/*
 * A mutable pair of icon key or URL and display name, built in code through its setters rather
 * than read from a response.
 */
package com.elvarix.mdcar.data;

/**
 * A payment choice built locally: typeIcon is a key (yue, vx, zhi, bank) or an icon URL.
 */
public class PayTypeData {

    private String typeIcon;
    private String typeName;

    public String getTypeIcon() {
        return typeIcon;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeIcon(String typeIcon) {
        this.typeIcon = typeIcon;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
