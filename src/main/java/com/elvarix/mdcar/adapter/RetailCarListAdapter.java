/*
 * Shows retail cars in a RecyclerView, each row with an image banner, title, price, a year and
 * mileage line and a collect icon, plus an optional footer row. setNewData fills or extends
 * carList and records the latest response and login state. getItemCount and getItemViewType use
 * those to decide whether a footer follows the cars. Row and banner clicks go to the
 * ItemClickListener and collect-icon clicks go to the CollectionClickListener. notifyCollect later
 * writes the confirmed collect state back and redraws only the icon through the
 * "update_collection" payload.
 */
package com.elvarix.mdcar.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.BaseActivity;
import com.elvarix.mdcar.callback.CollectionClickListener;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.RetailCarData;
import com.elvarix.mdcar.event.MsgEvent;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.view.EllipsizxingTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.youth.banner.Banner;
import com.youth.banner.indicator.RectangleIndicator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 零售车辆列表适配器
 */

public class RetailCarListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Activity that each banner registers as its lifecycle owner and that supplies the context for
     * every banner adapter and indicator.
     */
    private BaseActivity mActivity;
    /**
     * Rows shown, in display order; the positions passed to the listeners and to notifyCollect are
     * indices into this list.
     */
    private List<RetailCarData.DataBean> carList;

    private ItemClickListener onRecItemClickListener = null;
    private CollectionClickListener collectionListener = null;
    /**
     * isLoad only ever becomes true inside setNewData, which also sets retailCarData. So
     * retailCarData is non-null on every path that reads it after checking isLoad.
     */
    private boolean isLoad, isLogin;

    /**
     * Holds the item holder most recently created by onCreateViewHolder; footer holders are never
     * stored here.
     */
    public ViewHolder viewHolder;
    private int mPointWidth;
    /**
     * Last response passed to setNewData; for logged-in users its page size, not the size of
     * carList, decides whether a footer is shown.
     */
    private RetailCarData retailCarData;
    private static final int TYPE_ITEM = 0; //普通Item的类型
    private static final int TYPE_FOOTER = 1; //脚布局的类型


    /**
     * Starts with an empty list and isLoad false, so getItemCount returns 0 and no footer exists
     * until setNewData runs.
     */
    public RetailCarListAdapter(BaseActivity activity) {
        mActivity = activity;
        carList = new ArrayList<>();
    }


    /**
     * 设置轮播
     */

    private void setBanner(RetailCarData.DataBean dataBean, com.youth.banner.Banner banner,
                           LinearLayout ll_point, View view_point, int pos) {
        // Each bind gives the banner a new adapter built from this car's image list, its id and
        // the row position, plus a fresh rectangle indicator.
        banner.addBannerLifecycleObserver(mActivity)//添加生命周期观察者
                .setAdapter(new BannersAdapter3(mActivity, dataBean.getCar_img(),
                        dataBean.getId(), pos))
                .setIndicator(new RectangleIndicator(mActivity));
    }


    @Override
    public int getItemCount() {
        // Adds one footer slot in two cases: logged in and the latest page held fewer than 10
        // cars, or logged out with at least one car. For example, logged in with 25 cars loaded
        // and a last page of 5 gives 26, while a last page of 10 gives 25 and no footer.
        if (isLoad) {
            if (isLogin) {
                if (retailCarData.getData().size() < 10) {
                    return carList.size() + 1;
                } else {
                    return carList.size();
                }

            } else {
                if (carList.size() > 0) {
                    return carList.size() + 1;
                } else {
                    return carList.size();
                }

            }

        } else {
            return carList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Mirrors getItemCount, so the last position is the footer exactly when a slot was added
        // for it; logged out with an empty list the count is 0 and no position reaches this check.
        if (isLoad) {
            if (isLogin) {
                if (retailCarData.getData().size() < 10) {
                    if (position + 1 == getItemCount()) {
                        return TYPE_FOOTER;
                    }

                }
            } else {
                if (position + 1 == getItemCount()) {
                    return TYPE_FOOTER;
                }

            }

        }

        return TYPE_ITEM;
    }

    /**
     * 更新收藏
     *
     * @param pos pos
     */

    public void notifyCollect(int pos, boolean is_collect) {
        // Stores the state in the row's bean first so the payload bind reads it; the
        // "update_collection" payload swaps only the icon instead of rebinding the text and
        // banner. pos must be a valid index into carList.
        if (is_collect) {
            carList.get(pos).setIs_collect(true);
            notifyItemChanged(pos, "update_collection");
        } else {
            carList.get(pos).setIs_collect(false);
            notifyItemChanged(pos, "update_collection");
        }


    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        if (holder instanceof ViewHolder) {
            RetailCarData.DataBean dataBean = carList.get(pos);
            ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.tv_carDesc.setMaxLines(2);
            viewHolder.tv_carDesc.setTypeface(Typeface.DEFAULT_BOLD); //字体加粗
            // The title is brand, series and model joined by single spaces.
            viewHolder.tv_carDesc.setText(dataBean.getBrand() + " " + dataBean.getSeries() + " " + dataBean.getModel());
            viewHolder.tv_price.setText(ValidateUtil.getPrice(dataBean.getRetail_price()));
            StringBuilder strBuilder = new StringBuilder();
            // With an emission value, only the first four characters of register_time are shown,
            // then 上牌. For example, "2019-05-01" gives "2019上牌 | …"; a shorter register_time is
            // shown whole. Without an emission value, the full register_time is shown and the
            // emission part is left out.
            if (!ValidateUtil.isEmpty(dataBean.getExhaust_emission())) {
                viewHolder.tv_carYear.setText(strBuilder.append(dataBean.getRegister_time().
                        substring(0, Math.min(4, dataBean.getRegister_time().length()))).append("上牌").append(" | ").
                        append(ValidateUtil.getValue(dataBean.getMiles())).append("万公里").append(" | ").
                        append(dataBean.getExhaust_emission()));
            } else {
                viewHolder.tv_carYear.setText(strBuilder.
                        append(dataBean.getRegister_time()).append(" | ").
                        append(ValidateUtil.getValue(dataBean.getMiles())).append("万公里"));
            }

            // The icon is set from the bean on every full bind, so a recycled holder never keeps
            // another row's icon.
            if (dataBean.isIs_collect()) {
                viewHolder.iv_collection.setImageResource(R.drawable.retail_list_collect_on);
            } else {
                viewHolder.iv_collection.setImageResource(R.drawable.retail_list_collect_off);
            }

            viewHolder.banner.isAutoLoop(false); //设置不开启轮播(默认开启)

            setBanner(dataBean, viewHolder.banner, viewHolder.ll_point, viewHolder.view_orange_point, pos);

            // The click listeners capture pos as given at this bind and report that index, not the
            // holder's later adapter position.
            viewHolder.ll_car.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRecItemClickListener != null) {
                        onRecItemClickListener.onItemClick(pos);
                    }

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            viewHolder.banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRecItemClickListener != null) {
                        onRecItemClickListener.onItemClick(pos);
                    }

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            viewHolder.iv_collection.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Reads the bean at click time: true means the car is collected now and the
                    // click asks to remove it. Only logged-in users see the icon flip at once; the
                    // bean itself is not changed here. collectionListener must be set before any
                    // click.
                    if (carList.get(pos).isIs_collect()) {
                        if (isLogin) {
                            viewHolder.iv_collection.setImageResource(R.drawable.retail_list_collect_off);
                        }

                        collectionListener.onCollectionClick(pos, carList.get(pos).getId(), true);
                    } else {
                        if (isLogin) {
                            viewHolder.iv_collection.setImageResource(R.drawable.retail_list_collect_on);
                        }

                        collectionListener.onCollectionClick(pos, carList.get(pos).getId(), false);
                    }

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });


        } else if (holder instanceof FootViewHolder) {
            // Logged-in users get a plain closing line; logged-out users get a tappable login
            // prompt.
            if (isLogin) {
                ((FootViewHolder) holder).tv_text.setText("更多车源敬请期待");
            } else {
                FootViewHolder footViewHolder = (FootViewHolder) holder;
                footViewHolder.tv_text.setText("登陆后查看更多 》");
                // The prompt posts a MsgEvent carrying "login" and "login_load" on the default
                // EventBus, leaving the login flow to a subscriber.
                footViewHolder.tv_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        EventBus.getDefault().post(new MsgEvent("login", "login_load"));

                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

            }
        }


    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Items and the footer use separate layouts and holders; onBindViewHolder tells them apart
        // with instanceof.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_retail_car, parent, false);
            viewHolder = new ViewHolder(view);

            return viewHolder;
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_retail_car_footer, parent, false);

            return new FootViewHolder(view);
        }

        return null;
    }

    public void setCollectionListener(CollectionClickListener collectionListener) {
        this.collectionListener = collectionListener;
    }

    /**
     * 设置数据源
     *
     * @param dataBean 数据
     */


    public void setNewData(RetailCarData dataBean, boolean isLoad, boolean isLogin) {

        // The isLoad field becomes true on every call, whatever the argument; the argument only
        // picks whether the list is replaced (false) or appended to (true). isLogin and
        // retailCarData come from this call, so the footer rule follows the latest page.
        this.isLoad = true;
        this.isLogin = isLogin;
        retailCarData = dataBean;
        if (!isLoad) {
            carList.clear();
        }

        carList.addAll(dataBean.getData());


        // A full refresh is used because rows may be cleared and the footer may appear, vanish or
        // move.
        notifyDataSetChanged();

    }

    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos, @NonNull List<Object> payloads) {
        if (holder instanceof RetailCarListAdapter.ViewHolder) {
            if (payloads.isEmpty()) {
                //如果payloads 为空 则直接更新整个Item，等同于onBindViewHolder(holder,pos)
                onBindViewHolder(holder, pos);
            } else {
                //有效负载不为空 则进行局部刷新
                String payload = (String) payloads.get(0);
                RetailCarData.DataBean dataBean = carList.get(pos);
                // Only the first payload is read; "update_collection" redraws just the collect
                // icon from the bean and leaves the banner and text untouched.
                if (payload.equals("update_collection")) {
                    if (dataBean.isIs_collect()) {
                        ((ViewHolder) holder).iv_collection.setImageResource(R.drawable.retail_list_collect_on);
                    } else {
                        ((ViewHolder) holder).iv_collection.setImageResource(R.drawable.retail_list_collect_off);
                    }
                }


            }
        } else if (holder instanceof FootViewHolder) {
            // Footer holders ignore payloads; only a full bind with empty payloads sets their text
            // and listener.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, pos);
            }

        }


    }

    /**
     * Looks up every row view once, when the holder is created, so each bind reuses the
     * references.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_car, ll_point;
        private TextView tv_price;
        private EllipsizxingTextView tv_carDesc;
        private TextView tv_carYear;
        private ImageView iv_collection;
        private View view_orange_point;
        public Banner banner;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_car = itemView.findViewById(R.id.ll_car);
            ll_point = itemView.findViewById(R.id.ll_point);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_carDesc = itemView.findViewById(R.id.tv_carDesc);
            tv_carYear = itemView.findViewById(R.id.tv_carYear);
            iv_collection = itemView.findViewById(R.id.iv_collection);
            view_orange_point = itemView.findViewById(R.id.view_orange_point);
            banner = itemView.findViewById(R.id.banner);

        }
    }

    /**
     * Holds the single text view of the footer row.
     */
    class FootViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_text;


        public FootViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_text = itemView.findViewById(R.id.tv_text);

        }
    }


}
