/*
 * Lists deals still at auction, each with an hour, minute and second countdown to its auction end.
 * setNewData stops the old timer, updates the rows and starts a java.util.Timer task. Every second
 * that task moves the page's shared current time forward by one second and posts one message per
 * row to a Handler on the thread that built the adapter. The Handler turns each message into
 * notifyItemChanged with the "update_time" payload, and the payload bind redraws only the
 * countdown. notifyColl switches the delete-checkbox mode, and destroy stops the timer and drops
 * queued ticks.
 */
package com.elvarix.mdcar.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.DealData2;
import com.elvarix.mdcar.utils.TimeUtils;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.view.EllipsizxingTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class DealingAdapter extends RecyclerView.Adapter<DealingAdapter.ViewHolder> {

    /**
     * Mode text from notifyColl: "编辑" hides the delete checkbox and "取消" shows it unchecked; null,
     * empty or other values leave it as it is.
     */
    private String tag;
    /**
     * Created in setNewData and set to null by destroy. A cancelled java.util.Timer cannot
     * schedule again, so a new one is made after each destroy.
     */
    private Timer mTimer;
    private ItemClickListener onRecItemClickListener = null;
    private Activity mActivity;
    private List<DealData2.DataBean> carList;
    /**
     * Holds the shared clock: MyTask writes current_time on the timer thread, and the binds read
     * it on the Handler's thread.
     */
    private DealData2 dealData2;
    /**
     * Tied to the looper of the constructing thread; requireNonNull makes the constructor throw on
     * a thread without a looper.
     */
    private Handler mHandler;
    private MyTask mTask;


    public DealingAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        carList = new ArrayList<>();
        // what 1 is a countdown tick and arg1 is the row index it targets.
        mHandler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == 1) {
                    // A non-empty payload makes RecyclerView call the three-argument bind, which
                    // only rewrites the countdown texts.
                    notifyItemChanged(msg.arg1, "update_time");
                }


            }
        };
        mTask = new MyTask();
    }

    public void destroy() {
        // Drops ticks already queued, so none from the old timer reach rows after the list
        // changes.
        mHandler.removeMessages(1);
        if (mTimer != null) {
            mTimer.cancel();
            // purge clears cancelled tasks from the timer's queue before the reference is dropped.
            mTimer.purge();
            mTimer = null;
        }

    }


    @Override
    public int getItemCount() {
        return carList.size();
    }

    public void notifyColl(String tag) {
        this.tag = tag;
        // Rebinds every row so the checkbox visibility follows the new tag.
        notifyDataSetChanged();
    }


    public void setNewData(DealData2 dealData2, boolean isLoadMore) {
        this.dealData2 = dealData2;
        // Stops the old timer before the list is changed; mTimer is null afterwards, so a new
        // Timer is created below.
        destroy();
        if (!isLoadMore) {
            carList.clear();
        }
        carList.addAll(dealData2.getData());
        notifyDataSetChanged();
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTask != null) {
            // A TimerTask can be scheduled only once, so the old one is cancelled and a new MyTask
            // is made for each schedule.
            mTask.cancel();
        }
        mTask = new MyTask();
        // First tick runs at once, then every 1000 ms, on the timer's background thread.
        mTimer.schedule(mTask, 0, 1000);

    }

    public void setOnRecItemClickListener(ItemClickListener onItemClickListener) {
        this.onRecItemClickListener = onItemClickListener;
    }


    @NonNull
    @Override
    public DealingAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dealing, parent, false);


        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DealingAdapter.ViewHolder holder, int position) {

        DealData2.DataBean dataBean = carList.get(position);

        holder.tv_carNumber.setText("" + dataBean.getCar_num());
        holder.tv_carDesc.setMaxLines(2);
        //描述
        holder.tv_carDesc.setText(dataBean.getCar_attrs());

        //年限
        holder.tv_carYear.setText(dataBean.getRegister_time() + " | " + ValidateUtil.getValue(dataBean.getMile()) + "万公里");
        //车型图片
        Glide.with(mActivity).asDrawable().load(dataBean.getLogo_image()).placeholder(R.drawable.car_image_placeholder).error(R.drawable.car_image_placeholder).apply(RequestOptions.bitmapTransform(new RoundedCorners(20)))
                .into(holder.iv_carPic);


        //点击
        holder.ll_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecItemClickListener != null) {
                    onRecItemClickListener.onItemClick(position);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        long difference;
        // Uses the page's current time when it has one, and the device clock otherwise. Example:
        // an end of 12:00:00 and a current time of 11:58:30 give 90000 ms.
        if (!ValidateUtil.isEmpty(dealData2.getCurrent_time())) {
            long endTime = TimeUtils.getTime(dataBean.getAuction_endtime());
            long timeNow = TimeUtils.getTime(dealData2.getCurrent_time());

            difference = endTime - timeNow;
        } else {
            long endTime = TimeUtils.getTime(dataBean.getAuction_endtime());
            long timeNow = System.currentTimeMillis();

            difference = endTime - timeNow;
        }


        // Integer division means that with less than one whole second left, or past the end, the
        // labels read 00. Example: 999 ms / 1000 = 0.
        if (difference / 1000 > 0) {
            ArrayList<String> times = TimeUtils.parseTime(difference);
            holder.tv_hour.setText(times.get(0));
            holder.tv_minute.setText(times.get(1));
            holder.tv_second.setText(times.get(2));
        } else {
            holder.tv_hour.setText("00");
            holder.tv_minute.setText("00");
            holder.tv_second.setText("00");
        }


        // Checkbox state is set only for the two known tags, so a rebind in another mode keeps
        // whatever the holder showed before.
        if (!ValidateUtil.isEmpty(tag)) {
            if (tag.equals("编辑")) {
                holder.cb_delete.setVisibility(View.GONE);
            } else if (tag.equals("取消")) {
                holder.cb_delete.setChecked(false);
                holder.cb_delete.setVisibility(View.VISIBLE);
            }
        }

        // Rows with status "PUBLISH-2" show the record label in place of the countdown. INVISIBLE
        // keeps the countdown's space in the layout, and a null status throws at equals.
        if (dataBean.getStatus().equals("PUBLISH-2")) {
            holder.tv_record.setVisibility(View.VISIBLE);
            holder.ll_time.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_record.setVisibility(View.GONE);
            holder.ll_time.setVisibility(View.VISIBLE);
        }

    }

    /*
     * onBindViewHolder() -> onBindViewHolder(holder,position)
     * */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads mean a full bind. Only tick messages pass the "update_time" payload.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            DealData2.DataBean dataBean = carList.get(position);

            long difference;

            long endTime = TimeUtils.getTime(dataBean.getAuction_endtime());
            // Reads the page's current time, which MyTask has already moved forward one second
            // before posting this tick.
            long timeNow = TimeUtils.getTime(dealData2.getCurrent_time());

            difference = endTime - timeNow;


            // With one second or less left the texts are left unchanged here, while the full bind
            // writes 00.
            if (difference / 1000 > 0) {
                ArrayList<String> times = TimeUtils.parseTime(difference);
                holder.tv_hour.setText(times.get(0));
                holder.tv_minute.setText(times.get(1));
                holder.tv_second.setText(times.get(2));
            }


        }

    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_carNumber;
        private ImageView iv_carPic;

        private EllipsizxingTextView tv_carDesc;
        private TextView tv_carYear;
        //拍卖倒计时
        private TextView tv_hour;
        private TextView tv_minute;
        private TextView tv_second;
        private LinearLayout ll_time;
        private LinearLayout ll_car;
        //编辑
        private CheckBox cb_delete;
        //记录
        private TextView tv_record;

        /**
         * Each id must exist in item_dealing, or that field stays null and binding throws on it.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_car = itemView.findViewById(R.id.ll_car);
            ll_time = itemView.findViewById(R.id.ll_time);
            tv_carNumber = itemView.findViewById(R.id.tv_carNumber);
            tv_record = itemView.findViewById(R.id.tv_record);
            iv_carPic = itemView.findViewById(R.id.iv_carPic);
            tv_carDesc = itemView.findViewById(R.id.tv_carDesc);
            tv_carYear = itemView.findViewById(R.id.tv_carYear);
            tv_hour = itemView.findViewById(R.id.tv_hour);
            tv_minute = itemView.findViewById(R.id.tv_minute);
            tv_second = itemView.findViewById(R.id.tv_second);
            cb_delete = itemView.findViewById(R.id.cb_delete);
        }
    }

    /**
     * Runs on the Timer thread every second and only posts messages, so views are changed on the
     * Handler's thread.
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {
            if (carList.isEmpty())
                return;
            int size = carList.size();
            DealData2 dealData = dealData2;
            long millis = 0;
            // On the first tick with no current time on the page, the clock starts from the device
            // time. Once current_time is written back, later ticks read it.
            if (ValidateUtil.isEmpty(dealData.getCurrent_time())) {
                millis = System.currentTimeMillis();
            } else {
                millis = TimeUtils.getTime(dealData.getCurrent_time());
            }
            // Example: 10:00:00 is stored as 10:00:01. TimeUtils.getTime has to parse what
            // getDateToString4 writes, or the clock would not advance from tick to tick.
            dealData.setCurrent_time(TimeUtils.getDateToString4(millis + 1000));
            // Posts one tick for every index from 0 to size-1, with size read before the loop,
            // whether or not the row is on screen.
            for (int i = 0; i < size; i++) {
                Message message = mHandler.obtainMessage(1);
                message.arg1 = i;
                mHandler.sendMessage(message);
            }

        }
    }
}
