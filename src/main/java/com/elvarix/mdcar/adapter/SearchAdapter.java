/*
 * Lists cars from a search result, each row showing a picture, number, description, a year,
 * mileage and location line, a collect icon, and either a bid status or a live auction countdown.
 * setNewData replaces or extends carList and keeps the response, whose current_time serves as the
 * clock. A Timer started in the constructor runs MyTask every second on a background thread; it
 * advances that clock by one second. For each row whose auction has not ended, MyTask then
 * requests an "update_time" payload rebind through mHandler on the constructing thread's looper.
 * The payload bind redraws only the countdown or the collect icon, and destroy must be called to
 * stop the timer.
 */
package com.elvarix.mdcar.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.callback.CollectionClickListener;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.SearchCarData;
import com.elvarix.mdcar.utils.TimeUtils;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.view.EllipsizxingTextView;
import com.elvarix.mdcar.view.RoundCornerImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    /**
     * Used for Glide image requests and for resource lookups during binds.
     */
    private Activity mActivity;
    private List<SearchCarData.DataBean> carList;
    /**
     * Last response passed to setNewData; MyTask advances its current_time, and countdowns are
     * measured from it rather than from the device clock.
     */
    private SearchCarData searchCarData;

    private ItemClickListener onRecItemClickListener = null;
    private Handler mHandler; //倒计时handler
    private Timer mTimer; //倒计时定时器
    private MyTask mTask; //倒计时任务
    private CollectionClickListener collectionListener = null;


    public SearchAdapter(Activity activity) {
        mActivity = activity;
        carList = new ArrayList<>();

        // Looper.myLooper() must be non-null, so the adapter has to be built on a looper thread;
        // the handler then runs notifyItemChanged there, since Android views must not be touched
        // from the Timer thread.
        mHandler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case 1:
                        // arg1 carries the row index that MyTask put in the message.
                        notifyItemChanged(msg.arg1, "update_time");

                        break;

                }
            }
        };

        mTask = new MyTask();
        mTimer = new Timer();
        // The first run comes after 1000 ms and then one every 1000 ms on the Timer's own thread,
        // until destroy cancels it.
        mTimer.schedule(mTask, 1000, 1000);
    }

    /**
     * Runs on the Timer thread; it only moves the shared clock forward and posts messages, leaving
     * all view work to mHandler.
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {


            // An empty list means setNewData has added no rows; searchCarData is always assigned
            // before rows are added, so past this check it is set.
            if (carList.isEmpty()) {
                return;
            }

            int count = carList.size();
            // Parses current_time to milliseconds, adds one second and writes it back as text, so
            // the clock advances in step with the timer.
            searchCarData.setCurrent_time(TimeUtils.getDateToString4(TimeUtils.getTime
                    (searchCarData.getCurrent_time()) + 1000));

            // 遍历列表所有元素
            for (int i = 0; i < count; i++) {
                long endTime = TimeUtils.getTime(carList.get(i).getAuction_endtime());
                long startTime = TimeUtils.getTime(searchCarData.getCurrent_time());
                long time = endTime - startTime;

                // Integer division drops the remainder: 999 ms left gives 0 seconds and the row
                // gets no more update messages, while 5000 ms gives 5 and a message is sent.
                long diff_second = time / 1000; // 秒
                if (diff_second > 0) { // 如果还未结束，则通知更新UI
                    // One message per running auction, so n running auctions produce n row
                    // refreshes on each tick.
                    Message msg = mHandler.obtainMessage(1);
                    msg.arg1 = i; // 保存要更新哪个数据项
                    mHandler.sendMessage(msg);
                }
            }

        }
    }

    /**
     * 销毁定时器
     */

    public void destroy() {
        // Drops queued refresh requests so none reach the adapter after destroy; the timer is then
        // cancelled and released, and a second call skips the timer part because mTimer is null.
        mHandler.removeMessages(1);

        if (mTimer != null) {
            mTimer.cancel();// 把计划任务全部清除
            mTimer.purge();// 把对象队列清空
            mTimer = null;// 把定时器清空
        }
    }


    @Override
    public int getItemCount() {
        return carList.size();
    }

    /**
     * 更新收藏
     *
     * @param pos pos
     */

    public void notifyColl(int pos, String action) {
        // Only "add_collection" and "cancel_collection" act; any other action leaves the bean and
        // the row unchanged. The payload limits the redraw to the icon.
        if (action.equals("add_collection")) {
            carList.get(pos).setIs_collection(true);
            notifyItemChanged(pos, "update_collection");
        } else if (action.equals("cancel_collection")) {
            carList.get(pos).setIs_collection(false);

            notifyItemChanged(pos, "update_collection");
        }


    }

    /**
     * 更新收藏2
     *
     * @param pos pos
     */

    public void notifyColl2(int pos, String action) {
        // Accepts more action names than notifyColl and rebinds the whole row without a payload,
        // which also resets the status text and hides the countdown until the next tick.
        if (action.equals("add_collection") || action.equals("add_collection2")) {
            carList.get(pos).setIs_collection(true);
            notifyItemChanged(pos);
        } else if (action.equals("cancel_collection") ||
                action.equals("cancelAllCollection") || action.equals("cancel_collection2")) {
            carList.get(pos).setIs_collection(false);
            notifyItemChanged(pos);
        }


    }


    public void setCollectionListener(CollectionClickListener collectionListener) {
        this.collectionListener = collectionListener;
    }

    /**
     * 设置数据源
     *
     * @param dataBean 数据
     */


    public void setNewData(SearchCarData dataBean, boolean isLoad) {
        // searchCarData is replaced before rows are added, so MyTask never sees rows without a
        // clock. isLoad false replaces the list and true appends the new page; the clock then
        // follows this latest response.
        searchCarData = dataBean;
        if (!isLoad) {
            carList.clear();
        }

        carList.addAll(dataBean.getData());

        notifyDataSetChanged();

    }


    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }


    @NonNull
    @Override
    public SearchAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_car_list, parent, false);

        return new SearchAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int pos) {
        SearchCarData.DataBean dataBean = carList.get(pos);
        holder.tv_carNumber.setText("" + dataBean.getCar_num());
        holder.tv_carDesc.setMaxLines(2);

        // VIP rows show the gold icon and indent the description by four ideographic spaces
        // (U+3000); other rows hide the icon and use the text as is, so a recycled holder is reset
        // either way.
        if (dataBean.isIs_vip()) {
            holder.iv_gold.setVisibility(View.VISIBLE);
            holder.tv_carDesc.setText("\u3000" + "\u3000" +
                    "\u3000" + "\u3000" + dataBean.getCar_attrs());
        } else {
            holder.iv_gold.setVisibility(View.GONE);
            holder.tv_carDesc.setText(dataBean.getCar_attrs());
        }


        StringBuilder strBuilder = new StringBuilder();
        // The line reads register time, then the mileage from ValidateUtil.getValue followed by
        // 万公里, then the plate location, joined by " | ".
        holder.tv_carYear.setText(strBuilder.
                append(dataBean.getRegister_time()).append(" | ").
                append(ValidateUtil.getValue(dataBean.getMile())).append("万公里").append(" | ").
                append(dataBean.getCar_no_location()));


        if (dataBean.isIs_collection()) {
            holder.iv_collection.setImageResource(R.drawable.car_collect_on);
        } else {
            holder.iv_collection.setImageResource(R.drawable.car_collect_off);
        }

        //加载车辆图片
        RequestBuilder<Drawable> requestBuilder = Glide.with(mActivity).asDrawable();
        requestBuilder.load(dataBean.getLogo_image());
        // The placeholder drawable is shown while the image loads and again if loading fails.
        requestBuilder = requestBuilder.placeholder(R.drawable.car_image_placeholder).error(R.drawable.car_image_placeholder);
        requestBuilder.into(holder.iv_carPic);


        // The listener captures pos as given at this bind and reports that index.
        holder.ll_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecItemClickListener != null) {
                    onRecItemClickListener.onItemClick(pos);
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        // The status shows until the next tick brings the countdown of a running auction, so a
        // recycled holder keeps no other row's countdown.
        holder.tv_detail.setVisibility(View.VISIBLE);
        holder.ll_time.setVisibility(View.GONE);

        //判断我的出价状态
        String price = dataBean.getPrice();
        // A non-empty price must be numeric, since Double.parseDouble throws otherwise; any
        // positive bid shows the gray 我已出价 label with no icon.
        if (!ValidateUtil.isEmpty(price) && Double.parseDouble(price) > 0) {
            holder.tv_detail.setText("我已出价");
            holder.tv_detail.setTextColor(mActivity.getResources().getColor(R.color.deal_text_gray));
            holder.tv_detail.setCompoundDrawables(null,
                    null, null, null);

        } else {
            // Without a bid, the bid icon is drawn left of the status text; setBounds is needed
            // because setCompoundDrawables draws the drawable at its own bounds.
            Drawable drawable = mActivity.getResources().getDrawable(R.drawable.bid_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tv_detail.setCompoundDrawables(drawable, null, null, null);

            String status = dataBean.getStatus();
            holder.tv_detail.setTextColor(Color.parseColor("#648efe"));

            // Statuses that contain PUBLISH, or equal CANDIDATE exactly, count as bidding; DEAL,
            // CONFIRM and FAIL each map to their own label.
            if (status.contains("PUBLISH") || status.equals("CANDIDATE")) {
                holder.tv_detail.setText("竞价中");

            } else if (status.equals("DEAL")) {
                holder.tv_detail.setText("待成交");

            } else if (status.equals("CONFIRM")) {
                holder.tv_detail.setText("已成交");
            } else if (status.equals("FAIL")) {
                holder.tv_detail.setText("交易结束");
            }
        }

        holder.iv_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Flips the icon at once and reports the state before the click: true means the
                // car was collected and the click asks to remove it. The bean changes only through
                // notifyColl or notifyColl2, and collectionListener must be set before any click.
                if (carList.get(pos).isIs_collection()) {
                    holder.iv_collection.setImageResource(R.drawable.car_collect_off);
                    collectionListener.onCollectionClick(pos, carList.get(pos).getId(), true);
                } else {
                    holder.iv_collection.setImageResource(R.drawable.car_collect_on);
                    collectionListener.onCollectionClick(pos, carList.get(pos).getId(), false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int pos, @NonNull List<Object> payloads) {

        if (payloads.isEmpty()) {
            //如果payloads 为空 则直接更新整个Item，等同于onBindViewHolder(holder,pos)
            onBindViewHolder(holder, pos);
        } else {
            //有效负载不为空 则进行局部刷新
            String payload = (String) payloads.get(0);
            SearchCarData.DataBean dataBean = carList.get(pos);

            // 部分刷新都在这里哦
            if (payload.equals("update_time")) {


                // Uses the same remaining-time rule as MyTask: above zero seconds the countdown
                // replaces the status, otherwise the status comes back. TimeUtils.parseTime
                // supplies the hour, minute and second strings in that order.
                long endTime = TimeUtils.getTime(dataBean.
                        getAuction_endtime());
                long startTime = TimeUtils.getTime(searchCarData.getCurrent_time());
                long time = endTime - startTime;

                long diff_second = time / 1000; // 秒


                if (diff_second > 0) {
                    // 设置倒计时时间
                    ArrayList<String> timeList = TimeUtils.parseTime(time);

                    holder.tv_hour.setText(timeList.get(0));
                    holder.tv_minute.setText(timeList.get(1));
                    holder.tv_second.setText(timeList.get(2));
                    holder.tv_detail.setVisibility(View.GONE);
                    holder.ll_time.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_detail.setVisibility(View.VISIBLE);
                    holder.ll_time.setVisibility(View.GONE);
                }
            } else if (payload.equals("update_collection")) {
                // "update_collection" redraws only the collect icon, read from the bean.
                if (dataBean.isIs_collection()) {
                    holder.iv_collection.setImageResource(R.drawable.car_collect_on);
                } else {
                    holder.iv_collection.setImageResource(R.drawable.car_collect_off);
                }
            }
        }
    }

    /**
     * Looks up every row view once, when the holder is created, so each bind reuses the
     * references.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_carNumber, tv_carYear, tv_detail, tv_hour, tv_minute, tv_second, tv_carCode;
        private EllipsizxingTextView tv_carDesc;
        private ImageView iv_collection, iv_gold;
        private RoundCornerImageView iv_carPic;
        private LinearLayout ll_time, ll_car;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_car = itemView.findViewById(R.id.ll_car);
            tv_carNumber = itemView.findViewById(R.id.tv_carNumber);
            iv_carPic = itemView.findViewById(R.id.iv_carPic);
            tv_carDesc = itemView.findViewById(R.id.tv_carDesc);
            tv_carYear = itemView.findViewById(R.id.tv_carYear);
            tv_carCode = itemView.findViewById(R.id.tv_carCode);
            iv_collection = itemView.findViewById(R.id.iv_collection);
            tv_hour = itemView.findViewById(R.id.tv_hour);
            tv_minute = itemView.findViewById(R.id.tv_minute);
            tv_second = itemView.findViewById(R.id.tv_second);
            tv_detail = itemView.findViewById(R.id.tv_detail);
            ll_time = itemView.findViewById(R.id.ll_time);
            iv_gold = itemView.findViewById(R.id.iv_gold);

        }
    }
}
