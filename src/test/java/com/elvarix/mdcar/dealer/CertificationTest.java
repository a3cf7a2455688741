package com.elvarix.mdcar.dealer;

import static com.elvarix.mdcar.BackendServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elvarix.mdcar.BackendServer;
import com.elvarix.mdcar.Dealer;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.CertificationActivity;
import com.elvarix.mdcar.activity.CertificationAuditActivity;
import com.elvarix.mdcar.sort.SortCityActivity;
import com.elvarix.mdcar.utils.ProgressUtils;
import com.luck.picture.lib.PictureSelectorActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

    @Rule
    public BackendServer backend = new BackendServer();

    @After
    public void close() {
        Dealer.closeAll();
    }

    @Test
    public void dealerPicksRegionUploadsBothPhotosAndApplies() throws Exception {
        String token = Dealer.login(backend, "13700000011");
        CertificationActivity form = Dealer.open(CertificationActivity.class, null);
        ((EditText) form.findViewById(R.id.nameEdit)).setText("张三");
        ((EditText) form.findViewById(R.id.companyEdit)).setText("沪上车行");

        form.findViewById(R.id.areaEdit).performClick();
        SortCityActivity cities = Dealer.open(SortCityActivity.class, Dealer.next(form, SortCityActivity.class));
        await(() -> Dealer.findText(cities.getWindow().getDecorView(), "北京") != null);
        Dealer.findText(cities.getWindow().getDecorView(), "北京").performClick();
        assertEquals("北京", ((EditText) form.findViewById(R.id.areaEdit)).getText().toString());

        await(() -> backend.output().stream().anyMatch(l -> l.contains("get_android_signature")));
        upload(form, R.id.cardPicView, "card");
        upload(form, R.id.licensePicView, "license");
        await(() -> form.findViewById(R.id.submitButton).isEnabled());
        form.findViewById(R.id.submitButton).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.sureText) != null);

        JSONObject cust = Dealer.call(backend, token, "cardealers_android/v1/profile/").getJSONObject("cust");
        assertEquals(1, cust.getInt("status"));
        assertEquals("北京", cust.getString("region"));
        assertFalse(cust.getString("id_card_url").equals(cust.getString("business_license_url")));
        assertEquals(200, ((HttpURLConnection) new URL(cust.getString("id_card_url")).openConnection()).getResponseCode());

        CertificationAuditActivity audit = Dealer.open(CertificationAuditActivity.class, null);
        audit.findViewById(R.id.reapplyButton).performClick();
        Dealer.next(audit, CertificationActivity.class);
    }

    private static void upload(CertificationActivity form, int view, String name) throws Exception {
        Thread.sleep(800); // the picker ignores an open within 800 ms of the last
        form.findViewById(view).performClick();
        Intent picker = Dealer.next(form, PictureSelectorActivity.class);
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, Dealer.pickedPhoto(name));
        await(() -> ProgressUtils.progressDialog == null);
    }
}
