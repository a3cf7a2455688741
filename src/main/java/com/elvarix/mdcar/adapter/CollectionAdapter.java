/*
 * Shows the user's collected used cars with an auction countdown per row, and a checkbox mode for
 * picking rows to delete. A Timer started in the constructor ticks every second on its own thread.
 * Each tick moves collectionData's current time on by one second and posts a message for each row
 * that still has time left. The Handler, on the thread that built the adapter, turns each message
 * into notifyItemChanged with a payload, and the three-argument onBindViewHolder then redraws the
 * countdown. notifyCheck switches checkbox mode, checkbox taps fill deleteId and deletePosition,
 * notifyAllColl removes the picked rows, and destroy stops the timer.
 */
package com.elvarix.mdcar.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.CollectionData;
import com.elvarix.mdcar.utils.TimeUtils;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.view.EllipsizxingTextView;
import com.elvarix.mdcar.view.RoundCornerImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class CollectionAdapter extends RecyclerView
        .Adapter<CollectionAdapter.ViewHolder> {

    private Activity mActivity;
    //数据集
    private List<CollectionData.DataBean> carList;

    //全部的数据集
    private CollectionData collectionData;

    //条目点击事件
    private ItemClickListener onRecItemClickListener = null;


    /**
     * Holds the used-car ids of the checked rows as strings; a checkbox's state on rebind is
     * restored from this list.
     */
    private ArrayList<String> deleteId;
    /**
     * Holds the positions of the checked rows as decimal strings; notifyAllColl parses them back
     * to ints.
     */
    private ArrayList<String> deletePosition;
    /**
     * The last mode passed to notifyCheck. "编辑" hides the checkboxes and clears the picks, "取消"
     * shows them unchecked, and null or empty leaves the checkboxes as they are.
     */
    private String tag;
    private MyTask mTask;

    private Timer mTimer;
    private Handler mHandler;


    public CollectionAdapter(Activity activity) {
        mActivity = activity;
        carList = new ArrayList<>();
        deleteId = new ArrayList<>();
        deletePosition = new ArrayList<>();

        // Bound to the calling thread's looper; requireNonNull throws if that thread has none, so
        // the adapter must be built on a looper thread such as the main thread. A message with
        // what 1 carries a row index in arg1 and redraws only that row's countdown.
        mHandler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == 1) {
                    notifyItemChanged(msg.arg1, "update_time");
                }
            }
        };

        mTask = new MyTask();
        mTimer = new Timer();
        // The first tick comes after one second, then one every second until destroy cancels the
        // timer.
        mTimer.schedule(mTask, 1000, 1000);


    }

    public void clearDeleteId() {
        deleteId.clear();
    }

    public void clearDeletePos() {
        deletePosition.clear();
    }


    /**
     * Drops queued redraws and stops the timer; the null check makes a second call do nothing. No
     * countdown updates are posted after this.
     */
    public void destroy() {
        mHandler.removeMessages(1);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }


    public ArrayList<String> getDeleteId() {
        return deleteId;
    }


    public ArrayList<String> getDeletePosition() {
        return deletePosition;
    }

    @Override
    public int getItemCount() {
        return carList.size();
    }

    /**
     * Picks "5" and "2" sort to 2 then 5, so index 2 is removed first, and the old row 5, now at
     * 4, is removed next. The pick lists are left as they are; clearDeleteId and clearDeletePos
     * reset them.
     */
    public void notifyAllColl() {
        // 按数值升序排列，删除时逐个减去已删除的数量
        Collections.sort(deletePosition, (first, second) -> Integer.compare(Integer.parseInt(first), Integer.parseInt(second)));

        for (int i = 0; i < deletePosition.size(); i++) {
            carList.remove(Integer.parseInt(deletePosition.get(i)) - i);
            notifyItemRemoved(Integer.parseInt(deletePosition.get(i)) - i);
        }
    }

    public void notifyCheck(String tag) {
        this.tag = tag;
        notifyDataSetChanged();
    }


    /**
     * Removes one row with an item-removed notice. The other rows are not rebound, which is why
     * the row click handler reads holder.getAdapterPosition() rather than the bound position.
     */
    public void notifyColl(int position, String tag) {
        carList.remove(position);
        notifyItemRemoved(position);
    }


    /**
     * Keeps the newest response, whose current time is the base the countdown counts from. A
     * load-more page is appended; any other call replaces the list.
     */
    public void setNewData(CollectionData collectionData, boolean isLoadMore) {
        this.collectionData = collectionData;

        if (!isLoadMore) {
            carList.clear();

        }
        carList.addAll(collectionData.getData());
        notifyDataSetChanged();
    }


    /**
     * 点击回调
     */

    public void setOnRecItemClickListener(ItemClickListener listener) {
        onRecItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CollectionData.DataBean dataBean = carList.get(position);

        holder.tv_carNumber.setText(dataBean.getUsed_car().getCar_num() + "");

        holder.tv_carDesc.setMaxLines(2);
        holder.tv_carDesc.setText(dataBean.getUsed_car().getCar_attrs());

        holder.tv_carYear.setText(dataBean.getUsed_car().getRegister_time() + " | " +
                ValidateUtil.getValue(dataBean.getUsed_car().getMile()) + "万公里");

        RequestBuilder<Drawable> requestBuilder = Glide.with(mActivity).asDrawable();
        requestBuilder.load(dataBean.getUsed_car().getLogo_image());
        requestBuilder.placeholder(R.drawable.bg_logo).error(R.drawable.bg_logo).into(holder.iv_carPic);

        holder.ll_car.setOnClickListener(v -> {
            if (onRecItemClickListener != null) {
                // getAdapterPosition gives the row's current place even after notifyColl or
                // notifyAllColl has shifted it.
                onRecItemClickListener.onItemClick(holder.getAdapterPosition());

            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        });


        String status = dataBean.getUsed_car().getStatus();
        // Any status containing "PUBLISH", or exactly "CANDIDATE", gets the 竞价中 label; DEAL,
        // CONFIRM and FAIL each get their own label.
        if (status.contains("PUBLISH") || status.equals("CANDIDATE")) {
            holder.tv_detail.setText("竞价中");
        } else {
            if (status.equals("DEAL")) {
                holder.tv_detail.setText("待成交");
            } else if (status.equals("CONFIRM")) {
                holder.tv_detail.setText("已成交");
            } else if (status.equals("FAIL")) {
                holder.tv_detail.setText("交易结束");
            }
        }

        if (!ValidateUtil.isEmpty(tag)) {
            if (tag.equals("编辑")) {
                // While the mode stays "编辑", each bind empties both pick lists, so any full redraw
                // in this mode drops earlier picks.
                deleteId.clear();
                deletePosition.clear();
                holder.cb_delete.setVisibility(View.GONE);
            } else if (tag.equals("取消")) {
                holder.cb_delete.setChecked(false);
                holder.cb_delete.setVisibility(View.VISIBLE);
            }
        }

        // isPressed limits updates to real taps, because the setChecked calls below also fire this
        // listener when a recycled row is rebound. The values are strings, so remove takes out the
        // matching entry, not the entry at that index.
        holder.cb_delete.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                if (isChecked) {
                    deleteId.add(carList.get(holder.getAdapterPosition()).getUsed_car().getId() + "");
                    deletePosition.add(holder.getAdapterPosition() + "");
                } else {
                    deleteId.remove(carList.get(holder.getAdapterPosition()).getUsed_car().getId() + "");
                    deletePosition.remove(holder.getAdapterPosition() + "");
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);

        });

        // Restores the checkbox from deleteId, because a recycled holder still shows the previous
        // row's state.
        if (deleteId.contains(carList.get(position).getUsed_car().getId() + "")) {
            holder.cb_delete.setChecked(true);
        } else {
            holder.cb_delete.setChecked(false);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // RecyclerView's default three-argument bind calls the two-argument one, so a full bind
        // runs here, and the payload branch then lays the countdown over it.
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Milliseconds left, computed as the auction end time minus the ticking current time
            // in collectionData.
            long remaining = TimeUtils.getTime(carList.get(position).getUsed_car().getAuction_endtime()) - TimeUtils.getTime(collectionData.getCurrent_time());

            // Integer division asks for at least one whole second. With 1500 ms left the result is
            // 1 and the timer shows; with 999 ms it is 0 and the status text shows instead.
            // INVISIBLE keeps the timer's space in the layout.
            if (remaining / 1000 > 0) {
                // The first three entries fill the hour, minute and second views, in that order.
                ArrayList<String> times = TimeUtils.parseTime(remaining);

                holder.tv_hour.setText(times.get(0));
                holder.tv_minute.setText(times.get(1));
                holder.tv_second.setText(times.get(2));
                holder.tv_detail.setVisibility(View.GONE);
                holder.ll_time.setVisibility(View.VISIBLE);
            } else {
                holder.tv_detail.setVisibility(View.VISIBLE);
                holder.ll_time.setVisibility(View.INVISIBLE);
            }
        }

    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_carNumber;
        private RoundCornerImageView iv_carPic;
        private EllipsizxingTextView tv_carDesc;
        private TextView tv_carYear;
        private TextView tv_hour;
        private TextView tv_minute;
        private TextView tv_second;
        private LinearLayout ll_time;
        private LinearLayout ll_car;
        private CheckBox cb_delete;
        private TextView tv_detail;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_car = itemView.findViewById(R.id.ll_car);
            tv_carNumber = itemView.findViewById(R.id.tv_carNumber);
            iv_carPic = itemView.findViewById(R.id.iv_carPic);
            tv_carDesc = itemView.findViewById(R.id.tv_carDesc);
            tv_carYear = itemView.findViewById(R.id.tv_carYear);
            tv_hour = itemView.findViewById(R.id.tv_hour);
            tv_minute = itemView.findViewById(R.id.tv_minute);
            tv_second = itemView.findViewById(R.id.tv_second);
            cb_delete = itemView.findViewById(R.id.cb_delete);
            tv_detail = itemView.findViewById(R.id.tv_detail);
            ll_time = itemView.findViewById(R.id.ll_time);
        }
    }

    /**
     * 用于更新倒计时时间
     */
    class MyTask extends TimerTask {

        @Override
        public void run() {
            // With no rows there is nothing to count down. This also keeps collectionData, which
            // only setNewData sets, from being read before any data has arrived.
            if (carList.isEmpty()) {
                return;
            }

            int size = carList.size();
            // Moves the shared current time on by 1000 ms per tick, so the countdown runs without
            // new server data; with no current time given, the device clock is the start. An
            // auction ending 3000 ms after the stored time gets redraws on the next two ticks and
            // none after.
            collectionData.setCurrent_time(TimeUtils.getDateToString4((ValidateUtil.isEmpty(collectionData.getCurrent_time()) ?
                    System.currentTimeMillis() : TimeUtils.getTime(collectionData.getCurrent_time())) + 1000L));

            for (int i = 0; i < size; i++) {
                long remaining = TimeUtils.getTime(carList.get(i).getUsed_car().getAuction_endtime()) - TimeUtils.getTime(collectionData.getCurrent_time());

                if (remaining / 1000 > 0) {
                    // This runs on the Timer thread, so the redraw goes through mHandler to reach
                    // the adapter's thread instead of calling notifyItemChanged here.
                    Message msg = mHandler.obtainMessage(1);
                    msg.arg1 = i;
                    mHandler.sendMessage(msg);
                }
            }

        }
    }


}
