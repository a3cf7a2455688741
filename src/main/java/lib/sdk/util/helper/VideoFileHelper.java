package lib.sdk.util.helper;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps a finished recording in the app's cache until the page has taken it.
 */
public class VideoFileHelper {

    /**
     * Copies the recording to cache/video and returns the copy's path.
     */
    public static String saveVideo(Context context, File videoFile) {
        File dir = new File(context.getCacheDir(), "video");
        dir.mkdirs();
        File target = new File(dir, videoFile.getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(videoFile);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(in);
            close(out);
        }
        return target.getAbsolutePath();
    }

    /**
     * Deletes the original recording.
     */
    public static void cleanUpVideo(String path) {
        new File(path).delete();
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
