// Stand-in for ethanhua Skeleton's ViewSkeletonScreen (com.ethanhua.skeleton), which no registry
// serves. show() puts the skeleton layout in the view's place in its parent; hide() puts the view
// back. No shimmer is drawn (every caller turns it off), so its duration, colour and angle are
// not kept.
package com.ethanhua.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewSkeletonScreen implements SkeletonScreen {

    private final View view;
    private final int layoutId;
    /** The skeleton while it stands in the view's place, else null. */
    private View skeleton;

    private ViewSkeletonScreen(View view, int layoutId) {
        this.view = view;
        this.layoutId = layoutId;
    }

    @Override
    public void show() {
        ViewGroup parent = (ViewGroup) view.getParent();
        int index = parent.indexOfChild(view);
        skeleton = LayoutInflater.from(view.getContext()).inflate(layoutId, parent, false);
        parent.removeViewAt(index);
        parent.addView(skeleton, index, view.getLayoutParams());
    }

    @Override
    public void hide() {
        if (skeleton == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) skeleton.getParent();
        int index = parent.indexOfChild(skeleton);
        parent.removeViewAt(index);
        parent.addView(view, index, view.getLayoutParams());
        skeleton = null;
    }

    public static class Builder {
        private final View view;
        private int layoutId;

        Builder(View view) {
            this.view = view;
        }

        public Builder load(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder duration(int duration) {
            return this;
        }

        public Builder shimmer(boolean shimmer) {
            return this;
        }

        public Builder color(int color) {
            return this;
        }

        public Builder angle(int angle) {
            return this;
        }

        public ViewSkeletonScreen show() {
            ViewSkeletonScreen screen = new ViewSkeletonScreen(view, layoutId);
            screen.show();
            return screen;
        }
    }
}
