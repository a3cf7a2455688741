/*
 * Shows a dealer's cars in a RecyclerView, with an optional footer row whose presence depends on
 * login and on the size of the latest page. setNewData feeds pages in and sets the flags that both
 * getItemCount and getItemViewType read, so the two always agree on where the footer sits. Each
 * car row shows a description, a price, a registration, mileage and emission line, and a
 * collection icon. A row tap goes to the item listener and an icon tap goes to the collection
 * listener. Once a collect or uncollect is done, notifyColl updates the model and sends a payload
 * so only the icon is redrawn.
 */
package com.elvarix.mdcar.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.callback.CollectionClickListener;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.DealerDetailData;
import com.elvarix.mdcar.event.MsgEvent;
import com.elvarix.mdcar.utils.DensityUtils;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.view.EllipsizxingTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnPageChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CarListDealerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the row index when a car row is tapped; while it is null, row taps only reach the
     * tracking call.
     */
    private ItemClickListener onRecItemClickListener = null;

    /**
     * Receives the row index, the car id and the car's collected flag as it was before the tap.
     */
    private CollectionClickListener collectionListener = null;

    private AppCompatActivity mActivity;//上下文

    /**
     * Rows gathered across pages; setNewData appends to it or replaces it, and notifyColl edits
     * its entries in place.
     */
    private List<DealerDetailData.DataBean> carList;//车源列表

    private static final int TYPE_ITEM = 0;//普通Item View

    private static final int TYPE_FOOTER = 1;//底部FootView

    /**
     * Stays false until the first setNewData call. While it is false only plain rows are counted
     * and dealerDetailData, which is null until then, is never read.
     */
    private boolean isLoad;//是否为加载

    private boolean isLogin;//是否为登录

    /**
     * Stored by setNewData; a value of 1 for a logged-in user lets an icon tap flip the icon at
     * once instead of waiting for notifyColl.
     */
    private int state;//当前列表状态

    /**
     * The latest page passed to setNewData; for a logged-in user its size, not carList's, decides
     * whether a footer is shown.
     */
    private DealerDetailData dealerDetailData;

    public CarListDealerAdapter(AppCompatActivity mActivity) {
        this.mActivity = mActivity;
        carList = new ArrayList<>();
    }

    /**
     * 自定义的ViewHolder，持有每个Item的的所有界面元素
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_car;
        private TextView tv_price;
        private EllipsizxingTextView tv_carDesc;
        private TextView tv_carYear;
        private ImageView iv_collection;

        private Banner banner;//banner

        private LinearLayout ll_point;//圆点

        private View view_orange_point;//橘色圆点

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_car = itemView.findViewById(R.id.ll_car);
            ll_point = itemView.findViewById(R.id.ll_point);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_carDesc = itemView.findViewById(R.id.tv_carDesc);
            tv_carYear = itemView.findViewById(R.id.tv_carYear);
            iv_collection = itemView.findViewById(R.id.iv_collection);

            view_orange_point = itemView.findViewById(R.id.view_orange_point);

            banner = itemView.findViewById(R.id.banner);//轮播图
        }
    }

    class FootViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_text;

        public FootViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_text = itemView.findViewById(R.id.tv_text);
        }
    }

    /**
     * Mirrors getItemCount: the last position is the footer only in the cases where getItemCount
     * added an extra slot for it.
     */
    @Override
    public int getItemViewType(int position) {
        if (isLoad) {
            if (isLogin) {
                // A latest page with fewer than 10 entries counts as the final one, so the footer
                // takes the last position.
                if (dealerDetailData.getData().size() < 10) {
                    if (position + 1 == getItemCount()) {
                        return TYPE_FOOTER;
                    } else {
                        return TYPE_ITEM;
                    }
                } else {
                    return TYPE_ITEM;
                }
            } else {
                // 最后一个item设置为FootView
                if (position + 1 == getItemCount()) {
                    return TYPE_FOOTER;
                } else {
                    return TYPE_ITEM;
                }
            }
        } else {
            return TYPE_ITEM;
        }

    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        // Footer positions are bound by FootViewHolder, so carList.get(position) is only reached
        // for real car rows.
        if (holder instanceof ViewHolder) {

            //获取每个item对应的对象
            DealerDetailData.DataBean dataBean = carList.get(position);

            ((ViewHolder) holder).tv_carDesc.setMaxLines(2);

            ((ViewHolder) holder).tv_carDesc.setTypeface(Typeface.DEFAULT_BOLD); //加粗

            ((ViewHolder) holder).tv_carDesc.setText(dataBean.getBrand() + " " + dataBean.getSeries() + " " + dataBean.getModel());

            if (dataBean.getRetail_price() != null) {
                ((ViewHolder) holder).tv_price.setText(ValidateUtil.getPrice(dataBean.getRetail_price()));
            }

            StringBuilder stringBuilder = new StringBuilder();

            // The emission part is appended only when it is present: registration time, mileage
            // with the ten-thousand-kilometre unit, then emission; without it the line stops after
            // the mileage.
            if (!ValidateUtil.isEmpty(dataBean.getExhaust_emission())) {
                ((ViewHolder) holder).tv_carYear.setText(stringBuilder.append(dataBean.getRegister_time())
                        .append(" | ")
                        .append(ValidateUtil.getValue(dataBean.getMiles()))
                        .append("万公里")
                        .append(" | ")
                        .append(dataBean.getExhaust_emission()));
            } else {
                ((ViewHolder) holder).tv_carYear.setText(stringBuilder.append(dataBean.getRegister_time())
                        .append(" | ")
                        .append(ValidateUtil.getValue(dataBean.getMiles()))
                        .append("万公里"));
            }

            // The icon is set from the model on every full bind, so a recycled holder does not
            // keep an earlier row's icon.
            if (dataBean.isIs_collect()) {
                //已收藏
                ((ViewHolder) holder).iv_collection.setImageResource(R.drawable.collection_selected);
            } else {
                //未收藏
                ((ViewHolder) holder).iv_collection.setImageResource(R.drawable.collection_normal);
            }

            ((ViewHolder) holder).ll_car.setOnClickListener(v -> {
                if (onRecItemClickListener != null) {
                    onRecItemClickListener.onItemClick(position);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

            ((ViewHolder) holder).iv_collection.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {

                    // The flag sent to the listener is the state before the tap, so true means the
                    // car is collected now and should be removed. The model itself is not changed
                    // here; notifyColl does that.
                    if (carList.get(position).isIs_collect()) {
                        // Only a logged-in user with state 1 gets the immediate icon flip; in
                        // other cases the icon stays until notifyColl redraws it.
                        if (isLogin && state == 1) {
                            //未收藏
                            ((ViewHolder) holder).iv_collection.setImageResource(R.drawable.collection_normal);
                        }

                        collectionListener.onCollectionClick(position, carList.get(position).getId(), true);

                    } else {
                        if (isLogin && state == 1) {
                            //已收藏
                            ((ViewHolder) holder).iv_collection.setImageResource(R.drawable.collection_selected);
                        }

                        collectionListener.onCollectionClick(position, carList.get(position).getId(), false);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        } else if (holder instanceof FootViewHolder) {

            // Logged-in users see a fixed end-of-list message, and logged-out users see a login
            // prompt that can be tapped.
            if (isLogin) {
                ((FootViewHolder) holder).tv_text.setText("更多车源敬请期待");
            } else {

                ((FootViewHolder) holder).tv_text.setText("登陆后查看更多 》");

                ((FootViewHolder) holder).tv_text.setOnClickListener(v -> {
                    // Posts a login request on the default EventBus; the footer holds no login
                    // logic of its own.
                    EventBus.getDefault().post(new MsgEvent("login", "login_load"));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
            }

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_ITEM) {
            //Item view
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_car_list_dealer_item, viewGroup, false);
            return new ViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            //Foot View
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_load, viewGroup, false);
            return new FootViewHolder(view);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        if (isLoad) {
            if (isLogin) {
                // Example: 25 rows loaded, the last page having 5, gives 26 positions with
                // position 25 as the footer. If that page had 10, there are 25 positions and no
                // footer.
                if (dealerDetailData.getData().size() < 10) {
                    return carList.size() + 1;
                } else {
                    return carList.size();
                }
            } else {
                // A logged-out user gets the footer whenever at least one row exists, so an empty
                // list shows nothing at all.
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

    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }

    public void setCollectionListener(CollectionClickListener listener) {
        this.collectionListener = listener;
    }

    /**
     * @param dealerDetailData 车源列表信息
     * @param isRefresh        为false时先清空原有列表
     * @param isLogin          是否为登录系统
     */
    public void setNewData(DealerDetailData dealerDetailData, boolean isRefresh, boolean isLogin, int state) {
        // isLoad and dealerDetailData are set in the same call, before the notify, so getItemCount
        // never reads dealerDetailData while it is null.
        isLoad = true;
        this.isLogin = isLogin;
        this.dealerDetailData = dealerDetailData;
        this.state = state;
        if (!isRefresh) {
            this.carList.clear();
        }
        // The page's data list is added in full, and its size later decides the footer, so it must
        // not be null.
        this.carList.addAll(dealerDetailData.getData());
        // A full refresh is needed because the footer slot can appear or vanish along with the
        // rows.
        notifyDataSetChanged();
    }

    private List<String> paths;

    private int mPointWidth;

    private void setBanner(String url, Banner banner, LinearLayout ll_point, View view_orange_point) {
        paths = new ArrayList<>();

        paths.add(url);
        paths.add(url);

        ll_point.removeAllViews();

        for (int i = 0; i < paths.size(); i++) {
            View view = new View(mActivity);
            view.setId(i);//设置view的id，用于之后能准确找到每一个点
            //设置圆点的大小
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dpTopx(mActivity, 13), DensityUtils.dpTopx(mActivity, 3));
            view.setBackgroundResource(R.drawable.round_white);
            view.setLayoutParams(params);
            if (i > 0) {
                //从第二个点开始设置左间距
                params.leftMargin = DensityUtils.dpTopx(mActivity, 3);
            }
            ll_point.addView(view);
        }

        ViewTreeObserver viewTreeObserver = ll_point.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {        //获取两点间距的距离
            @Override
            public void onGlobalLayout() {
                ll_point.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (paths.size() > 1) {
                    mPointWidth = ll_point.getChildAt(1).getLeft() - ll_point.getChildAt(0).getLeft();
                } else {
                    mPointWidth = DensityUtils.dpTopx(mActivity, 3);
                }
            }
        });

        banner.addBannerLifecycleObserver(mActivity)//添加生命周期观察者
                .setAdapter(new BannersAdapter2(mActivity, paths))
                .setIndicator(new CircleIndicator(mActivity), false);

        //轮播图滑动监听
        banner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //计算橙色点的左边距
                int padding = position * mPointWidth;
                //得到橙色点的布局
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view_orange_point.getLayoutParams();
                //设置左边距
                params.leftMargin = padding;
                //重新设置布局
                view_orange_point.setLayoutParams(params);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Takes a row index and an action string; any action string other than the two checked leaves
     * the row unchanged.
     */
    public void notifyColl(int position, String app_type) {
        if (app_type.equals("add_collection")) {
            carList.get(position).setIs_collect(true);
            // The payload sends the update to the three-argument onBindViewHolder, which redraws
            // only the icon instead of rebinding the whole row.
            notifyItemChanged(position, "update_collection");
        } else if (app_type.equals("cancel_collection")) {
            carList.get(position).setIs_collect(false);
            notifyItemChanged(position, "update_collection");
        }
    }

    /**
     * Handles partial updates: with no payload it falls back to the full bind; otherwise only the
     * first payload is read, and "update_collection" resets the icon from the model.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (holder instanceof ViewHolder) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
                return;
            }
            String type = (String) payloads.get(0);
            DealerDetailData.DataBean dataBean = carList.get(position);
            if (type.equals("update_collection")) {
                if (dataBean.isIs_collect()) {
                    //已收藏
                    ((ViewHolder) holder).iv_collection.setImageResource(R.drawable.collection_selected);
                } else {
                    //未收藏
                    ((ViewHolder) holder).iv_collection.setImageResource(R.drawable.collection_normal);
                }
            }
        } else if (holder instanceof FootViewHolder) {
            // Footer rows ignore payloads and are rebound in full only when none are given.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
                return;
            }
        }
    }
}
