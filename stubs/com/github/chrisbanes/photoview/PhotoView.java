// Stand-in for PhotoView (com.github.chrisbanes.photoview), which no registry serves.
// The app only shows images in it and calls no zoom API, so it is a plain ImageView that
// layouts can inflate.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    /**
     * Unlike PhotoView, no constructor here takes just a Context.
     */
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
