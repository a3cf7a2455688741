/*
 * Displays twelve car detail fields from a JSON string passed in the fragment arguments under the
 * key result. onCreate stores that string and a Gson instance. onCreateView inflates the layout,
 * finds the TextViews in initViews and only then parses and fills them in bindData, which relies
 * on that order. The JSON is parsed again each time the view is recreated.
 */
package com.elvarix.mdcar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.data.CarDetailData;
import com.elvarix.mdcar.utils.ValidateUtil;

public class CarDetail1Fragment extends BaseFragment {

    private View rootView;
    private Gson gson;
    private TextView mileage;
    private TextView registerTime;
    private TextView carLocation;
    private TextView displacement;
    private TextView color;
    private TextView mtAt;
    private TextView skylight;
    private TextView remark;
    private TextView loan;
    private TextView useNature;
    private TextView transferCount;
    private TextView deliveryTime;
    /**
     * Must be present in the arguments: a missing bundle throws in onCreate, and a null string
     * makes fromJson return null, so bindData fails on getData().
     */
    private String json;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        json = getArguments().getString("result");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_car_detail1, container, false);
        initViews();
        bindData();
        return rootView;
    }

    /**
     * Calls super, so BaseFragment's analytics tracking still runs.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void bindData() {
        // Parses the whole response once per view creation, and every field below is read through
        // getData() of that single result.
        CarDetailData carDetailData = gson.fromJson(json, CarDetailData.class);
        mileage.setText(ValidateUtil.getValue(carDetailData.getData().getMile()) + "万公里");
        registerTime.setText(carDetailData.getData().getRegister_time());
        carLocation.setText(carDetailData.getData().getCar_no_location());
        displacement.setText(carDetailData.getData().getDisplacement());
        color.setText(carDetailData.getData().getColor());
        mtAt.setText(carDetailData.getData().getMt_at());
        skylight.setText(carDetailData.getData().getIs_skylight());
        remark.setText(carDetailData.getData().getRemark());
        loan.setText(carDetailData.getData().getIs_loan());
        useNature.setText(carDetailData.getData().getUse_nature());
        // Appending an empty string turns the int into text; passing the int straight to setText
        // would be read as a string resource id.
        transferCount.setText(carDetailData.getData().getTransfer_count() + "");
        deliveryTime.setText(carDetailData.getData().getDelivery_time());
    }

    private void initViews() {
        mileage = rootView.findViewById(R.id.car_mileage);
        registerTime = rootView.findViewById(R.id.car_register_time);
        carLocation = rootView.findViewById(R.id.car_location);
        displacement = rootView.findViewById(R.id.car_displacement);
        color = rootView.findViewById(R.id.car_color);
        mtAt = rootView.findViewById(R.id.car_mt_at);
        skylight = rootView.findViewById(R.id.car_skylight);
        remark = rootView.findViewById(R.id.car_remark);
        loan = rootView.findViewById(R.id.car_loan);
        useNature = rootView.findViewById(R.id.car_use_nature);
        transferCount = rootView.findViewById(R.id.car_transfer_count);
        deliveryTime = rootView.findViewById(R.id.car_delivery_time);
    }
}
