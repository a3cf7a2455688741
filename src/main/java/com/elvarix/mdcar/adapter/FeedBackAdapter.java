/*
 * Shows up to three feedback photo URLs, followed by an add tile while fewer than three are
 * present. Tapping a photo opens BigImageActivity with the whole list and the tapped index.
 * Tapping a photo's delete icon removes that URL from the list, and tapping the add tile opens
 * PictureSelector limited to the slots still free. The adapter keeps the caller's list by
 * reference, so removals made here are visible to the caller. Picked images come back through
 * mActivity's activity result, and the caller must add them to that same list.
 */
package com.elvarix.mdcar.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.BigImageActivity;
import com.elvarix.mdcar.utils.GlideEngine;
import com.elvarix.mdcar.view.RoundCornerImageView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.language.LanguageConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

public class FeedBackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for a photo row; TYPE_FOOTER marks the add tile that follows the photos.
     */
    static final int TYPE_ITEM = 0;
    static final int TYPE_FOOTER = 1;

    /**
     * The caller's list itself, not a copy; its size drives both the three-photo cap in
     * getItemCount and the picker's maxSelectNum.
     */
    private ArrayList<String> datas;
    private Activity mActivity;

    public FeedBackAdapter(Activity mActivity, ArrayList<String> datas) {
        this.mActivity = mActivity;
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the add tile while under the cap: 2 photos give 3 rows with the tile at
        // position 2, while 3 photos give 3 rows and no tile.
        if (datas.size() < 3) {
            return datas.size() + 1;
        } else {
            return datas.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (datas.size() < 3) {
            // Only in the under-cap case is the last position the footer, matching the extra row
            // counted in getItemCount.
            if (getItemCount() == position + 1) {
                return TYPE_FOOTER;//说明是带有Footer的
            } else {
                return TYPE_ITEM;
            }
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PhotoViewHolder) {
            Glide.with(mActivity).load(datas.get(position)).into(((PhotoViewHolder) holder).iv_advice);

            ((PhotoViewHolder) holder).iv_advice.setOnClickListener(v -> {
                Intent intent = new Intent(mActivity, BigImageActivity.class);
                Bundle bundle = new Bundle();
                // Passes the whole list plus the tapped index so the viewer knows which photo was
                // chosen; an ArrayList of Strings can go into the Bundle as a Serializable.
                bundle.putSerializable("list", datas);
                bundle.putInt("position", position);
                intent.putExtra("type", "remote");
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

            ((PhotoViewHolder) holder).iv_delete.setOnClickListener(v -> {
                // Removes by the position captured at bind time; notifyDataSetChanged then rebinds
                // every row, so each listener gets its new position and the add tile returns once
                // the count drops below three.
                datas.remove(position);
                notifyDataSetChanged();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });


        } else if (holder instanceof FootViewHolder) {
            ((FootViewHolder) holder).iv_memberAdd.setOnClickListener(v -> {
                // Opens the multi-select image picker with maxSelectNum set to the free slots, so
                // 1 photo already chosen allows 2 more; maxVideoSelectNum 0 keeps videos out, and
                // the result goes to mActivity under PictureConfig.CHOOSE_REQUEST.
                PictureSelector.create(mActivity)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine())
                        .theme(R.style.picture_mainStyle)
                        .isWeChatStyle(false)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .maxSelectNum(3 - datas.size())
                        .maxVideoSelectNum(0)
                        .isPreviewImage(true)
                        .isPreviewVideo(true)
                        .isWithVideoImage(false)
                        .isMaxSelectEnabledMask(true)
                        .imageSpanCount(4)
                        .isCamera(true)
                        .isGif(false)
                        .isUseCustomCamera(false)
                        .recordVideoSecond(30)
                        .selectionData(null)
                        .setLanguage(LanguageConfig.CHINESE)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //进行判断显示类型，来创建返回不同的View
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photoadvice, parent, false);
            return new PhotoViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_add, parent, false);
            return new FootViewHolder(view);
        }
        return null;
    }


    /**
     * Holds the photo image and its delete icon from item_photoadvice.
     */
    class PhotoViewHolder extends RecyclerView.ViewHolder {
        private RoundCornerImageView iv_advice;
        private ImageView iv_delete;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);

            iv_advice = itemView.findViewById(R.id.iv_advice);
            iv_delete = itemView.findViewById(R.id.iv_delete);
        }
    }

    class FootViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_memberAdd;

        public FootViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_memberAdd = itemView.findViewById(R.id.iv_memberadd);
        }
    }
}
