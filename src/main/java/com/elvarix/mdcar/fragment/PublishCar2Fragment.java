/*
 * Second step of publishing a used car: a form that loads the car's saved details, lets the user
 * change them through pickers and typed fields, checks them and posts them back. Loading and
 * saving are asynchronous; their replies come back as ResultEvent messages keyed by request URL,
 * and onEventMainThread routes each reply. Car and city choices arrive as MsgEvent messages. The
 * carPicked and cityPicked flags stop a later server load from overwriting those choices. The form
 * is read into fields by validateForm, the submit request sends those fields, and a successful
 * save moves the host activity's pager to its next page.
 */
package com.elvarix.mdcar.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.PublishCarActivity;
import com.elvarix.mdcar.data.EditCarData;
import com.elvarix.mdcar.event.MsgEvent;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.sort.SortActivity;
import com.elvarix.mdcar.sort.SortCityActivity;
import com.elvarix.mdcar.utils.SensorsUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.TimeUtils;
import com.elvarix.mdcar.utils.UIUtils;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.elvarix.mdcar.view.NoScrollViewPager;
import com.elvarix.mdcar.view.widget.CustomDatePicker;
import com.elvarix.mdcar.view.widget.CustomDatePicker2;
import com.elvarix.mdcar.view.widget.PublishPicker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds one EditText per form field and a matching String that validateForm copies its trimmed
 * text into. The Strings are what gets submitted and what the option pickers start from.
 */
