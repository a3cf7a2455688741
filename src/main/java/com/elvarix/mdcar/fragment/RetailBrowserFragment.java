/*
 * Lists the retail cars the user has browsed, ten per page, with pull-up paging and a per-row
 * favourite toggle. A skeleton placeholder covers the list until the first page arrives. Requests
 * go through HttpRequest.postForJson, and replies return as ResultEvent on the main thread, told
 * apart by tag. Only a resumed fragment acts on them. page and loadingMore decide whether a reply
 * replaces the list or is appended. Favourite changes are broadcast as CollectionEvent, and while
 * paused the fragment applies such events from elsewhere to matching rows.
 */
package com.elvarix.mdcar.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.RecyclerViewSkeletonScreen;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.google.gson.Gson;
import com.elvarix.mdcar.R;
import com.elvarix.mdcar.activity.CarDetailActivity;
import com.elvarix.mdcar.adapter.CollectionRetailAdapter;
import com.elvarix.mdcar.callback.CollectionClickListener;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.CollectionRetailData;
import com.elvarix.mdcar.event.CollectionEvent;
import com.elvarix.mdcar.event.ResultEvent;
import com.elvarix.mdcar.utils.SharedPrefsUtil;
import com.elvarix.mdcar.utils.httpUtil.HttpRequest;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//零售车辆 - 浏览记录
public class RetailBrowserFragment extends BaseFragment implements ItemClickListener, CollectionClickListener {
    private RecyclerView recyclerView;
    private CollectionRetailAdapter adapter;
    /**
     * Kept in the same order as the adapter rows, so a clicked position maps to a car id; null
     * until the first page binds.
     */
    private List<CollectionRetailData.DataBean> dataList;
    private Activity activity;
    private View rootView;
    private SkeletonScreen skeletonScreen;
    private Gson gson;
    private RelativeLayout emptyView;
    private SmartRefreshLayout refreshLayout;
    /**
     * The next page to request; every full reload resets it to 1 and sets loadingMore to false.
     */
    private int page=1;
    private boolean loadingMore=false;
    /**
     * True between onResume and onPause; a hidden instance ignores replies, since other lists
     * handle the same favourite tag.
     */
    private boolean visible;
    /**
     * These three record the last favourite tap, so its reply updates the right row with the right
     * id and state.
     */
    private int clickedPosition;
    private int carIdClicked;
    private boolean collectedFlag;//原来的收藏状态（收藏还是未收藏）
    private String token;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        gson=new Gson();
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        token = SharedPrefsUtil.getValue(activity, "login_token", "");
        initRefreshLayout();
        initAdapter();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag=event.getTag();
        String result=event.getResult();
        if(!visible){
            return;
        }
        if(tag.equals("https://api.carsale.example/muc/customer/retail/android/v1/browsing_history/")){
            finishRefreshing();
            if(!loadingMore) {
                // The skeleton was shown only for the first load, so a first-page reply hides it
                // whether or not it succeeded.
                skeletonScreen.hide();
            }
            if(!result.equals("postError")){
                bindData(result);
            }else if(loadingMore){
                page--;//加载更多失败，保留已加载的数据，下次重新请求这一页
            }else {
                // A failed first page closes the host activity.
                activity.finish();
            }
        }else if(tag.equals("https://api.carsale.example/muc/customer/retail/android/v1/retail_set_collect/")){
            if(!result.equals("postError")){
                // On success the new state is the opposite of the one at tap time, which is
                // broadcast and drawn; on failure the row is redrawn with the old state.
                EventBus.getDefault().post(new CollectionEvent(carIdClicked,
                        "key_change_collect", !collectedFlag));
                adapter.notifyColl(clickedPosition, !collectedFlag);//刷新单条
            }else {
                adapter.notifyColl(clickedPosition, collectedFlag);//刷新单条
            }
        }else if(tag.equals("https://api.carshop.example/muc/customer/retail/android/v1/remove_invalid/")){
            // This tag only triggers a fresh first-page load; its body is not read.
            page=1;
            loadingMore=false;
            HttpRequest.postForJson(activity,"https://api.carsale.example/muc/customer/retail/android/v1/browsing_history/",
                    "token",token,"size",10,"page",page);
        }
    }

    //事件回调
    //状态改变
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectEvent(CollectionEvent event) {
        String tag=event.getTag();
        //TODO 这一个不好搞
        if(!visible){
            // Runs only while paused, so this fragment's own broadcast, sent while visible, never
            // loops back. Every row with a matching id is updated, and the result must hold an
            // Integer for the cast.
            boolean collection=event.getCollection();//收藏状态
            if(tag.equals("key_change_collect")&&dataList!=null){
                Object carId = event.getResult();
                for (int i=0;i<dataList.size();i++){
                    if((int)carId==dataList.get(i).getId()){
                        adapter.notifyColl(i, collection);//刷新
                    }
                }
            }
        }
    }

    private void initRefreshLayout() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        emptyView = rootView.findViewById(R.id.rl_empty_view);
        // Pull-down refresh is off; reloads come from onResume, and only the load-more footer is
        // wired.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        //上拉加载更多
        refreshLayout.setOnLoadMoreListener(layout -> {
            // Advanced before sending; onEventMainThread rolls it back if the request fails.
            page++;
            loadingMore=true;
            HttpRequest.postForJson(activity, "https://api.carsale.example/muc/customer/retail/android/v1/browsing_history/",
                    "token", token, "size", 10, "page", page);
        });
    }

    private void initAdapter(){
        LinearLayoutManager layoutManager=new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter=new CollectionRetailAdapter(activity,"browse");
        recyclerView.setAdapter(adapter);
        adapter.setOnRecItemClickListener(this);
        adapter.setCollectionListener(this);

        // The skeleton wraps the real adapter and shows skeleton_item_collection rows until hide()
        // is called.
        RecyclerViewSkeletonScreen.Builder builder=Skeleton.bind(recyclerView);
        builder.adapter(adapter);
        builder.load(R.layout.skeleton_item_collection);
        builder.shimmer(false);
        builder.color(R.color.sharp_grey);//骨架屏背景色
        skeletonScreen = builder.show();
    }

    //点击车辆，跳转至车辆详情页
    @Override
    public void onItemClick(int position) {
        Intent intent=new Intent(activity, CarDetailActivity.class);
        // Relies on dataList already holding the row at this position.
        intent.putExtra("car_id",dataList.get(position).getId());
        startActivity(intent);
    }

    //点击收藏按钮，切换收藏状态
    @Override
    public void onCollectionClick(int position, int carId,boolean isCollection) {
        clickedPosition=position;
        carIdClicked=carId;
        collectedFlag=isCollection;
        // Sends action 0 when the car is currently a favourite and 1 when it is not.
        if(isCollection) {
            HttpRequest.postForJson(activity, "https://api.carsale.example/muc/customer/retail/android/v1/retail_set_collect/",
                    "token", token, "car_id", carId, "action", 0);
        }else {
            HttpRequest.postForJson(activity, "https://api.carsale.example/muc/customer/retail/android/v1/retail_set_collect/",
                    "token", token, "car_id", carId, "action", 1);
        }
    }

    //页面可见
    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads page 1, so returning from details shows fresh history; the reply
        // replaces the list because loadingMore is false.
        visible=true;
        //刷新数据
        page=1;
        loadingMore=false;
        HttpRequest.postForJson(activity, "https://api.carsale.example/muc/customer/retail/android/v1/browsing_history/",
                "token", token, "size", 10, "page", page);
    }

    //页面不可见
    @Override
    public void onPause() {
        super.onPause();
        visible=false;
    }

    private void bindData(String result){
        CollectionRetailData data=gson.fromJson(result,CollectionRetailData.class);
        adapter.setNewData(data,loadingMore);//刷新适配器在最前，不判断空了
        if(!loadingMore){
            // A first page replaces dataList; an empty one shows the empty view and hides the list
            // container, while a non-empty one restores them.
            dataList=data.getData();
            if(dataList.size()<1){
                emptyView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }else{
                emptyView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
        }else {
            // Later pages are appended, so dataList stays aligned with the adapter rows.
            dataList.addAll(data.getData());
        }
    }

    public void finishRefreshing() {
        //结束刷新或加载
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore();
        }
    }
}
