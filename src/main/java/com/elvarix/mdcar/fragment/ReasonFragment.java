/*
 * Shows a dialog where the user picks a reason for the car from a fixed list, or types one, and
 * sends it to the server. For the first option, 价格低, it also offers to extend the bidding time.
 * Car id and hours come from the fragment arguments, and the login token from shared preferences.
 * Both requests go through HttpRequest.post. Their replies return as ResultEvent on the main
 * thread, matched by request tag. The subscriber is registered in onCreate and removed in
 * onDestroy.
 */
package com.elvarix.mdcar.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.adapter.ReasonAdapter;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.UIUtils;
import com.elvarix.mdcar.utils.ValidateUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//选择报价原因
public class ReasonFragment extends DialogFragment {

    /**
     * Looked up by bindViews from fragment_reason, so they are only usable after onCreateView.
     */
    private ImageView closeButton;
    private RecyclerView reasonList;
    private EditText reasonInput;
    private Button submitButton;
    private Activity activity;
    private String token;
    /**
     * Holds the chosen option label, replaced by the typed text when 其他 is submitted; it stays
     * null until an option is tapped.
     */
    private String reason;
    /**
     * Read from the arguments in onCreateView, where a missing key reads as 0; hours is sent only
     * by the extension request.
     */
    private int carId;
    private int hours;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reason, container, false);
        // The fragment must be created with arguments, or the next line fails on a null Bundle.
        Bundle bundle=getArguments();
        carId=bundle.getInt("car_id");
        hours = bundle.getInt("hours");
        activity=getActivity();
        // Reads as an empty string when no token is stored, and is sent as is.
        token = SharedPrefsUtil.getValue(activity, "login_token", "");
        // Views must be bound before initReasonList attaches listeners to them.
        bindViews(view);
        initReasonList();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        // The tag is the request URL and the result is the body; the literal postError marks a
        // failed request, which is ignored here.
        String tag=event.getTag();
        String result=event.getResult();
        if(tag.equals("https://api.carsale.example/muc/customer/android/v1/unselected_owner/")){
            if(!result.equals("postError")){
                UIUtils.showToast(activity,"提交成功");
                ValidateUtil.backgroundAlpha(activity,1f);
                // For 价格低 the confirm dialog is already open, so the fragment and activity stay
                // until it is answered; any other reason closes both at once.
                if(!reason.equals("价格低")){
                    dismiss();
                    activity.finish();
                }
            }
        }else if(tag.equals("https://api.carsale.example/muc/customer/android/v1/set_auction_time/")){
            if(!result.equals("postError")){
                UIUtils.showToast(activity,"延长竞价成功");
                // A successful extension finishes the host activity without dismissing this
                // fragment first.
                activity.finish();
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        // Width is 90% of the display width, truncated, so 1080 px gives 972; dimAmount 0 leaves
        // the activity behind undimmed.
        p.width = (int) (d.getWidth() * 0.9); //宽度设置为屏幕的0.9,根据实际情况调整
        p.height = WindowManager.LayoutParams.WRAP_CONTENT; //高度自适应内容
        p.dimAmount = 0f; //设置背景暗度
        window.setAttributes(p);
    }

    private void initReasonList(){
        // Two columns, so the five options fill three rows, with 其他 alone on the last row.
        GridLayoutManager layoutManager=new GridLayoutManager(activity,2);
        reasonList.setLayoutManager(layoutManager);
        ReasonAdapter adapter=new ReasonAdapter(activity);
        reasonList.setAdapter(adapter);
        List<String> list=new ArrayList<>();
        list.add("价格低");
        list.add("估价");
        list.add("等新车再卖");
        list.add("不确定卖出时间");
        list.add("其他");
        adapter.setNewData(list);
        adapter.setOnRecItemClickListener(position -> {
            // Redrawing every row clears the previous highlight.
            adapter.setSelectPosition(position);
            adapter.notifyDataSetChanged();
            // Only the last index, 4 (其他), shows the text box; any other pick hides it again.
            if(position==list.size()-1){
                reasonInput.setVisibility(View.VISIBLE);
            }else {
                reasonInput.setVisibility(View.GONE);
            }
            reason=list.get(position);
        });
        closeButton.setOnClickListener(v -> {
            // Unlike the confirm dialog's buttons, this close also finishes the host activity.
            ValidateUtil.backgroundAlpha(activity,1f);
            dismiss();
            activity.finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        submitButton.setOnClickListener(v -> {
            if(ValidateUtil.isEmpty(reason)){
                UIUtils.showToast(activity,"请选择原因");
            }else {
                // For 其他 the typed text is sent in place of the label.
                if(reason.equals("其他")){
                    reason=reasonInput.getText().toString();
                }
                // For 价格低 the confirm dialog opens, and the reason is still posted right after it.
                if(reason.equals("价格低")){
                    showConfirmDialog();//展示提示dialog
                }
                HttpRequest.post(activity, "https://api.carsale.example/muc/customer/android/v1/unselected_owner/",
                        "token", token, "used_car_id", carId, "reason", reason);
            }
            // Click tracking runs at the end of every tap, including the empty-reason case.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void bindViews(View view) {
        closeButton=view.findViewById(R.id.iv_close);
        reasonList=view.findViewById(R.id.rv_reason);
        reasonInput=view.findViewById(R.id.ed_input);
        submitButton=view.findViewById(R.id.button);
    }

    //显示提示是否延长竞价dialog
    private void showConfirmDialog() {
        // Builds a second AlertDialog over this one from its own layout; its ids iv_close and
        // button belong to that layout, not to fragment_reason.
        View view = View.inflate(activity,R.layout.dialog_attend_auction,null);
        final ImageView closeIcon = view.findViewById(R.id.iv_close);
        final Button cancelButton = view.findViewById(R.id.button2);
        final Button confirmButton = view.findViewById(R.id.button);
        //创建Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();
        dialog.setView(view);  //自定义布局应该在这里添加，要在dialog.show()的前面
        dialog.show();
        // Sized to 90% of the display width after show(), like onStart, with a transparent
        // background.
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.9); //宽度设置为屏幕的0.9,根据实际情况调整
        dialog.getWindow().setAttributes(p);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //关闭按钮的点击事件
        closeIcon.setOnClickListener(v -> {
            // Close and cancel act the same: both dialogs go and alpha returns to 1, but the
            // activity stays open.
            dialog.dismiss();
            ValidateUtil.backgroundAlpha(activity,1f);
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        //取消按钮的点击事件
        cancelButton.setOnClickListener(v -> {
            dialog.dismiss();
            ValidateUtil.backgroundAlpha(activity,1f);
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        //确认按钮的点击事件
        confirmButton.setOnClickListener(v -> {
            // The reply reaches the second branch of onEventMainThread, which finishes the
            // activity on success; only the confirm dialog is dismissed here.
            HttpRequest.post(activity, "https://api.carsale.example/muc/customer/android/v1/set_auction_time/",
                    "token", token,"used_car_id", carId, "hours", hours);
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This override and those below call super first and then report to the analytics helper,
        // changing no state.
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

}
