/*
 * Shows the answer choices for one question and keeps track of which one was tapped. setNewData
 * must run before binding, since it supplies both the answers and the question list that
 * onBindViewHolder reads. A lasting single-choice highlight applies only when this adapter belongs
 * to the last question in the list. For other questions a tap only recolours the tapped view. Each
 * tap records selectPosition and then reports the answer index to the listener.
 */
package com.elvarix.mdcar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvarix.mdcar.R;
import com.elvarix.mdcar.callback.ItemClickListener;
import com.elvarix.mdcar.data.CarProblemData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class CarProblemDetailAdapter extends RecyclerView.Adapter<CarProblemDetailAdapter.ViewHolder> {

    private Activity mActivity;//上下文

    private ItemClickListener onRecItemClickListener;

    private List<CarProblemData.DataBean.AnswersBean> datas;

    /**
     * The parent's full question list, used only to check whether problemPos is its last index.
     */
    private List<CarProblemData.DataBean> problems;

    private int problemPos;

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * -1 means no answer is chosen yet, so at first no row matches it.
     */
    private int selectPosition = -1;

    public CarProblemDetailAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        datas = new ArrayList<>();
    }

    /**
     * 自定义的ViewHolder，持有每个Item的的所有界面元素
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_problem;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_problem = itemView.findViewById(R.id.tv_problem);

        }

        public void bind() {
            if (getAdapterPosition() == getSelectPosition()) {
                tv_problem.setBackground(mActivity.getResources().getDrawable(R.drawable.problem_selected));
                tv_problem.setTextColor(mActivity.getResources().getColor(R.color.white));
            } else {
                tv_problem.setBackground(mActivity.getResources().getDrawable(R.drawable.problem_normal));
                tv_problem.setTextColor(mActivity.getResources().getColor(R.color.gray));
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final CarProblemDetailAdapter.ViewHolder holder, final int position) {

        CarProblemData.DataBean.AnswersBean answer = datas.get(position);

        holder.tv_problem.setText(answer.getAnswer());

        // Only for the last question is every row repainted from selectPosition; for example, with
        // 3 questions only problemPos 2 takes this branch.
        if (problemPos == problems.size() - 1) {
            if (position == getSelectPosition()) {
                holder.tv_problem.setBackground(mActivity.getResources().getDrawable(R.drawable.problem_selected));
                holder.tv_problem.setTextColor(mActivity.getResources().getColor(R.color.white));
            } else {
                holder.tv_problem.setBackground(mActivity.getResources().getDrawable(R.drawable.problem_normal));
                holder.tv_problem.setTextColor(mActivity.getResources().getColor(R.color.gray));
            }
        }

        holder.tv_problem.setOnClickListener(v -> {
            // The tapped view is painted as selected at once, before any repaint happens.
            holder.tv_problem.setBackground(mActivity.getResources().getDrawable(R.drawable.problem_selected));
            holder.tv_problem.setTextColor(mActivity.getResources().getColor(R.color.white));
            setSelectPosition(position);
            // For the last question a full refresh repaints all rows, so only the new choice stays
            // highlighted.
            if (problemPos == problems.size() - 1) {
                notifyDataSetChanged();
            }
            // The listener is called without a null check, so setOnRecItemClickListener must be
            // called before any tap.
            onRecItemClickListener.onItemClick(position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }

    @NonNull
    @Override
    public CarProblemDetailAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_car_problem_detial_item, viewGroup, false);

        return new ViewHolder(view);

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setOnRecItemClickListener(ItemClickListener listener) {
        this.onRecItemClickListener = listener;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    /**
     * 设置请求到的数据
     *
     * @param newDatas
     */
    public void setNewData(List<CarProblemData.DataBean.AnswersBean> newDatas, List<CarProblemData.DataBean> problems, int position) {
        // problemPos and problems are stored before the notify, so the next bind sees them.
        problemPos = position;
        this.problems = problems;
        datas.clear();
        datas.addAll(newDatas);
        notifyDataSetChanged();
    }
}
