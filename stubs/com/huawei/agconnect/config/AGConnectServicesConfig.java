// Stand-in for Huawei AGConnect's config reader (com.huawei.agconnect.config.AGConnectServicesConfig),
// which no registry serves. It reads values from the config file that ships with the app as the asset
// agconnect-services.json; a path such as "client/app_id" names nested JSON keys.
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AGConnectServicesConfig {

    private static final String FILE = "agconnect-services.json";

    private final JSONObject config;

    private AGConnectServicesConfig(JSONObject config) {
        this.config = config;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        try (InputStream in = context.getAssets().open(FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new AGConnectServicesConfig(new JSONObject(out.toString("UTF-8")));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + FILE, e);
        }
    }

    /** The value at the path, or null when the file has none there. */
    public String getString(String path) {
        String[] keys = path.split("/");
        JSONObject node = config;
        for (int i = 0; i < keys.length - 1 && node != null; i++) {
            node = node.optJSONObject(keys[i]);
        }
        return node == null ? null : node.optString(keys[keys.length - 1], null);
    }
}