public class PublishCar2Fragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private EditText carInfoInput, registerTimeInput, cityInput, mileageInput, displacementInput, plateInput, useNatureInput, gearboxInput, skylightInput, colorInput, transferCountInput, loanStatusInput, deliveryTimeInput;
    private Button submitButton;
    private String carFullName;
    private String registerTime;
    private String mileage;
    private String displacement;
    private String plateNumber;
    private String gearbox;
    private String skylight;
    private String color;
    private String transferCount;
    private String useNature;
    private String loanStatus;
    private String deliveryTime;
    /**
     * Being static, these two values are shared by every instance and outlive a single fragment. A
     * brand chosen in one visit stays set in the next until it is replaced.
     */
    private static String cityName, brandName;
    private String carSeries, carModel;
    private Gson gson;
    private Activity activity;
    private String registrationYear = "1998"; // 默认年份
    private EditCarData editCarData;
    private NoScrollViewPager viewPager;
    /**
     * Set when a complete brand/series/model arrives from the car picker. fillForm reads it once
     * and clears it, so the pick survives exactly one server load.
     */
    private boolean carPicked = false;
    /**
     * Same one-shot role as carPicked, but for the city text set from a chooseCity message.
     */
    private boolean cityPicked = false;
    /**
     * Pattern.matches needs the whole string to match, so only a province character followed by
     * exactly one uppercase letter passes. "京A" matches, while "京A12345" and "京a" do not.
     */
    String plateRegex = "^[京津冀晋蒙辽吉黑苏浙皖闽赣鲁豫鄂湘粤桂琼渝川贵云藏陕甘青宁新沪][A-Z]{1}";    //车牌地址正则

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // activity must be set here, before onCreateView runs initViews, because initViews looks
        // up the pager through it.
        super.onCreate(savedInstanceState);
        activity = getActivity();
        gson = new Gson();
        // The registration stays active until onDestroy unregisters it, so replies and picker
        // messages are taken for the fragment's whole life.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound and given their default values straight after inflation. Any values
        // loaded later are written over those defaults.
        rootView = inflater.inflate(R.layout.fragment_publish_car2, container, false);
        initViews();
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both network replies come back here on the main thread, told apart by the request URL in the
     * tag. A result equal to "postError" marks a failed request and is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        if (tag.equals("https://api.carmarket.example/muc/customer/android/v1/edit_used_car_detail/")) {
            if (!result.equals("postError")) {
                // Keeping the parsed record also stops onResume from requesting it again.
                editCarData = gson.fromJson(result, EditCarData.class);
                fillForm(editCarData);
            }
        } else  //完善车辆信息提交
            if (tag.equals("https://api.carmarket.example/muc/customer/android/v1/add_car_images/")) {
                if (!result.equals("postError")) {
                    // Page index 2 of the shared pager is the step after this form. It is reached
                    // only when the save reply is not an error.
                    viewPager.setCurrentItem(2, true);
                    SensorsUtils.setCarinfoSubmitEvent(true, "", PublishCarActivity.getCarId());
                }

            }

    }


    /**
     * Collects the parts of the car model one message at a time, in any order, and takes the city
     * text. The full name is rebuilt only once brand, series and model are all non-empty, and
     * after that any later message rebuilds it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        String tag = event.getTag();
        if (tag.equals("car_brand")) {
            brandName = (String) event.getMsg();
        } else if (tag.equals("car_series")) {
            carSeries = (String) event.getMsg();
        } else if (tag.equals("car_model")) {
            carModel = (String) event.getMsg();
        } else if (tag.equals("chooseCity")) {
            cityInput.setText((String) event.getMsg());
            cityPicked = true;
        }
        if (!ValidateUtil.isEmpty(carModel) && !ValidateUtil.isEmpty(brandName) && !ValidateUtil.isEmpty(carSeries)) {
            // Example: brand "A", series "B", model "2016款 X" gives "A B 2016款 X".
            carFullName = brandName + " " + carSeries + " " + carModel;  //完善车辆信息车型
            carInfoInput.setText(carFullName);
            // The registration picker's start year comes from the model name when it begins with
            // four digits. "2016款 1.6L" has length over 5 and the prefix "2016", so
            // registrationYear becomes "2016". Any other name falls back to "1998".
            if (carModel.length() > 5 && ValidateUtil.isNumber(carModel.substring(0, 4))) {
                registrationYear = carModel.substring(0, 4);
            } else {
                registrationYear = "1998"; //默认年份
            }
            carPicked = true;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the record until one has arrived, so returning from a picker keeps what the user
        // has entered. The carPicked and cityPicked flags guard choices made before it arrives.
        if (editCarData == null) {
            HttpRequest.postForJson(activity,
                    "https://api.carmarket.example/muc/customer/android/v1/edit_used_car_detail/",
                    "token", SharedPrefsUtil.getValue(activity, "login_token", ""),
                    "used_car_id", PublishCarActivity.getCarId());
        }
    }

    /**
     * Copies the server record into the form. Fields that are empty on the server are left alone,
     * so the defaults from initViews stay.
     */
    private void fillForm(EditCarData editCarData) {
        // onResume loads the record until one has arrived. This guard keeps a model picked before
        // then from being overwritten by the server copy.
        if (!carPicked) {  //从车型选择界面回来，值得设置不能被改写
            carModel = editCarData.getData().getCar_model();  //车型
            carSeries = editCarData.getData().getCar_series();
            brandName = editCarData.getData().getBrand();
            // Builds the longest name the record supports: brand alone, then brand and series,
            // then brand, series and model once a model is present.
            carFullName = brandName;  // 车名 保留所有可能存在的情况
            if (!ValidateUtil.isEmpty(carSeries)) {
                carFullName = brandName + " " + carSeries;  //完善车辆信息车型
            }
            if (!ValidateUtil.isEmpty(carModel)) {
                carFullName = brandName + " " + carSeries + " " + carModel;  //完善车辆信息车型
            }
            carInfoInput.setText(carFullName);
        }
        // The flag protects only the load that fills the form.
        carPicked = false;
        if (!ValidateUtil.isEmpty(editCarData.getData().getRegister_time())) {  //上牌时间
            registerTimeInput.setText(editCarData.getData().getRegister_time());
        }
        // Same one-shot rule as carPicked: a city chosen in the city picker survives the load.
        if (!cityPicked && !ValidateUtil.isEmpty(editCarData.getData().getRegion())) {
            cityInput.setText(editCarData.getData().getRegion());
        }
        cityPicked = false;
        if (!ValidateUtil.isEmpty(editCarData.getData().getMile())) {
            mileageInput.setText(editCarData.getData().getMile());
        }
        if (!ValidateUtil.isEmpty(editCarData.getData().getDisplacement())) {
            displacementInput.setText(editCarData.getData().getDisplacement());
        }
        if (!ValidateUtil.isEmpty(editCarData.getData().getCar_no_location())) {
            // A stored plate prefix that fails plateRegex is not shown, so validateForm never
            // rejects a value that came from the server.
            if (Pattern.matches(plateRegex, editCarData.getData().getCar_no_location())) {
                plateInput.setText(editCarData.getData().getCar_no_location());
            }
        }
        if (!ValidateUtil.isEmpty(editCarData.getData().getMt_at())) {
            gearboxInput.setText(editCarData.getData().getMt_at());
        }
        if (!ValidateUtil.isEmpty(editCarData.getData().getIs_skylight())) {
            skylightInput.setText(editCarData.getData().getIs_skylight());
        }
        if (!ValidateUtil.isEmpty(editCarData.getData().getColor())) {
            colorInput.setText(editCarData.getData().getColor());
        }
        // Unlike the other fields, this one is always written, replacing the default "0" with the
        // record's count.
        transferCountInput.setText(String.valueOf( editCarData.getData().getTransfer_count()));
        if (!ValidateUtil.isEmpty(editCarData.getData().getUse_nature())) {
            useNatureInput.setText(editCarData.getData().getUse_nature());
        }
        if (!ValidateUtil.isEmpty(editCarData.getData().getIs_loan())) {
            loanStatusInput.setText(editCarData.getData().getIs_loan());
        }
        if (!ValidateUtil.isEmpty(editCarData.getData().getDelivery_time())) {
            deliveryTimeInput.setText(editCarData.getData().getDelivery_time());
        }
    }

    /**
     * The date picker is given the current date and TimeUtils.getYearData() as its range, and
     * opens on today. The chosen text goes straight into the delivery field.
     */
    private void showDeliveryDatePicker() {
        CustomDatePicker datePicker = new CustomDatePicker(activity,
                new CustomDatePicker.ResultHandler() {
                    @Override
                    public void handle(String time) { // 回调接口，获得选中的时间
                        deliveryTimeInput.setText(time);
                    }
                }, TimeUtils.getCurrentDate(), TimeUtils.getYearData());
        datePicker.showSpecificTime(true);
        datePicker.setIsLoop(false); // 不允许循环滚动
        datePicker.show(TimeUtils.getCurrentDate());
    }

    /**
     * The range starts in January of the year before registrationYear. Because the subtraction
     * runs before the string is joined, "2016" gives "2015-01" and the default "1998" gives
     * "1997-01". The range ends at the current month.
     */
    private void showRegisterDatePicker() {
        CustomDatePicker2 datePicker = new CustomDatePicker2(activity, new CustomDatePicker2.ResultHandler() {
            @Override
            public void handle(String time) {
                registerTimeInput.setText(time);
            }
        }, Integer.parseInt(registrationYear) - 1 + "-01", TimeUtils.getCurrentMonth());
        datePicker.showSpecificTime(true);
        datePicker.setIsLoop(false); // 不允许循环滚动
        datePicker.show(TimeUtils.getCurrentMonth());
    }

    private void initViews() {
        // The pager belongs to the host activity's layout, so it is found through activity rather
        // than rootView.
        viewPager = activity.findViewById(R.id.viewPager);
        submitButton = rootView.findViewById(R.id.btn_submit);
        deliveryTimeInput = rootView.findViewById(R.id.et_delivery_time);
        loanStatusInput = rootView.findViewById(R.id.et_loan_status);
        useNatureInput = rootView.findViewById(R.id.et_use_nature);
        transferCountInput = rootView.findViewById(R.id.et_transfer_count);
        colorInput = rootView.findViewById(R.id.et_color);
        skylightInput = rootView.findViewById(R.id.et_skylight);
        gearboxInput = rootView.findViewById(R.id.et_gearbox);
        plateInput = rootView.findViewById(R.id.et_plate_number);
        displacementInput = rootView.findViewById(R.id.et_displacement);
        mileageInput = rootView.findViewById(R.id.et_mileage);
        cityInput = rootView.findViewById(R.id.et_city);
        registerTimeInput = rootView.findViewById(R.id.et_register_time);
        carInfoInput = rootView.findViewById(R.id.et_car_info);

        // These defaults count as filled values for validateForm and stay unless the user or a
        // loaded record replaces them.
        gearboxInput.setText("自动");  //默认值
        skylightInput.setText("无");  //默认值
        transferCountInput.setText("0");
        useNatureInput.setText("非营运");
        loanStatusInput.setText("已还清贷款");

        // Mileage, displacement and plate get no listener because they are typed in. Every other
        // field opens a picker when tapped.
        carInfoInput.setOnClickListener(this);
        registerTimeInput.setOnClickListener(this);
        cityInput.setOnClickListener(this);
        gearboxInput.setOnClickListener(this);
        skylightInput.setOnClickListener(this);
        colorInput.setOnClickListener(this);
        transferCountInput.setOnClickListener(this);
        useNatureInput.setOnClickListener(this);
        loanStatusInput.setOnClickListener(this);
        deliveryTimeInput.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Each tapped view opens the picker or screen for its own field. Submit posts the form
        // only after validateForm passes.
        switch (v.getId()) {
            case R.id.et_car_info:
                Intent carIntent = new Intent(activity, SortActivity.class);
                carIntent.putExtra("from", "PublishCar2Fragment");
                // The model chosen there reaches this fragment as car_brand, car_series and
                // car_model messages handled in onMsgEvent.
                startActivityForResult(carIntent, 1002);
                break;
            case R.id.et_register_time:
                showRegisterDatePicker();
                break;
            case R.id.btn_submit:
                if (validateForm()) {  //提交信息
                    SensorsUtils.setCarSellProcessButtonsNameEvent("提交车辆信息下一步");
                    // Sends the values validateForm has just copied into fields; remark and
                    // is_accident are always empty. The reply is routed by this same URL in
                    // onEventMainThread.
                    HttpRequest.postForJson(activity,
                            "https://api.carmarket.example/muc/customer/android/v1/add_car_images/",
                            "token", SharedPrefsUtil.getValue(activity, "login_token", ""),
                            "remark", "",
                            "register_time", registerTime,
                            "used_car_id", PublishCarActivity.getCarId(),
                            "mile", mileage,
                            "car_attrs", carFullName,
                            "car_model", carModel,
                            "car_series", carSeries,
                            "brand", brandName,
                            "region", cityName,
                            "color", color,
                            "is_skylight", skylight,
                            "displacement", displacement,
                            "mt_at", gearbox,
                            "is_accident", "",
                            "use_nature", useNature,
                            "is_loan", loanStatus,
                            "transfer_count", transferCount,
                            "car_no_location", plateNumber,
                            "delivery_time", deliveryTime);
                }
                break;
            case R.id.et_city:
                // Started without a request code; the chosen city comes back through the
                // chooseCity message in onMsgEvent.
                startActivity(new Intent(activity, SortCityActivity.class)); //选择城市
                break;
            case R.id.et_delivery_time:
                showDeliveryDatePicker();
                break;
            case R.id.et_gearbox:
                showOptionPicker("选择车辆档位");
                break;
            case R.id.et_skylight:
                showOptionPicker("车辆有无天窗");
                break;
            case R.id.et_transfer_count:
                showOptionPicker("选择过户次数");
                break;
            case R.id.et_use_nature:
                showOptionPicker("选择车辆使用性质");
                break;
            case R.id.et_loan_status:
                showOptionPicker("车贷是否还清");
                break;
            case R.id.et_color:
                showOptionPicker("选择车身颜色");
                break;
        }
        // Runs after the switch, so every click is reported to analytics whichever branch ran.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * First copies every input's trimmed text into its field, then checks the fields in form
     * order. The first empty or invalid one shows a toast, reports the reason to analytics and
     * returns false. The submit request relies on these copies, so the reads must come before any
     * check returns.
     */
    private boolean validateForm() {
        carFullName = carInfoInput.getText().toString().trim();
        registerTime = registerTimeInput.getText().toString().trim();
        cityName = cityInput.getText().toString().trim();
        mileage = mileageInput.getText().toString().trim();
        displacement = displacementInput.getText().toString().trim();
        plateNumber = plateInput.getText().toString().trim();
        gearbox = gearboxInput.getText().toString().trim();
        skylight = skylightInput.getText().toString().trim();
        color = colorInput.getText().toString().trim();
        transferCount = transferCountInput.getText().toString().trim();
        useNature = useNatureInput.getText().toString().trim();
        loanStatus = loanStatusInput.getText().toString().trim();
        deliveryTime = deliveryTimeInput.getText().toString().trim();


        // Fails only when all three parts are empty; having any one of them moves on to the name
        // check below.
        if (ValidateUtil.isEmpty(brandName) && ValidateUtil.isEmpty(carSeries) && ValidateUtil.isEmpty(carModel)) {
            UIUtils.showToast(activity, "选择您的车型");
            SensorsUtils.setCarinfoSubmitEvent(false, "选择您的车型", PublishCarActivity.getCarId());
            return false;
        }

        if (ValidateUtil.isEmpty(carFullName)) {
            UIUtils.showToast(activity, "选择您的车型");
            SensorsUtils.setCarinfoSubmitEvent(false, "选择您的车型", PublishCarActivity.getCarId());
            return false;
        }

        if (ValidateUtil.isEmpty(registerTime)) {
            UIUtils.showToast(activity, "选择上牌时间");
            SensorsUtils.setCarinfoSubmitEvent(false, "选择上牌时间", PublishCarActivity.getCarId());
            return false;
        }
        if (ValidateUtil.isEmpty(cityName)) {
            UIUtils.showToast(activity, "选择城市");
            SensorsUtils.setCarinfoSubmitEvent(false, "选择城市", PublishCarActivity.getCarId());
            return false;
        }
        if (ValidateUtil.isEmpty(mileage)) {
            UIUtils.showToast(activity, "输入行驶里程");
            SensorsUtils.setCarinfoSubmitEvent(false, "输入行驶里程", PublishCarActivity.getCarId());
            return false;
        }
        if (ValidateUtil.isEmpty(displacement)) {
            UIUtils.showToast(activity, "输入排量");
            SensorsUtils.setCarinfoSubmitEvent(false, "输入排量", PublishCarActivity.getCarId());
            return false;
        }
        if (ValidateUtil.isEmpty(plateNumber)) {
            UIUtils.showToast(activity, "输入车牌地");
            SensorsUtils.setCarinfoSubmitEvent(false, "输入车牌地", PublishCarActivity.getCarId());
            return false;
        } else {
            // Applies the same whole-string rule as in fillForm, so a full plate such as "京A12345"
            // is rejected here.
            if (!Pattern.matches(plateRegex, plateNumber)) {
                UIUtils.showToast(activity, "输入正确的车牌地");
                SensorsUtils.setCarinfoSubmitEvent(false, "输入正确的车牌地", PublishCarActivity.getCarId());
                return false;
            }
        }
        if (ValidateUtil.isEmpty(gearbox)) {
            UIUtils.showToast(activity, "选择车辆档位");
            SensorsUtils.setCarinfoSubmitEvent(false, "选择车辆档位", PublishCarActivity.getCarId());
            return false;
        }
        if (ValidateUtil.isEmpty(skylight)) {
            UIUtils.showToast(activity, "选择有无车窗");
            SensorsUtils.setCarinfoSubmitEvent(false, "选择有无车窗", PublishCarActivity.getCarId());
            return false;
        }
        if (ValidateUtil.isEmpty(color)) {
            UIUtils.showToast(activity, "选择车身颜色");
            SensorsUtils.setCarinfoSubmitEvent(false, "选择车身颜色", PublishCarActivity.getCarId());
            return false;
        }
        if (ValidateUtil.isEmpty(transferCount)) {
            UIUtils.showToast(activity, "选择车辆过户次数");
            SensorsUtils.setCarinfoSubmitEvent(false, "选择车辆过户次数", PublishCarActivity.getCarId());
            return false;
        }
        if (ValidateUtil.isEmpty(useNature)) {
            UIUtils.showToast(activity, "选择车辆使用性质");
            SensorsUtils.setCarinfoSubmitEvent(false, "选择车辆使用性质", PublishCarActivity.getCarId());
            return false;
        }
        if (ValidateUtil.isEmpty(loanStatus)) {
            UIUtils.showToast(activity, "车贷是否还清");
            SensorsUtils.setCarinfoSubmitEvent(false, "车贷是否还清", PublishCarActivity.getCarId());
            return false;
        }
        if (ValidateUtil.isEmpty(deliveryTime)) {
            UIUtils.showToast(activity, "选择车辆交付时间");
            SensorsUtils.setCarinfoSubmitEvent(false, "选择车辆交付时间", PublishCarActivity.getCarId());
            return false;
        }
        return true;
    }

    /**
     * The title decides both the option list and which input gets the choice, so the titles here
     * and in the handler below must match the ones passed from onClick.
     */
    private void showOptionPicker(String title) {
        // Comes from the fields that validateForm fills. Before the first submit attempt it is
        // null, so the picker opens on the first option.
        String currentValue = null;
        final ArrayList<String> options = new ArrayList<>();
        options.clear();
        if (title.equals("选择车辆档位")) {
            options.add("自动");
            options.add("手动");
            currentValue = gearbox;
        } else if (title.equals("车辆有无天窗")) {
            options.add("有");
            options.add("无");
            currentValue = skylight;
        } else if (title.equals("选择过户次数")) {
            // Gives eleven options, "0" to "10".
            for (int i = 0; i <= 10; i++) {
                options.add(i + "");
            }
            currentValue = transferCount;
        } else if (title.equals("选择车辆使用性质")) {
            options.add("非营运");
            options.add("营运");
            options.add("租赁车");
            options.add("公司车");
            options.add("其他");
            currentValue = useNature;
        } else if (title.equals("车贷是否还清")) {
            options.add("已还清贷款");
            options.add("未还清贷款");
            currentValue = loanStatus;
        } else if (title.equals("选择车身颜色")) {
            options.add("白色");
            options.add("黒色");
            options.add("灰色");
            options.add("红色");
            options.add("金色");
            options.add("蓝色");
            options.add("棕色");
            options.add("银色");
            options.add("橙色");
            options.add("黄色");
            options.add("紫色");
            options.add("绿色");
            options.add("米色");
            currentValue = color;
        }
        PublishPicker optionPicker = new PublishPicker(activity,
                new PublishPicker.ResultHandler() {
                    @Override
                    public void handle(String option) {
                        if (title.equals("选择车辆档位")) {
                            gearboxInput.setText(option);
                        }  else if (title.equals("车辆有无天窗")) {
                            skylightInput.setText(option);
                        }  else if (title.equals("选择过户次数")) {
                            transferCountInput.setText(option);
                        }  else if (title.equals("选择车辆使用性质")) {
                            useNatureInput.setText(option);
                        }  else if (title.equals("车贷是否还清")) {
                            loanStatusInput.setText(option);
                        } else if (title.equals("选择车身颜色")) {
                            colorInput.setText(option);
                        }
                    }
                },
                options, title);
        optionPicker.setIsLoop(false);
        // Opens on the current value when there is one, else on options.get(0), such as "自动" for
        // the gearbox.
        optionPicker.show(ValidateUtil.isEmpty(currentValue) ? options.get(0) : currentValue);
    }

}
