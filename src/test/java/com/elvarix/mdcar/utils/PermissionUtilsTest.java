package com.elvarix.mdcar.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.yanzhenjie.permission.PermissionActivity;
import com.yanzhenjie.permission.PermissionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    private final List<String> results = new ArrayList<>();

    private final PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            results.add("granted " + requestCode + " " + grantPermissions.size());
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            results.add("denied " + requestCode + " " + deniedPermissions.size());
        }
    };

    @Test
    public void requestReachesItsListenerWhenDeniedAndWhenGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionUtils permissionUtils = new PermissionUtils(activity);
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        assertFalse(permissionUtils.checkPermission(location));

        permissionUtils.requestPermission(listener);
        for (Intent ask; results.isEmpty() && (ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotNull(activity.getPackageManager().resolveActivity(ask, 0));
            PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            if (request != null) {
                int[] denied = new int[request.requestedPermissions.length];
                Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
                screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
            }
        }
        assertEquals(List.of("denied 100 6"), results);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(permissionUtils.checkPermission(location));
        permissionUtils.requestPermission(listener);
        assertEquals(List.of("denied 100 6", "granted 100 6"), results);
    }
}
