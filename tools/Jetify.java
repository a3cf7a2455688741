// Rewrites support-library AARs to AndroidX, as the Android build's jetifier does.
// Usage: java -cp <jetifier jars> tools/Jetify.java <input dir> <output dir>
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Pairs every .aar directly inside the input directory with a file of the same name in the output
 * directory. It then has the jetifier rewrite all pairs in one transform call, using its default
 * mapping config.
 */
public class Jetify {
    public static void main(String[] args) {
        File in = new File(args[0]), out = new File(args[1]);
        out.mkdirs();
        Set<FileMapping> mappings = new HashSet<>();
        // Names are matched case-sensitively and subdirectories are not searched, so only
        // top-level files ending in lower-case .aar are rewritten.
        for (File aar : in.listFiles((dir, name) -> name.endsWith(".aar"))) {
            mappings.add(new FileMapping(aar, new File(out, aar.getName())));
        }
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, false, false, false, null);
        processor.transform(mappings, false);
    }
}
