/*
 * Shows the cities of one group as a grid of names. Tapping a name posts a MsgEvent tagged
 * "chooseCity" with that name on the default EventBus, then finishes the activity passed in.
 */
package com.elvarix.mdcar.sort;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.data.CityData;
import com.elvarix.mdcar.event.MsgEvent;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CityGridAdapter extends RecyclerView.Adapter<CityGridAdapter.CityViewHolder> {

    private Activity activity;
    /**
     * Owned by the adapter and filled only through setNewData.
     */
    private List<CityData.DataBean.CityBean> cities;


    /**
     * With false the held cities are cleared first, so the given list replaces them; with true it
     * is appended.
     */
    public void setNewData(List<CityData.DataBean.CityBean> cities, boolean loadMoreFinished) {
        if (!loadMoreFinished) {
            this.cities.clear();
        }
        this.cities.addAll(cities);
        notifyDataSetChanged();
    }

    public CityGridAdapter(Activity activity, String fromSource) {
        this.activity = activity;
        cities = new ArrayList<>();
    }

    @Override
    @NonNull
    public CityViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_city_view, viewGroup, false);
        return new CityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CityViewHolder viewHolder, int i) {
        viewHolder.nameView.setText(cities.get(i).getCityName());
        viewHolder.nameView.setOnClickListener(v -> {
            // The name is read at tap time from the position this row was bound at, and the event
            // is posted before finish so subscribers receive it while the picker closes.
            EventBus.getDefault().post(new MsgEvent(cities.get(i).getCityName(), "chooseCity"));
            activity.finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    class CityViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public CityViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_city_tv);
        }
    }
}
