/*
 * Shows a list of retail cars in a RecyclerView with one clear-button header fixed at adapter
 * position 0, so each car row sits one slot after its index in carList. setNewData replaces or
 * appends the list and rebinds everything, while getItemViewType and onCreateViewHolder pick the
 * header or car layout by position. Each car row shows id, description, price, mileage, a collect
 * icon and a status overlay, and forwards taps to the item and collection listeners.
 * notifyColl(pos, collection) updates a row's collect flag and sends a payload, so the payload
 * overload of onBindViewHolder redraws only the icon; the header button posts a request whose
 * r_type depends on tag.
 */
package com.elvarix.mdcar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.callback.CollectionClickListener;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.CollectionRetailData;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.elvarix.mdcar.view.EllipsizxingTextView;
import com.elvarix.mdcar.view.RoundCornerImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class CollectionRetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0; // 普通Item View
    private static final int TYPE_HEAD = 1; // 头部Item View


    private CollectionRetailData collectionRetailData;
    /**
     * Backing list of car rows; list index i is shown at adapter position i + 1 because of the
     * header.
     */
    private List<CollectionRetailData.DataBean> carList;
    private ItemClickListener onRecItemClickListener = null;
    private CollectionClickListener collectionListener = null;
    private Activity mActivity;
    /**
     * Chooses the header request: "collection" sends r_type 1, "browse" sends r_type 2, and any
     * other value sends nothing.
     */
    private String tag;
    /**
     * Reassigned each time a header holder is created, so it refers to the most recently inflated
     * header.
     */
    public HeadViewHolder headViewHolder;

    public CollectionRetailAdapter(Activity activity, String tag) {
        this.mActivity = activity;
        this.tag=tag;
        carList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // With an empty list this is still 1, so the header row always shows.
        return carList.size() + 1; // 需要增加一个头部
    }

    /**
     * pos is the list index, not the adapter position; rebinding every row also refreshes the
     * positions captured by each row's click lambdas.
     */
    public void notifyColl(int pos) {
        carList.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {

            int pos = position -1; // 减去头部占用的位置
            CollectionRetailData.DataBean dataBean = carList.get(pos);

            ((ViewHolder) holder).tv_carNumber.setText(dataBean.getId() + "");
            ((ViewHolder) holder).tv_carDesc.setMaxLines(2);
            ((ViewHolder) holder).tv_carDesc.setText(dataBean.getBrand() + " " + dataBean.getSeries() + " " + dataBean.getModel() );
            ((ViewHolder) holder).tv_price.setText(ValidateUtil.getPrice(dataBean.getRetail_price())+"万");
            // The line reads "register time | mileage万公里", and " | emission" is appended only when
            // an emission value is present; the mileage text comes from ValidateUtil.getValue.
            StringBuilder cache=new StringBuilder();
            if(!ValidateUtil.isEmpty(dataBean.getExhaust_emission())){
                ((ViewHolder) holder).tv_carYear.setText(
                        cache.append(dataBean.getRegister_time())
                                .append(" | ")
                                .append(ValidateUtil.getValue(dataBean.getMiles()))
                                .append("万公里")
                                .append(" | ")
                                .append(dataBean.getExhaust_emission())
                );
            }else {
                ((ViewHolder) holder).tv_carYear.setText(
                        cache.append(dataBean.getRegister_time())
                                .append(" | ")
                                .append(ValidateUtil.getValue(dataBean.getMiles()))
                                .append("万公里")
                );
            }

            // The icon reflects the stored flag at bind time; notifyColl(pos, collection) is what
            // changes that flag.
            if (carList.get(pos).isIs_collect()) {
                ((ViewHolder) holder).iv_collection.setImageResource(R.drawable.retail_collect_on);
            } else {
                ((ViewHolder) holder).iv_collection.setImageResource(R.drawable.retail_collect_off);
            }

            // Only the first image in car_img is loaded; the placeholder drawable is shown while
            // loading and on failure.
            Glide.with(mActivity).asDrawable().load(dataBean.getCar_img().get(0).getUrl()).placeholder(R.drawable.car_image_placeholder).error(R.drawable.car_image_placeholder)
                    .into(((ViewHolder) holder).iv_carPic);
            // 状态
            if (dataBean.getValid_status()==1) {
                ((ViewHolder) holder).ll_collection.setAlpha(1);
                ((ViewHolder) holder).tv_state.setVisibility(View.GONE);
            } else  if (dataBean.getValid_status()==2) {
                ((ViewHolder) holder).ll_collection.setAlpha(0.3f);
                ((ViewHolder) holder).tv_state.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).tv_state.setText("下架");
            } else  if (dataBean.getValid_status()==3) {
                ((ViewHolder) holder).ll_collection.setAlpha(0.3f);
                ((ViewHolder) holder).tv_state.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).tv_state.setText("已售");
            }

            ((ViewHolder) holder).rl_car.setOnClickListener(
                    v -> {
                        // Opening the car is allowed only for status 1; status 2 (下架) and 3 (已售)
                        // rows ignore the tap, though it is still tracked. pos is the list index,
                        // not the adapter position.
                        if (onRecItemClickListener != null&&dataBean.getValid_status() == 1) {
                            onRecItemClickListener.onItemClick(pos);
                        }
                        // Reports the click to the Sensors Data analytics SDK whether or not the
                        // item listener fired.
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
            );

            ((ViewHolder) holder).iv_collection.setOnClickListener(
                    v -> {
                        // The icon is flipped at once from the current flag, but the flag itself
                        // is not changed here; the listener receives the old value, for example
                        // true for an item being un-collected, and the flag stays as is until
                        // notifyColl(pos, collection) sets it.
                        if (carList.get(pos).isIs_collect()) {
                            ((ViewHolder) holder).iv_collection.setImageResource(R.drawable.retail_collect_off);
                        } else {
                            ((ViewHolder) holder).iv_collection.setImageResource(R.drawable.retail_collect_on);
                        }

                        // setCollectionListener must have been called before any collect icon is
                        // tapped, since the listener is invoked directly.
                        collectionListener.onCollectionClick(pos, carList.get(pos).getId(), carList.get(pos).isIs_collect());
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
            );

        } else if (holder instanceof HeadViewHolder) {
            ((HeadViewHolder) holder).tv_clear.setOnClickListener(v->{
                // Both tags post to the same endpoint and differ only in r_type; the saved login
                // token is read from shared preferences, with an empty string when none is stored.
                if(tag.equals("collection")){
                    HttpRequest.postForJson(mActivity, "https://api.carshop.example/muc/customer/retail/android/v1/remove_invalid/"
                            , "token", SharedPrefsUtil.getValue(mActivity,  "login_token", ""), "r_type", 1);
                }else if(tag.equals("browse")) {
                    HttpRequest.postForJson(mActivity, "https://api.carshop.example/muc/customer/retail/android/v1/remove_invalid/"
                            , "token", SharedPrefsUtil.getValue(mActivity,  "login_token", ""), "r_type", 2);
                }
               SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
    }


    /**
     * Caches the car row's views once per inflated layout, so binding does no lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_car;
        private TextView tv_carNumber;
        private RoundCornerImageView iv_carPic;
        private EllipsizxingTextView tv_carDesc;
        private TextView tv_carYear;
        private TextView tv_price;
        private TextView tv_state;
        private ImageView iv_collection;
        private LinearLayout ll_collection;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rl_car = itemView.findViewById(R.id.rl_car);
            tv_carNumber = itemView.findViewById(R.id.tv_carNumber);
            iv_carPic = itemView.findViewById(R.id.iv_carPic);
            tv_carDesc = itemView.findViewById(R.id.tv_carDesc);
            tv_carYear = itemView.findViewById(R.id.tv_carYear);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_state = itemView.findViewById(R.id.tv_state);
            iv_collection = itemView.findViewById(R.id.iv_collection);
            ll_collection = itemView.findViewById(R.id.ll_collection);
        }
    }

    /**
     * Public, as is the headViewHolder field, so the clear button can be reached from outside the
     * adapter.
     */
    public class HeadViewHolder extends RecyclerView.ViewHolder{
      public TextView tv_clear;

        public HeadViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_clear=itemView.findViewById(R.id.tv_clear);
        }
    }

    public void setCollectionListener(CollectionClickListener mListener) {
        this.collectionListener = mListener;
    }

    /**
     * With isLoadMore false the list is replaced; otherwise the new page is appended.
     * data.getData() must not be null.
     */
    public void setNewData(CollectionRetailData data, boolean isLoadMore) {
        this.collectionRetailData = data;
        if (!isLoadMore) {
            carList.clear();
        }
        carList.addAll(data.getData());
        notifyDataSetChanged();
    }

    public void setOnRecItemClickListener(ItemClickListener myListener) {
        this.onRecItemClickListener = myListener;
    }

    /**
     * pos is the list index; adding 1 turns it into the adapter position behind the header, so
     * list index 0 is row 1. The "update_collection" payload routes the rebind to the payload
     * overload, which redraws only the icon.
     */
    public void notifyColl(int pos, boolean collection) {

        if (collection) {
            carList.get(pos).setIs_collect(true);
            notifyItemChanged(pos + 1, "update_collection");
        } else {
            carList.get(pos).setIs_collect(false);
            notifyItemChanged(pos + 1, "update_collection");
        }


    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (holder instanceof ViewHolder) {
            // An empty payload list means a full rebind was requested, so the ordinary overload
            // does the work.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                // Only the first payload is read; notifyColl(pos, collection) sends
                // "update_collection" in both branches, and any other string leaves the row
                // unchanged.
                String payload = (String) payloads.get(0);
                int pos = position - 1; // 减去头部占用的位置
                CollectionRetailData.DataBean dataBean = carList.get(pos);
                if (payload.equals("update_collection")) { // 局部刷新
                    if (dataBean.isIs_collect()) {
                        ((ViewHolder) holder).iv_collection.setImageResource(R.drawable.retail_collect_on);
                    } else {
                        ((ViewHolder) holder).iv_collection.setImageResource(R.drawable.retail_collect_off);
                    }
                }
            }
        } else if (holder instanceof HeadViewHolder) {
            // The header has no partial update, so it is always fully bound.
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 第一个位置为头部
        if (position == 0) {
            return TYPE_HEAD;
        }
        return TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // holder stays null only for a viewType other than TYPE_ITEM or TYPE_HEAD, and
        // getItemViewType returns neither.
        RecyclerView.ViewHolder holder = null;
        View view;
        if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_car_item, viewGroup, false);
            holder = new ViewHolder(view);
        } else if (viewType == TYPE_HEAD) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.clear_head, viewGroup, false);
             // Also stored in the public field, so the header can be reached later.
             headViewHolder=new HeadViewHolder(view);
            holder = headViewHolder;
        }
        return holder;

    }
}
