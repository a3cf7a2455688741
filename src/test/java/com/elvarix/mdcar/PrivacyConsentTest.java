/*
 * Tests the privacy agreement shown on first start. MainActivity shows a DialogFragment tagged
 * agreement. Agreeing removes it, sets has_show and hasAgree, asks for READ_PHONE_STATE, and keeps
 * it away on later starts. Disagreeing must finish the activity and exit the process with status 0
 * without setting has_show. The exit is caught by a temporary SecurityManager that turns
 * System.exit into an exception.
 */
package com.elvarix.mdcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.elvarix.mdcar.activity.MainActivity;
import com.elvarix.mdcar.utils.SharedPrefsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {

    @Rule
    public BackendServer backend = new BackendServer();

    @Test
    public void policyShowsOnFirstStartUntilAgreed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        DialogFragment policy = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("agreement");
        assertTrue(policy.getDialog().isShowing());

        policy.getView().findViewById(R.id.agree).performClick();
        // Running the main looper lets the dismissal finish, so the fragment is gone before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("agreement"));
        assertTrue(SharedPrefsUtil.getBooleanValue(main, "has_show", false));
        assertTrue(SharedPrefsUtil.getBooleanValue(main, "hasAgree", false));
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // A second MainActivity in the same test sees the stored flags, so the dialog must not
        // come back.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("agreement"));
    }

    @Test
    public void disagreeClosesTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        DialogFragment policy = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("agreement");
        SecurityManager previous = System.getSecurityManager();
        // checkPermission is overridden empty, so every other check passes. Only checkExit throws,
        // and it carries the exit status in its message.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            policy.getView().findViewById(R.id.disagree).performClick();
            // Reached only if the click returned without calling System.exit.
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is restored even when the assertion fails, so later tests can
            // exit normally.
            System.setSecurityManager(previous);
        }
        assertTrue(main.isFinishing());
        assertFalse(SharedPrefsUtil.getBooleanValue(main, "has_show", false));
    }
}
