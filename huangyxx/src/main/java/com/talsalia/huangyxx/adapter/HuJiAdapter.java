/*
 * Binds a list of HuJiaobean call records to hujiao_item rows. Each row shows the called number,
 * the start time, the billing time with a seconds suffix and the fee with a currency suffix. The
 * adapter keeps a reference to the caller's list rather than a copy, so onDataChange just swaps
 * that reference and asks the ListView to redraw.
 */
package com.talsalia.huangyxx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsalia.huangyxx.R;
import com.talsalia.huangyxx.bean.HuJiaobean;

import java.util.List;

/**
 * 话单列表
 */
public class HuJiAdapter extends BaseAdapter {
    private Context context;
    private List<HuJiaobean> list;

    public HuJiAdapter(Context context, List<HuJiaobean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Callers that change the list in place still need this call so the view refreshes.
     */
    public void onDataChange(List<HuJiaobean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they do not stay tied to a record if the order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and every text view is set again below, so no old values
        // remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.hujiao_item, parent, false);
        }
        HuJiaobean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_number)).setText(bean.raw_to_number);
        ((TextView) convertView.findViewById(R.id.tv_start_time)).setText(bean.start_time);
        ((TextView) convertView.findViewById(R.id.tv_billing_time)).setText(bean.billing_time + "秒");
        ((TextView) convertView.findViewById(R.id.tv_fee)).setText(bean.field_fee + "元");
        return convertView;
    }
}
