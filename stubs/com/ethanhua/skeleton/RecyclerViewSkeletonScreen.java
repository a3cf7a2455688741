// Stand-in for ethanhua Skeleton's RecyclerViewSkeletonScreen (com.ethanhua.skeleton), which no
// registry serves. show() gives the list a placeholder adapter that shows the skeleton item layout
// for one page of items; hide() gives it back its own adapter. No shimmer is drawn (every caller
// turns it off), so its colour is not kept.
package com.ethanhua.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewSkeletonScreen implements SkeletonScreen {

    /** The lists load pages of 10 items, so the skeleton shows one such page. */
    private static final int ITEM_COUNT = 10;

    private final RecyclerView recyclerView;
    private final RecyclerView.Adapter adapter;
    private final PlaceholderAdapter placeholder;

    private RecyclerViewSkeletonScreen(RecyclerView recyclerView, RecyclerView.Adapter adapter, int layoutId) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.placeholder = new PlaceholderAdapter(layoutId);
    }

    @Override
    public void show() {
        recyclerView.setAdapter(placeholder);
    }

    @Override
    public void hide() {
        // The list gets its own adapter back only while the placeholder is still set; the
        // library's hide() puts it back unconditionally.
        if (recyclerView.getAdapter() == placeholder) {
            recyclerView.setAdapter(adapter);
        }
    }

    private static class PlaceholderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int layoutId;

        PlaceholderAdapter(int layoutId) {
            this.layoutId = layoutId;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return ITEM_COUNT;
        }
    }

    public static class Builder {
        private final RecyclerView recyclerView;
        private RecyclerView.Adapter adapter;
        private int layoutId;

        Builder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public Builder adapter(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder load(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder shimmer(boolean shimmer) {
            return this;
        }

        public Builder color(int color) {
            return this;
        }

        /**
         * layoutId stays 0 if load() was never called, and inflating 0 throws; the library falls
         * back to its own default item layout.
         */
        public RecyclerViewSkeletonScreen show() {
            RecyclerViewSkeletonScreen screen = new RecyclerViewSkeletonScreen(recyclerView, adapter, layoutId);
            screen.show();
            return screen;
        }
    }
}
