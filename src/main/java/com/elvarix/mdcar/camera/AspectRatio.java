package com.elvarix.mdcar.camera;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SparseArrayCompat;

/**
 * Ratios are stored reduced and shared, so 1920:1080 and 16:9 give the same instance.
 */
public class AspectRatio implements Comparable<AspectRatio>, Parcelable {

    /**
     * Two-level cache of reduced ratios, keyed by width and then height.
     */
    private static final SparseArrayCompat<SparseArrayCompat<AspectRatio>> cache =
        new SparseArrayCompat<>(16);

    private final int widthRatio;
    private final int heightRatio;

    /**
     * Creates a new instance of {@link AspectRatio}.
     *
     * @param widthRatio the width ratio
     * @param heightRatio the height ratio
     */
    private AspectRatio(int widthRatio, int heightRatio) {
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
    }

    /**
     * Gets an instance of {@link AspectRatio} specified by {@code widthRatio}:{@code heightRatio}.
     *
     * @param widthRatio the width ratio
     * @param heightRatio the height ratio
     * @return the specified instance
     */
    public static AspectRatio of(int widthRatio, int heightRatio) {
        // of(1920, 1080) reduces by gcd 120 to 16:9. If both arguments are 0, gcd is 0 and the
        // division throws ArithmeticException.
        int gcd = gcd(widthRatio, heightRatio);

        widthRatio /= gcd;
        heightRatio /= gcd;
        SparseArrayCompat<AspectRatio> arrayHeight = cache.get(widthRatio);
        if (arrayHeight == null) {
            AspectRatio newRatio = new AspectRatio(widthRatio, heightRatio);
            arrayHeight = new SparseArrayCompat<>();
            arrayHeight.put(heightRatio, newRatio);
            cache.put(widthRatio, arrayHeight);
            return newRatio;
        }
        AspectRatio ratio = arrayHeight.get(heightRatio);
        if (ratio == null) {
            ratio = new AspectRatio(widthRatio, heightRatio);
            arrayHeight.put(heightRatio, ratio);
        }
        return ratio;
    }

    /**
     * Euclid's algorithm: 1920 % 1080 = 840, 1080 % 840 = 240, 840 % 240 = 120, 240 % 120 = 0,
     * giving 120.
     */
    private static int gcd(int a, int b) {
        while (b != 0) {
            int c = b;
            b = a % b;

            a = c;
        }
        return a;
    }

    /**
     * Returns {@code true} if the specified {@link Size} has the exactly same aspect ratio.
     *
     * @param size The size to check
     * @return {@code true} if the {@code size} has the exactly same ratio; {@code false} otherwise
     */
    public boolean matches(Size size) {
        // The size is reduced the same way, so 1280x720 matches 16:9. A 0x0 size divides by zero.
        int gcd = gcd(size.getWidth(), size.getHeight());
        int widthRatio = size.getWidth() / gcd;
        int heightRatio = size.getHeight() / gcd;
        return this.widthRatio == widthRatio && this.heightRatio == heightRatio;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (this == o) {
            return true;
        } else if (o instanceof AspectRatio) {
            AspectRatio ratio = (AspectRatio) o;
            return widthRatio == ratio.widthRatio && heightRatio == ratio.heightRatio;
        }
        return false;
    }

    @Override
    public String toString() {
        return widthRatio + ":" + heightRatio;
    }

    /**
     * A ratio such as 1:0 gives Infinity.
     */
    public float getRatio() {
        return (float)widthRatio / (float)heightRatio;
    }

    @Override
    public int compareTo(AspectRatio another) {
        if (equals(another)) {
            return 0;
        } else if (getRatio() - another.getRatio() > 0) {
            return 1;
        }
        return -1;
    }

    //----------------------------Parcelable---------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(widthRatio);
        dest.writeInt(heightRatio);
    }

    public static final Parcelable.Creator<AspectRatio> CREATOR
        = new Parcelable.Creator<AspectRatio>() {

        @Override
        public AspectRatio createFromParcel(Parcel in) {
            int widthRatio = in.readInt();
            int heightRatio = in.readInt();
            // Going through of() returns the cached, reduced instance rather than a fresh copy.
            return AspectRatio.of(widthRatio, heightRatio);
        }

        @Override
        public AspectRatio[] newArray(int size) {
            return new AspectRatio[size];
        }

    };

    @Override
    public int hashCode() {
        // assuming most sizes are <2^16, doing a rotate will give us perfect hashing
        return heightRatio ^ ((widthRatio << (Integer.SIZE / 2)) | (widthRatio >>> (Integer.SIZE / 2)));
    }

}
