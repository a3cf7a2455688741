/*
 * Groups sizes under the aspect ratio they match, keeping each group sorted and free of
 * duplicates. add files a size under the first existing key that matches it, or opens a new key
 * built from the size's width and height. getSizes returns a group, falling back to the key whose
 * ratio value is nearest.
 */
package com.elvarix.mdcar.camera;

import androidx.collection.ArrayMap;

import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * An utility class enclosing all the {@link Size}s of each {@link AspectRatio}.
 */
public class SizeMap {

    private final ArrayMap<AspectRatio, SortedSet<Size>> ratios = new ArrayMap<>();
    public boolean add(Size size) {
        // Only the first matching key is tried; false means that group already held an equal size.
        for (AspectRatio ratio : ratios.keySet()) {
            if (ratio.matches(size)) {
                final SortedSet<Size> sizes = ratios.get(ratio);
                if (sizes.contains(size)) {
                    return false;
                } else {
                    sizes.add(size);
                    return true;
                }
            }
        }
        // None of the existing ratio matches the provided size; add a new key
        final SortedSet<Size> sizes = new TreeSet<>();
        sizes.add(size);
        ratios.put(AspectRatio.of(size.getWidth(), size.getHeight()), sizes);
        return true;
    }

    Set<AspectRatio> getRatios() {
        return ratios.keySet();
    }
    SortedSet<Size> getSizes(AspectRatio ratio) {
        if (ratios.get(ratio) != null) {
            return ratios.get(ratio);
        }

        // Starting min at 1 admits only keys within 1 of the requested value: asking 1.33 against
        // keys 1.78 and 1.5 gives differences 0.45 and 0.17, so 1.5 wins; with no key that close,
        // or an empty map, the result is null.
        float min = 1;
        AspectRatio nearAspectRatio = ratio;
        Iterator<AspectRatio> ratioIt = getRatios().iterator();
        while (ratioIt.hasNext()) {
            AspectRatio aspectRatio = ratioIt.next();
            if (Math.abs(ratio.getRatio() - aspectRatio.getRatio()) < min) {
                min = Math.abs(ratio.getRatio() - aspectRatio.getRatio());
                nearAspectRatio = aspectRatio;
            }
        }
        return ratios.get(nearAspectRatio);
    }

    void clear() {
        ratios.clear();
    }
}
