package com.melvaren.app.ui.book.adapter;

import com.melvaren.app.R;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvaren.app.bean.TimeBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 营业时间段列表: 点击修改, 删除后通知剩余个数
 */
public class TimeAdapter extends RecyclerView.Adapter<TimeAdapter.ViewHolder> {

    public interface OnTimeActionListener {
        void onTimeCountChanged(int count);

        void onTimeChanged(int index, TimeBean timeBean);
    }

    private List<TimeBean> times;
    private OnTimeActionListener listener;
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);

    public TimeAdapter(List<TimeBean> times) {
        this.times = times;
    }

    public void setListener(OnTimeActionListener listener) {
        this.listener = listener;
        listener.onTimeCountChanged(times.size());
    }

    public List<TimeBean> getTimes() {
        return times;
    }

    public void updateTime(int index, TimeBean timeBean) {
        times.set(index, timeBean);
        notifyItemChanged(index);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_time, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        TimeBean time = times.get(position);
        holder.timeTv.setText(format.format(new Date(time.beginTime)) + "-" + format.format(new Date(time.endTime)));
        holder.timeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if (listener != null && index != RecyclerView.NO_POSITION) {
                    listener.onTimeChanged(index, times.get(index));
                }
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if (index == RecyclerView.NO_POSITION) {
                    return;
                }
                times.remove(index);
                notifyItemRemoved(index);
                if (listener != null) {
                    listener.onTimeCountChanged(times.size());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return times.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView timeTv;
        View deleteView;

        ViewHolder(View itemView) {
            super(itemView);
            timeTv = (TextView) itemView.findViewById(R.id.book_time_tv);
            deleteView = itemView.findViewById(R.id.book_time_delete_iv);
        }
    }
}
