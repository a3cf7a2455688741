/*
 * Runs a logged-in dealer through the certification form: name, company, a region picked on
 * SortCityActivity, and two photos. The form is then submitted, and the profile endpoint must
 * report status 1, the picked region, two different photo URLs and an ID card image that answers
 * HTTP 200. The audit screen's reapply button must lead back to the form.
 */
package com.elvarix.mdcar.dealer;

import static com.elvarix.mdcar.BackendServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.elvarix.mdcar.BackendServer;
import com.elvarix.mdcar.CodeLogin;
import com.elvarix.mdcar.Dealer;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.Screens;
import com.elvarix.mdcar.activity.CertificationActivity;
import com.elvarix.mdcar.activity.CertificationAuditActivity;
import com.elvarix.mdcar.sort.SortCityActivity;
import com.google.gson.JsonObject;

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

    @Test
    public void dealerPicksRegionUploadsBothPhotosAndApplies() throws Exception {
        String token = CodeLogin.logIn(backend, "13700000011");
        CertificationActivity form = Screens.open(CertificationActivity.class, null);
        ((EditText) form.findViewById(R.id.nameEdit)).setText("张三");
        ((EditText) form.findViewById(R.id.companyEdit)).setText("沪上车行");

        form.findViewById(R.id.areaEdit).performClick();
        // Clicking the area field opens SortCityActivity, and the tapped city is written back into
        // areaEdit on the form.
        SortCityActivity cities = Screens.next(form, SortCityActivity.class);
        await(() -> Screens.withText(cities.getWindow().getDecorView(), "北京") != null);
        Screens.tap(cities.getWindow().getDecorView(), "北京");
        assertEquals("北京", ((EditText) form.findViewById(R.id.areaEdit)).getText().toString());

        // The photo picks wait until the backend output shows a get_android_signature request.
        await(() -> backend.output().stream().anyMatch(l -> l.contains("get_android_signature")));
        Dealer.pickPhoto(form, R.id.cardPicView, "card");
        Dealer.pickPhoto(form, R.id.licensePicView, "license");
        // Submit is clicked only once it is enabled after both picks.
        await(() -> form.findViewById(R.id.submitButton).isEnabled());
        form.findViewById(R.id.submitButton).performClick();
        // The success dialog is recognised by its sureText view.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.sureText) != null);

        JsonObject cust = backend.post("cardealers_android/v1/profile/", token).getAsJsonObject("cust");
        assertEquals(1, cust.get("status").getAsInt());
        assertEquals("北京", cust.get("region").getAsString());
        // The two URLs must differ, so the two photos were not stored under one address.
        assertFalse(cust.get("id_card_url").equals(cust.get("business_license_url")));
        assertEquals(200, ((HttpURLConnection) new URL(cust.get("id_card_url").getAsString()).openConnection()).getResponseCode());

        CertificationAuditActivity audit = Screens.open(CertificationAuditActivity.class, null);
        audit.findViewById(R.id.reapplyButton).performClick();
        Screens.started(audit, CertificationActivity.class);
    }
}
