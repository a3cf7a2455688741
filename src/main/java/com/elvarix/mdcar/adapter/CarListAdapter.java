/*
 * Shows a paged list of cars in a RecyclerView, with a VIP badge, bid state and a collection
 * (favourite) toggle per row. setNewData stores the page, the login flag and a state value, and
 * the collection click handler reads these to decide whether to flip the icon at once. Outside
 * code reports collection results through notifyColl or notifyColl2, which update the model and
 * redraw one row. MyTask advances the page's server time by a second and posts one message per row
 * to mHandler. mHandler turns each message into a notifyItemChanged call with a payload. destroy
 * drops pending messages and stops the timer.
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
import com.elvarix.mdcar.data.HomeCarData;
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

public class CarListAdapter extends RecyclerView.Adapter<CarListAdapter.ViewHolder> {

    private Activity mActivity;
    private List<HomeCarData.DataBean> carList;
    private ItemClickListener onRecItemClickListener = null;
    private CollectionClickListener collectionListener = null;
    private boolean hasDealing = false;
    private boolean hasDealend = false;
    private boolean hasShowDivider = false;
    /**
     * Set back to -1 by setNewData on a first page.
     */
    private int dealEndPosition = -1;
    private Handler mHandler;
    private Timer mTimer;
    private MyTask mTask;
    private boolean isLogin;
    /**
     * Holds the most recent page only. MyTask reads and rewrites its current_time.
     */
    private HomeCarData homeCarData;
    private int state;

    public CarListAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        carList = new ArrayList<>();
        // The handler runs on the constructing thread's Looper, so construction on a thread
        // without one throws. Row updates requested by the timer thread are applied there.
        mHandler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == 1) {
                    CarListAdapter.this.notifyItemChanged(msg.arg1, "update_time");
                }
            }
        };
        mTask = new MyTask();
    }


    /**
     * Returns the index of the first car whose status is "PUBLISH-2", or -1 if none has it.
     */
    private int getDealEndPosition(String state) {
        for (int i = 0; i < carList.size(); i++) {
            if (carList.get(i).getStatus().equals("PUBLISH-2")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes queued message 1 so no row update runs after teardown. It then cancels and clears
     * the timer if one exists.
     */
    public void destroy() {
        mHandler.removeMessages(1);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    @Override
    public int getItemCount() {
        return carList.size();
    }

    /**
     * The "update_collection" payload sends the bind to the payload overload, which redraws only
     * the collection icon. Other actions are ignored, and an out-of-range position throws.
     */
    public void notifyColl(int position, String action) {
        if (action.equals("add_collection")) {
            carList.get(position).setIs_collection(true);
            notifyItemChanged(position, "update_collection");
        } else if (action.equals("cancel_collection")) {
            carList.get(position).setIs_collection(false);
            notifyItemChanged(position, "update_collection");
        }
    }

    /**
     * Accepts more action names and does a full rebind of the row rather than the payload-only
     * icon refresh.
     */
    public void notifyColl2(int position, String action) {
        if (action.equals("add_collection") || action.equals("add_collection2")) {
            carList.get(position).setIs_collection(true);
            notifyItemChanged(position);
        } else if (action.equals("cancel_collection") || action.equals("cancelAllCollection") || action.equals("cancel_collection2")) {
            carList.get(position).setIs_collection(false);
            notifyItemChanged(position);
        }
    }

    public void setCollectionListener(CollectionClickListener collectionListener) {
        this.collectionListener = collectionListener;
    }


    /**
     * Stores the login flag and state for the collection click handler. On a first page it also
     * resets the divider and deal flags and empties the list before appending.
     */
    public void setNewData(HomeCarData carListData, boolean isNextPage, boolean isLogin, int state) {
        this.isLogin = isLogin;
        this.homeCarData = carListData;
        this.state = state;
        if (!isNextPage) {
            hasDealing = false;
            hasDealend = false;
            hasShowDivider = false;
            dealEndPosition = -1;
            carList.clear();
        }
        carList.addAll(carListData.getData());
        notifyDataSetChanged();
    }

    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //获取redView的布局加载器
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HomeCarData.DataBean data = carList.get(position);
        holder.tv_carNumber.setText(data.getCar_num() + "");
        holder.tv_carDesc.setMaxLines(2);
        if (data.isIs_vip()) {
            holder.iv_gold.setVisibility(View.VISIBLE);
            // When the gold badge is shown, the text is indented with four full-width spaces.
            holder.tv_carDesc.setText("　　　　" + data.getCar_attrs());
        } else {
            holder.iv_gold.setVisibility(View.GONE);
            holder.tv_carDesc.setText(data.getCar_attrs());
        }

        // 车辆发布信息
        holder.tv_carYear.setText(data.getRegister_time() + " | "
                + ValidateUtil.getValue(data.getMile()) + "万公里 | "
                + data.getCar_no_location());

        if (data.isIs_collection()) {
            holder.iv_collection.setImageResource(R.drawable.car_collect_on);
        } else {
            holder.iv_collection.setImageResource(R.drawable.car_collect_off);
        }

        RequestBuilder<Drawable> requestBuilder = Glide.with(mActivity).asDrawable();
        requestBuilder.load(data.getLogo_image());
        requestBuilder.placeholder(R.drawable.car_image_placeholder).error(R.drawable.car_image_placeholder).into(holder.iv_carPic);

        holder.ll_car.setOnClickListener(v -> {
            if (onRecItemClickListener != null)
                onRecItemClickListener.onItemClick(position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });


        String your_bid = data.getPrice();
        // Double.parseDouble throws on non-numeric text. A price such as "0" counts as no bid, so
        // the else branch runs.
        if (!ValidateUtil.isEmpty(your_bid) && Double.parseDouble(your_bid) > 0) {
            holder.tv_detail.setText("我已出价");
            holder.tv_detail.setTextColor(mActivity.getResources().getColor(R.color.deal_text_gray));
            holder.tv_detail.setCompoundDrawables(null, null, null, null);
        } else {

            Drawable banjiaDrawable = mActivity.getResources().getDrawable(R.drawable.bid_icon);
            // setCompoundDrawables draws using the drawable's bounds, so they are set to its
            // minimum size first.
            banjiaDrawable.setBounds(0, 0, banjiaDrawable.getMinimumWidth(), banjiaDrawable.getMinimumHeight());
            holder.tv_detail.setCompoundDrawables(banjiaDrawable, null, null, null);
            String status = data.getStatus();
            holder.tv_detail.setTextColor(Color.parseColor("#648efe"));
            // contains("PUBLISH") matches both "PUBLISH-1" and "PUBLISH-2". A status not listed
            // keeps the row's previous text.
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
                // Reads the model at click time. The icon flips immediately only when logged in
                // with state 2; otherwise it waits for notifyColl. collectionListener must be set
                // before any tap. The third argument is true when the car is currently collected.
                if (carList.get(position).isIs_collection()) {
                    if (isLogin && state == 2) {
                        holder.iv_collection.setImageResource(R.drawable.car_collect_off);

                    }
                    collectionListener.onCollectionClick(position, carList.get(position).getId(), true);
                } else {
                    if (isLogin && state == 2) {
                        holder.iv_collection.setImageResource(R.drawable.car_collect_on);
                    }
                    collectionListener.onCollectionClick(position, carList.get(position).getId(), false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

        });

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payload the full bind runs. Otherwise only the first payload is read, and only
        // "update_collection" changes the view; for "update_time" nothing is redrawn.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            String action = (String) payloads.get(0);
            HomeCarData.DataBean data = carList.get(position);
            if (action.equals("update_collection")) {
                if (data.isIs_collection()) {
                    holder.iv_collection.setImageResource(R.drawable.car_collect_on);
                } else {
                    holder.iv_collection.setImageResource(R.drawable.car_collect_off);
                }
            }
        }
    }

    /**
     * Also holds the countdown, divider and time views. The bind methods shown do not set these.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_car, ll_time, ll_divider;
        private TextView tv_carNumber;
        private RoundCornerImageView iv_carPic;
        private EllipsizxingTextView tv_carDesc;
        private TextView tv_carYear;
        private ImageView iv_collection;
        private TextView tv_hour, tv_minute, tv_second;
        private TextView tv_detail;
        private ImageView iv_gold;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_car = itemView.findViewById(R.id.ll_car);
            tv_carNumber = itemView.findViewById(R.id.tv_carNumber);
            iv_carPic = itemView.findViewById(R.id.iv_carPic);
            tv_carDesc = itemView.findViewById(R.id.tv_carDesc);
            tv_carYear = itemView.findViewById(R.id.tv_carYear);
            iv_collection = itemView.findViewById(R.id.iv_collection);
            tv_hour = itemView.findViewById(R.id.tv_hour);
            tv_minute = itemView.findViewById(R.id.tv_minute);
            tv_second = itemView.findViewById(R.id.tv_second);
            tv_detail = itemView.findViewById(R.id.tv_detail);
            ll_time = itemView.findViewById(R.id.ll_time);
            ll_divider = itemView.findViewById(R.id.ll_divider);
            iv_gold = itemView.findViewById(R.id.iv_gold);

        }
    }

    /**
     * On a timer thread, moves the page's current_time one second forward, e.g. a parsed time of t
     * ms becomes t + 1000. It then posts one message per row so the redraw happens on the
     * handler's thread.
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {
            // Returning here before touching homeCarData means an empty list never needs a stored
            // page.
            if (carList.isEmpty())
                return;
            int size = carList.size();

            String currentTime = homeCarData.getCurrent_time();
            long currentMillis = TimeUtils.getTime(currentTime);
            long nextMillis = currentMillis + 1000;
            homeCarData.setCurrent_time(TimeUtils.getDateToString4(nextMillis));

            for (int i = 0; i < size; i++) {
                Message message = mHandler.obtainMessage(1);
                message.arg1 = i;
                mHandler.sendMessage(message);
            }
        }
    }
}
