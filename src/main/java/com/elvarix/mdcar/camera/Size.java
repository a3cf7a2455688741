/*
 * An immutable width and height pair whose natural order is by pixel area.
 */
package com.elvarix.mdcar.camera;

import androidx.annotation.NonNull;

/**
 * A camera preview/picture size in pixels. Sizes sort by area, which orders the sizes of one
 * {@link AspectRatio} from small to large in {@link SizeMap}.
 */
public class Size implements Comparable<Size> {

    private final int mWidth;
    private final int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public int compareTo(@NonNull Size another) {
        // Returns the difference in area. For 1280x960 against 640x480 that is 1228800 - 307200 =
        // 921600, which is positive, so the larger size sorts after.
        return mWidth * mHeight - another.mWidth * another.mHeight;
    }
}
