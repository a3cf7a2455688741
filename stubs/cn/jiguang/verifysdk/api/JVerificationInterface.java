// Stand-in for JVerification's JVerificationInterface (cn.jiguang.verifysdk.api), which no
// registry serves. One-tap login needs a carrier to vouch for the SIM's number; there is none
// here, so verification is never available, the SDK never finishes initialising, and a login
// attempt reports a failure to its listener.
package cn.jiguang.verifysdk.api;

import android.content.Context;

public class JVerificationInterface {

    /** Result code of a login attempt that got no login token. */
    private static final int FETCH_TOKEN_FAILED = 6001;

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static boolean isInitSuccess() {
        return false;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
    }

    /** No auth page is ever opened, so there is none to close. */
    public static void dismissLoginAuthActivity() {
    }

    public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener,
                                 AuthPageEventListener eventListener) {
        // The listener is called at once, before loginAuth returns, and eventListener never gets
        // an event, whereas JVerification reports only after its auth page and carrier exchange.
        listener.onResult(FETCH_TOKEN_FAILED, "no carrier to verify the number", "");
    }
}
