/*
 * Runs the last step of publishing a car: a question-by-question survey about the vehicle,
 * followed by a release request. On every resume it clears the collected answers and fetches the
 * question list. The questions are shown one per page in a horizontal RecyclerView that the user
 * cannot swipe. Network replies arrive as EventBus ResultEvents keyed by request URL, and answer
 * taps arrive as "carProblemChoose" MsgEvents carrying the answer index. Each answer is stored at
 * its question's index in list. Once the last question is answered, the next button posts every
 * answer along with PublishCarActivity's car id.
 */
package com.elvarix.mdcar.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.PublishCarActivity;
import com.elvarix.mdcar.adapter.CarProblemAdapter;
import com.elvarix.mdcar.data.CarProblemData;
import com.elvarix.mdcar.event.MsgEvent;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.DensityUtils;
import com.elvarix.mdcar.utils.SensorsUtils;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.UIUtils;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PublishCar3Fragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private Activity activity;
    private RecyclerView recyclerView;
    /**
     * Questions from the latest problem-list response; this list is replaced wholesale on each
     * fetch, so indexes into it are page positions.
     */
    private List<CarProblemData.DataBean> mData;
    private Gson gson;
    private CarProblemAdapter adapter;
    /**
     * Chosen answers, where the entry at index i answers question i; recreated empty in onResume.
     */
    private List<CarProblemData.DataBean.AnswersBean> list;
    private Button nextBtn;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayout lineLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        gson = new Gson();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_publish3, container, false);
        initView();
        return view;
    }

    private void initView() {
        lineLayout = view.findViewById(R.id.line_layout);
        recyclerView = view.findViewById(R.id.recycler_view);
        nextBtn = view.findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);
        mData = new ArrayList<>();
        // Turning off horizontal scrolling stops swipes, so pages move only through
        // scrollToPosition in onMsgEvent and the page on screen is always the question being
        // answered.
        linearLayoutManager = new LinearLayoutManager(activity) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new CarProblemAdapter(activity);
        recyclerView.setAdapter(adapter);
    }

    private void setAdapter() {
        adapter.setNewData(mData);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                SensorsUtils.setCarSellProcessButtonsNameEvent("立即发布车辆");
                // Sends the whole answer list as "problems"; the success reply is handled in
                // onEventMainThread, which closes the activity.
                HttpRequest.postForJson(activity, "https://api.carapp.example/muc/customer/android/v1/release_used_car/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""),
                        "problems", list, "used_car_id", PublishCarActivity.getCarId());
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means replies or taps that arrive while
        // paused are dropped.
        EventBus.getDefault().register(this);
        // Resetting the answers before reloading restarts the survey from the first question every
        // time the fragment resumes.
        list = new ArrayList<>();
        HttpRequest.postForJson(activity, "https://api.carapp.example/muc/customer/android/v1/vehicle_problems_list/", "token", SharedPrefsUtil.getValue(activity, "login_token", ""));
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String url = event.getTag();
        String result = event.getResult();
        if (url.equals("https://api.carapp.example/muc/customer/android/v1/vehicle_problems_list/")) {
            // "postError" is the failure marker from HttpRequest; on failure the previous
            // questions and indicator stay as they were.
            if (!result.equals("postError")) {
                CarProblemData carProblem = gson.fromJson(result, CarProblemData.class);
                mData = carProblem.getData();
                recyclerView.scrollToPosition(0);
                // Highlights one bar for the first question and hides the button until the last
                // question has an answer.
                updateIndication(1);
                nextBtn.setVisibility(View.GONE);
                setAdapter();
            }
        } else if (url.equals("https://api.carapp.example/muc/customer/android/v1/release_used_car/")) {
            if (!result.equals("postError")) {
                UIUtils.showToast(activity, "发布成功");
                SensorsUtils.setCarPublishSubmitEvent(true, "", PublishCarActivity.getCarId());
                activity.finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) throws InterruptedException {
        String tag = msgEvent.getTag();
        // The message payload is the index of the tapped answer within the current question's
        // answers.
        int position = (int) msgEvent.getMsg();
        if (tag.equals("carProblemChoose")) {
            // With one full-width page per screen, the last completely visible item is the
            // question currently shown.
            int completelyVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            CarProblemData.DataBean.AnswersBean answersBean = mData.get(completelyVisibleItemPosition).getAnswers().get(position);
            // Re-answering a question overwrites its slot; otherwise the answer is appended, and
            // because pages only move forward the append lands at the question's own index.
            // Example: after answering questions 0 and 1 the size is 2, so answering question 2
            // appends at index 2.
            if (completelyVisibleItemPosition < list.size()) {
                list.set(completelyVisibleItemPosition, answersBean);//再次选择同一题时替换答案
            } else {
                list.add(answersBean);
            }
            Thread.sleep(100);
            recyclerView.scrollToPosition(completelyVisibleItemPosition + 1);
            // For every question except the last, the indicator advances to the 1-based number of
            // the next question. Example: answering question 0 of 5 gives 2 highlighted bars.
            // Answering the last question instead reveals the publish button.
            if (completelyVisibleItemPosition < mData.size() - 1) {
                completelyVisibleItemPosition++;
                updateIndication(completelyVisibleItemPosition + 1);
                nextBtn.setVisibility(View.GONE);
            } else {
                nextBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 更新指示条
     *
     * @param highlightCount 高亮的指示条数量
     */
    private void updateIndication(int highlightCount) {
        // The strip is rebuilt from scratch on each call, so repeated calls never stack bars.
        lineLayout.removeAllViews();
        // Bright bars are 35×3 dp, and every bar after the first gets a 6 dp left gap.
        for (int i = 0; i < highlightCount; i++) {
            View view = new View(activity);
            view.setBackgroundResource(R.drawable.shape_second_page);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dpTopx(activity, 35), DensityUtils.dpTopx(activity, 3));
            view.setLayoutParams(params);
            if (i > 0) {
                params.leftMargin = DensityUtils.dpTopx(activity, 6);
            }
            lineLayout.addView(view);
        }
        // Dim bars fill the rest, so the total always equals the question count. Example: 5
        // questions with highlightCount 2 gives 2 bright and 3 dim bars.
        for (int i = 0; i < mData.size() - highlightCount; i++) {
            View view = new View(activity);
            view.setBackgroundResource(R.drawable.shape_second_page2);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dpTopx(activity, 35), DensityUtils.dpTopx(activity, 3));
            view.setLayoutParams(params);
            params.leftMargin = DensityUtils.dpTopx(activity, 6);
            lineLayout.addView(view);
        }
    }
}
