// Stand-in for Xiaomi push's MiPushMessage (com.xiaomi.mipush.sdk), which no registry serves.
// A pushed message: its content and the topic, alias or user account it was sent to.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {

    private String content;
    private String topic;
    private String alias;
    private String userAccount;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Topic and userAccount have no setter here and stay null, unlike MiPush.
     */
    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getUserAccount() {
        return userAccount;
    }
}
