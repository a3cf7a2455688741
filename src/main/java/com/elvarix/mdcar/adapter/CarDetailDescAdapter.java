/*
 * Lists a car's condition entries, each with a tag logo, a title and an answer, followed by one
 * fixed footer row. getItemCount adds one to the entry count and getItemViewType marks the last
 * position as the footer. onCreateViewHolder and onBindViewHolder both switch on that type. Only
 * item rows receive data; the footer's content comes from its layout.
 */
package com.elvarix.mdcar.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.data.CarDetailData;

import java.util.List;

public class CarDetailDescAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Activity mActivity;
    private List<CarDetailData.DataBean.CarCondition> carConditions;
    static final int TYPE_ITEM = 0;
    static final int TYPE_FOOTER = 1;

    public CarDetailDescAdapter(Activity activity, List<CarDetailData.DataBean.CarCondition> datas) {

        this.mActivity = activity;
        this.carConditions = datas;
    }

    @Override
    public int getItemCount() {
        // The extra slot is for the footer, so an empty list still yields a single footer row.
        return carConditions.size() + 1;
    }

    /**
     * With three conditions the count is 4, so positions 0 to 2 are items and position 3 is the
     * footer.
     */
    @Override
    public int getItemViewType(int position) {
        //最后一个item设置为footerView
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Item rows always have a position below the list size, so the get calls stay in range.
        if (holder instanceof ViewHolder) {

            // The tag logo falls back to default_image while loading and when the load fails.
            RequestBuilder<Drawable> requestBuilder = Glide.with(mActivity).asDrawable();
            requestBuilder.load(carConditions.get(position).getTag_logo_url());
            requestBuilder.placeholder(R.drawable.default_image).error(R.drawable.default_image).into(((ViewHolder) holder).iv_pic);

            ((ViewHolder) holder).tv_title.setText(carConditions.get(position).getTitle());
            ((ViewHolder) holder).tv_content.setText(carConditions.get(position).getAnswer());

        } else if (holder instanceof FootViewHolder) {

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == TYPE_ITEM) {

            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detail_desc, parent, false);
            return new ViewHolder(inflate);

        } else if (viewType == TYPE_FOOTER) {

            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detail_foot, parent, false);
            return new FootViewHolder(inflate);

        }

        // getItemViewType returns only TYPE_ITEM or TYPE_FOOTER, so one of the branches above
        // handles the adapter's own types.
        return null;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_pic;
        private TextView tv_title;
        private TextView tv_content;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The image view is found under the iv_banner id in the item layout.
            iv_pic = itemView.findViewById(R.id.iv_banner);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }

    /**
     * The footer's text comes from its layout, and binding leaves this holder untouched.
     */
    class FootViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_text;

        public FootViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_text = itemView.findViewById(R.id.tv_text);
        }
    }

}
