// Stand-in for Xiaomi push's MiPushCommandMessage (com.xiaomi.mipush.sdk), which no registry
// serves. The result of a push command: the command, its arguments and its result code.
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandMessage {

    private String command;
    private List<String> commandArguments;
    private long resultCode;

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }
}
