/*
 * Tests login routing and delivery of a login reply. A logged-out tap on a car in the main list
 * must open the phone code login. A login reply passed through EventBus must be taken by the
 * visible MainActivity, which stores the token and phone and then fetches the profile. The second
 * test first logs in with CodeLogin only to obtain a real token, then clears the login state so
 * the reply is what logs the app back in.
 */
package com.elvarix.mdcar;

import static com.elvarix.mdcar.BackendServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.activity.MainActivity;
import com.elvarix.mdcar.activity.PhoneActivity;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OneTapLoginTest {

    private static final String LOGIN = "https://api.carservice.example/muc/customer/android/v1/login/";

    @Rule
    public BackendServer backend = new BackendServer();

    @Test
    public void loggedOutTapOnACarOpensCodeLogin() {
        // The policy is marked as already shown, as agreeing does in PrivacyConsentTest. The main
        // list can then take the tap.
        SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "has_show", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView list = main.findViewById(R.id.rec_view);
        await(() -> list.getChildCount() > 0);

        list.getChildAt(0).findViewById(R.id.ll_car).performClick();
        assertEquals(PhoneActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginReplyReachesTheVisibleTab() {
        // A real code login supplies a valid token. The two writes below then log the app out
        // while the token value is kept for the replayed reply.
        CodeLogin.logIn(backend, "13800000001");
        String token = SharedPrefsUtil.getValue(RuntimeEnvironment.getApplication(), "login_token", "");
        SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "isLogin", false);
        SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "login_token", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();

        // A direct login request with the operator token gets a failure toast and must leave
        // isLogin false.
        HttpRequest.post(main, LOGIN, "loginToken", "operator-token", "registration_id", "", "device_type", 1, "imei", "");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(SharedPrefsUtil.getBooleanValue(main, "isLogin", false));

        // The assertions follow the post without waiting, so the reply must be handled during the
        // post itself.
        EventBus.getDefault().post(new ResultEvent("{\"errcode\":0,\"errmsg\":\"\",\"id\":1,\"mobile\":\"13800000001\",\"token\":\"" + token + "\"}", LOGIN));
        assertEquals(token, SharedPrefsUtil.getValue(main, "login_token", ""));
        assertEquals("13800000001", SharedPrefsUtil.getValue(main, "phone", ""));
        // A successful login then triggers a profile request, which the backend log shows
        // returning 0.
        await(() -> backend.output().stream().anyMatch(l -> l.contains("customer_profile/ -> 0")));
    }
}
