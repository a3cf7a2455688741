/*
 * Shows a list of questions, each with a nested list of answer choices. Each bind creates a fresh
 * CarProblemDetailAdapter for the row's answers and gives it the full question list and the row's
 * index. It also registers this adapter as the nested adapter's click listener. An answer tap
 * therefore arrives at onItemClick and is posted again as an EventBus message carrying the
 * answer's index.
 */
package com.elvarix.mdcar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.CarProblemData;
import com.elvarix.mdcar.event.MsgEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CarProblemAdapter extends RecyclerView.Adapter<CarProblemAdapter.ViewHolder> implements ItemClickListener {

    private Activity mActivity;//上下文

    private List<CarProblemData.DataBean> datas;

    /**
     * Holds only the nested adapter from the latest bind; each row's RecyclerView keeps its own.
     */
    private CarProblemDetailAdapter adapter;

    public CarProblemAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        datas = new ArrayList<>();
    }

    /**
     * 自定义的ViewHolder，持有每个Item的的所有界面元素
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_desc;

        RecyclerView rv_problem;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_desc = itemView.findViewById(R.id.tv_desc);
            rv_problem = itemView.findViewById(R.id.rv_problem);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final CarProblemAdapter.ViewHolder holder, final int position) {

        CarProblemData.DataBean dataBean = datas.get(position);

        holder.tv_desc.setText(dataBean.getTitle());

        LinearLayoutManager manager = new LinearLayoutManager(mActivity);

        holder.rv_problem.setLayoutManager(manager);

        // Because a new nested adapter is made on each bind, its selection starts over at -1
        // whenever the row is bound again.
        adapter = new CarProblemDetailAdapter(mActivity);

        // The question list and the row index let the nested adapter tell whether it belongs to
        // the last question.
        adapter.setNewData(dataBean.getAnswers(), datas, position);

        holder.rv_problem.setAdapter(adapter);

        adapter.setOnRecItemClickListener(this);

    }

    @NonNull
    @Override
    public CarProblemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_car_problem_item, viewGroup, false);

        return new ViewHolder(view);

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onItemClick(int position) {
        // Only the answer's index within its question is sent; the event does not say which
        // question it belongs to.
        EventBus.getDefault().post(new MsgEvent(position, "carProblemChoose"));
    }

    /**
     * 设置请求到的数据
     *
     * @param newDatas
     */
    public void setNewData(List<CarProblemData.DataBean> newDatas) {
        datas.clear();
        datas.addAll(newDatas);
        notifyDataSetChanged();
    }
}
