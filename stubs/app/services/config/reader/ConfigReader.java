// Stand-in for the services config reader (app.services.config.reader.ConfigReader), which no
// registry serves. It reads values from the config file that ships with the app as the asset
// agconnect-services.json; a path such as "client/app_id" names nested JSON keys.
package app.services.config.reader;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ConfigReader {

    private static final String FILE = "agconnect-services.json";

    private final JSONObject config;

    private ConfigReader(JSONObject config) {
        this.config = config;
    }

    public static ConfigReader get(Context context) {
        try (InputStream in = context.getAssets().open(FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new ConfigReader(new JSONObject(out.toString("UTF-8")));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + FILE, e);
        }
    }

    /** The value at the path, or null when the file has none there. */
    public String get(String path) {
        String[] keys = path.split("/");
        JSONObject node = config;
        for (int i = 0; i < keys.length - 1 && node != null; i++) {
            node = node.optJSONObject(keys[i]);
        }
        return node == null ? null : node.optString(keys[keys.length - 1], null);
    }
}
