/*
 * Feeds a RecyclerView with a brand list that can be topped by one extra row holding a five-column
 * grid of hot brands. setNewData stores both lists, and getItemCount and getItemViewType add that
 * top row only while the hot list is non-empty. While binding, the SectionIndexer methods match
 * each brand's first letter to the first brand with that letter, which decides whether the row
 * shows a letter header. Clicks from brand rows and from the hot grid both go to the one
 * BrandClickListener.
 */
package com.elvarix.mdcar.sort;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.adapter.HotAdapter;
import com.elvarix.mdcar.callback.BrandClickListener;
import com.elvarix.mdcar.data.CarBrandData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class BrandAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {

    private Activity activity;
    /**
     * Made once in the constructor and only cleared or appended to after that, so the adapter
     * keeps the same list instance.
     */
    private List<CarBrandData.ResBean.ResultBean> brands;
    /**
     * Null until the first setNewData call; null or empty means there is no hot row.
     */
    private List<CarBrandData.HotsBean> hotBrands;
    private BrandClickListener brandClickListener;

    public BrandAdapter(Activity activity) {
        this.activity = activity;
        brands = new ArrayList<>();

    }

    /**
     * With loadMoreFinished false the held brands are cleared first, so the new ones replace them;
     * with true they are appended, e.g. 10 held plus 5 given gives 15. The hot list is replaced on
     * every call.
     */
    public void setNewData(List<CarBrandData.ResBean.ResultBean> brands, List<CarBrandData.HotsBean> hotBrands, boolean loadMoreFinished) {
        this.hotBrands = hotBrands;
        if (!loadMoreFinished) {
            this.brands.clear();
        }
        this.brands.addAll(brands);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // The extra row is position 0, e.g. 20 brands plus a non-empty hot list gives 21 rows.
        if (hotBrands != null && hotBrands.size() > 0) {
            return brands.size() + 1;
        } else {
            return brands.size();
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Type 1 is the hot grid and type 0 a brand row; onCreateViewHolder picks the layout from
        // these same values.
        if (hotBrands != null && hotBrands.size() > 0 && position == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan that returns an index into brands, not an adapter position, or -1 when no
        // brand matches. For first letters "A","B","B" and section 'B' it returns 1.
        for (int i = 0; i < brands.size(); i++) {
            char firstChar = brands.get(i).getFirst_letter().toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }


    @Override
    public int getSectionForPosition(int position) {
        // The position is an index into brands, and the section is the char code of that brand's
        // first letter.
        return brands.get(position).getFirst_letter().charAt(0);
    }

    @Override
    public Object[] getSections() {
        // No section array is kept, so callers look up sections through the char-code methods
        // above.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof BrandViewHolder) {
            // With the hot row present, row i shows brand i - 1.
            if (getItemCount() > brands.size()) {
                // The count exceeds brands.size() only when the hot row exists.
                i = i - 1;
            }
            CarBrandData.ResBean.ResultBean brand = brands.get(i);
            // For letters "A","A","B", index 1 maps back to index 0, so its header is hidden.
            int position = getPositionForSection(getSectionForPosition(i));

            // The header shows on the first brand of each letter.
            if (i == position) {
                ((BrandViewHolder) holder).letterView.setVisibility(View.VISIBLE);
                ((BrandViewHolder) holder).letterView.setText(brand.getFirst_letter());
            } else {
                ((BrandViewHolder) holder).letterView.setVisibility(View.GONE);
            }

            ((BrandViewHolder) holder).nameView.setText(brand.getBrand_name());

            Glide.with(activity).load(brand.getBrand_logo())
                    .into(((BrandViewHolder) holder).logoView);
            // i is reassigned above, so the lambda needs this effectively final copy; the listener
            // gets the brand index, not the adapter position.
            int clickPosition = i;
            ((BrandViewHolder) holder).container.setOnClickListener(v -> {
                // setBrandClickListener must have been called before a row is tapped.
                brandClickListener.onBrandClick(clickPosition, "normal");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        } else if (holder instanceof HotViewHolder) {
            // Each bind builds a fresh grid manager and HotAdapter over the current hot list.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(activity,
                    5);
            ((HotViewHolder) holder).hotList.setLayoutManager(gridLayoutManager);
            HotAdapter hotAdapter = new HotAdapter(activity, hotBrands);
            ((HotViewHolder) holder).hotList.setAdapter(hotAdapter);

            // Hot-grid clicks pass through with the index and source string that HotAdapter
            // supplies.
            hotAdapter.setBrandClickListener((i1, from) -> brandClickListener.onBrandClick(i1, from));
        }
    }


    @Override
    @androidx.annotation.NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_brand_view, viewGroup, false);
            return new BrandViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_hot_view, viewGroup, false);
            return new HotViewHolder(view);
        } else {
            return null;
        }

    }

    public void setBrandClickListener(BrandClickListener brandClickListener) {
        this.brandClickListener = brandClickListener;
    }

    /**
     * Holds one brand row; letterView is the letter header that is shown or hidden per row.
     */
    class BrandViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, letterView;
        ImageView logoView;
        LinearLayout container;

        BrandViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.title);
            letterView = itemView.findViewById(R.id.alpha);
            logoView = itemView.findViewById(R.id.logo);
            container = itemView.findViewById(R.id.brand_info_layout);
        }
    }

    class HotViewHolder extends RecyclerView.ViewHolder {
        RecyclerView hotList;

        public HotViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            hotList = itemView.findViewById(R.id.hot_list);
        }
    }
}
