/*
 * Lists search-history strings, one label per row, and reports the text of a tapped row to a
 * HistoryClickListener. The list starts empty and is swapped as a whole through setNewData, which
 * redraws every row. setSearchHistoryListener must be called before any row can be tapped, since
 * the click handler calls the listener directly.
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
import com.elvarix.mdcar.callback.HistoryClickListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    private ArrayList<String> lists;
    private Activity mActivity;
    private HistoryClickListener searchHistoryListener;

    public HistoryAdapter(Activity mActivity) {
        this.mActivity = mActivity;

        // Starting with an empty list lets getItemCount return 0 before setNewData is ever called.
        lists = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public void setNewData(ArrayList<String> lists) {
        // Keeps the caller's list itself, so later changes to it show only after another notify
        // call.
        this.lists = lists;
        notifyDataSetChanged();
    }

    public void setSearchHistoryListener(HistoryClickListener searchHistoryListener) {
        this.searchHistoryListener = searchHistoryListener;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        final String name = lists.get(position);
        holder.tv_label_name.setText(name);

        holder.rl_history.setOnClickListener(v -> {
            // Passes the row's text captured at bind time, rather than its position.
            searchHistoryListener.onHistoryClick(name);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });


    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_history, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_label_name;
        private RelativeLayout rl_history;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_label_name = itemView.findViewById(R.id.tv_label_name);
            rl_history = itemView.findViewById(R.id.rl_history);
        }
    }

}
