/*
 * Lists car condition entries from the JSON string passed in the arguments under result, using a
 * vertical RecyclerView. onCreate keeps the host activity, a Gson instance and the string.
 * onCreateView then sets up the RecyclerView before bindAdapter parses the JSON and attaches a
 * CarDetailDescAdapter built from getCar_condition().
 */
package com.elvarix.mdcar.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.adapter.CarDetailDescAdapter;
import com.elvarix.mdcar.data.CarDetailData;

public class CarDetail2Fragment extends BaseFragment {

    private Activity activity;
    private View rootView;
    private Gson gson;
    private RecyclerView recyclerView;
    private String json;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        gson = new Gson();
        json = getArguments().getString("result");

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_car_detail2, container, false);
        initRecyclerView();
        bindAdapter();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void bindAdapter() {
        CarDetailData carDetailData = gson.fromJson(json, CarDetailData.class);
        final CarDetailDescAdapter adapter = new CarDetailDescAdapter(activity, carDetailData.getData().getCar_condition());
        recyclerView.setAdapter(adapter);
    }

    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.detail_desc);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is turned off so an enclosing scroll container moves the list along
        // with the page, and fixed size tells RecyclerView that adapter changes don't resize it.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
    }
}
