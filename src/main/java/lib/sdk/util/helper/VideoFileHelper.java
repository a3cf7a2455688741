/*
 * Copies a recording into a video folder under the app's cache directory and deletes files by
 * path.
 */
package lib.sdk.util.helper;

import android.content.Context;

import com.belretra.lib.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps a finished recording in the app's cache until the page has taken it.
 */
public class VideoFileHelper {

    /**
     * Copies the recording to cache/video and returns the copy's path.
     */
    public static String saveVideo(Context context, File videoFile) {
        File dir = new File(context.getCacheDir(), "video");
        // An existing folder is fine here, since the boolean that mkdirs returns is not checked.
        dir.mkdirs();
        // The copy keeps the source file's name, so an earlier copy with the same name is
        // overwritten.
        File target = new File(dir, videoFile.getName());
        try (FileOutputStream out = new FileOutputStream(target)) {
            // The whole recording is read into memory in one go before it is written.
            out.write(FileUtils.convertByteArray(videoFile));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return target.getAbsolutePath();
    }

    /**
     * Deletes the original recording.
     */
    public static void cleanUpVideo(String path) {
        new File(path).delete();
    }
}
