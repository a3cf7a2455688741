/*
 * Lists city groups vertically, each row showing the group's title above a nested three-column
 * CityGridAdapter with that group's cities. setNewData fills the groups, and the SectionIndexer
 * methods map side-bar letters to group positions and positions back to the char of each group
 * word. The "热" group gets the fixed title "热门城市", and binding drops its "全国" entries.
 */
package com.elvarix.mdcar.sort;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.callback.BrandClickListener;
import com.elvarix.mdcar.data.CityData;

import java.util.ArrayList;
import java.util.List;

public class CityGroupAdapter extends RecyclerView.Adapter<CityGroupAdapter.GroupViewHolder> implements SectionIndexer {

    private Activity activity;
    private String fromSource;
    /**
     * Made once in the constructor and only cleared or appended to by setNewData.
     */
    private List<CityData.DataBean> groups;

    public CityGroupAdapter(Activity activity, String fromSource) {
        this.activity = activity;
        this.fromSource = fromSource;
        groups = new ArrayList<>();
    }

    public void setBrandClickListener(BrandClickListener brandClickListener) {
    }

    @Override
    @NonNull
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_group_view, viewGroup, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder viewHolder, int i) {
        // For the "热" group the loop removes cities named "全国" in place from the list that getCity
        // returns, so the change stays in that group object.
        if (groups.get(i).getWord().equals("热")) {
            viewHolder.titleView.setText("热门城市");
            for (int j = 0; j < groups.get(i).getCity().size(); j++) {
                if (groups.get(i).getCity().get(j).getCityName().equals("全国")) {
                    groups.get(i).getCity().remove(j);
                }
            }
        } else {
            viewHolder.titleView.setText(groups.get(i).getWord());
        }
        // Each bind creates its own three-column layout manager and grid adapter for the row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
        viewHolder.cityList.setLayoutManager(gridLayoutManager);
        CityGridAdapter gridAdapter = new CityGridAdapter(activity, fromSource);
        viewHolder.cityList.setAdapter(gridAdapter);
        // false makes the grid show exactly this group's cities.
        gridAdapter.setNewData(groups.get(i).getCity(), false);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the first group whose upper-cased first char equals section, or -1. For words
        // "@","热","A","B" and section 'B' it returns 3.
        for (int i = 0; i < getItemCount(); i++) {
            char firstChar = groups.get(i).getWord().toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Uses the word's first char as it is, without upper-casing.
        return groups.get(position).getWord().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * false clears the held groups so the new ones replace them; true appends, e.g. 3 held plus 2
     * given gives 5.
     */
    public void setNewData(List<CityData.DataBean> groups, boolean loadMoreFinished) {
        if (!loadMoreFinished) {
            this.groups.clear();
        }
        this.groups.addAll(groups);
        notifyDataSetChanged();
    }


    class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        RecyclerView cityList;


        GroupViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.city_title_name);
            cityList = itemView.findViewById(R.id.city_grid);
        }
    }
}
