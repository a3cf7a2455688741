// Stand-in for ethanhua Skeleton's SkeletonScreen (com.ethanhua.skeleton), which no registry
// serves: a placeholder shown while a screen's data loads.
package com.ethanhua.skeleton;

public interface SkeletonScreen {
    void show();

    void hide();
}
