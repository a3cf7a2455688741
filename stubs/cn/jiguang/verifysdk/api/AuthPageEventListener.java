// Stand-in for JVerification's AuthPageEventListener (cn.jiguang.verifysdk.api), which no
// registry serves.
package cn.jiguang.verifysdk.api;

public interface AuthPageEventListener {
    void onEvent(int cmd, String msg);
}
