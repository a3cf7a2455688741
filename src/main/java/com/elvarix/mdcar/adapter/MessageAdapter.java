/*
 * Shows a paged list of messages with time, title and content, filled from MessageData pages
 * through setNewData, which either replaces or appends rows. notifyAll(String) stores a tag and
 * redraws all rows; while the tag is non-null, each bound row hides its tv_msgPoint view.
 * notifyPos redraws a single row, and taps are passed as positions to an optional
 * ItemClickListener.
 */
package com.elvarix.mdcar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.MessageData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    private Activity mActivity;
    private ItemClickListener onRecItemClickListener = null;
    /**
     * The last page passed to setNewData; rows are read from messageList, which builds up across
     * pages.
     */
    private MessageData messageData;
    private List<MessageData.DataBean> messageList;
    private String tag;

    public MessageAdapter(Activity mActivity) {
        this.mActivity = mActivity;

        messageList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    /**
     * A String overload unrelated to Object.notifyAll; storing any non-null tag makes every row
     * bound afterwards hide tv_msgPoint.
     */
    public void notifyAll(String tag) {
        this.tag = tag;
        notifyDataSetChanged();
    }

    /**
     * Rebinds only the row at position; the list contents are not changed here.
     */
    public void notifyPos(int position) {
        notifyItemChanged(position);
    }

    /**
     * When isLoadMore is true, the new page is appended to the rows already shown; when false, the list
     * is cleared first. messageData.getData() must not be null.
     */
    public void setNewData(MessageData messageData, boolean isLoadMore) {
        this.messageData = messageData;
        if (!isLoadMore)
            messageList.clear();
        // A fresh load of 10 rows followed by two load-more pages of 10 leaves 30 rows.
        messageList.addAll(messageData.getData());
        notifyDataSetChanged();
    }

    public void setOnRecItemClickListener(ItemClickListener onRecItemClickListener) {
        this.onRecItemClickListener = onRecItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        final MessageData.DataBean dataBean = messageList.get(position);

        holder.tv_time.setText(dataBean.getCreate_time());
        holder.tv_msgTitle.setText(dataBean.getTitle());
        holder.tv_msgContent.setText(dataBean.getContent());

        // The tag applies to every row alike, not to individual messages.
        if (tag != null) {
            holder.tv_msgPoint.setVisibility(View.GONE);
        }
        holder.rl_message.setOnClickListener(v -> {
            // The listener is optional, so a tap without one only reaches the analytics call.
            if (onRecItemClickListener != null)
                onRecItemClickListener.onItemClick(position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_time, tv_msgTitle, tv_msgContent, tv_msgPoint;
        private RelativeLayout rl_message;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            rl_message = itemView.findViewById(R.id.rl_message);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_msgTitle = itemView.findViewById(R.id.tv_msgTitle);
            tv_msgContent = itemView.findViewById(R.id.tv_msgContent);
            tv_msgPoint = itemView.findViewById(R.id.tv_msgPoint);
        }
    }
}
