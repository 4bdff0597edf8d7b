/*
 * Feeds the payment-method list in PayDialog from a list of PayItemInfo entries. Each row shows
 * the entry's icon, and also its name in the entry's font for every payment except id 3. The
 * payment id doubles as the row id, which the dialog's click handler passes to doPay. Rows are
 * inflated once per view type and reused through a ViewHolder.
 */
package com.pririzo.paylib.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririzo.core.util.FontUtil;
import com.pririzo.core.util.ResUtils;
import com.pririzo.paylib.config.PayItemInfo;

import java.util.List;

public class PayItemAdapter extends BaseAdapter {

    /**
     * Entries from YHPayment, shown one row each in list order.
     */
    private List<PayItemInfo> items;
    private Activity activity;

    public PayItemAdapter(List<PayItemInfo> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    private View findViewByResName(View view, String name) {
        return view.findViewById(ResUtils.getResourseId(this.activity, "id", name));
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; the dialog uses the row id instead to learn which
        // payment was tapped.
        return null;
    }

    @Override
    public long getItemId(int position) {
        PayItemInfo item =this.items.get(position);
        return item.getId();
    }

    // Payment id 3 has a layout of its own, so the list recycles its rows apart from the others.
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 uses yh_pay_item and type 1 uses yh_pay_item1. The type must match the layout
        // choice in getView so that recycled rows keep the right layout.
        return this.items.get(position).getId() != 3 ? 0 : 1;
    }

    // 获取列表项
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        PayItemInfo item =this.items.get(position);
        // A recycled view always comes from the same view type, so its holder matches the layout
        // chosen for this item.
        if (convertView == null) {
            holder = new ViewHolder();
            int layoutId = 0;   
            if (item.getId() != 3) {
                layoutId = ResUtils.getResourseId(this.activity, "layout", "yh_pay_item");
            } else {
                layoutId = ResUtils.getResourseId(this.activity, "layout", "yh_pay_item1");
            }
            convertView = LayoutInflater.from(this.activity).inflate(layoutId, parent, false);
            holder.icon = (ImageView)findViewByResName(convertView, "pay_item_icon");
            holder.name = (TextView) findViewByResName(convertView, "pay_item_name");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The icon is set on every bind because recycled rows still hold the previous row's
        // drawable.
        holder.icon.setBackgroundResource(item.getIconID());
        
        // Name and font are set only for rows other than id 3.
        if (item.getId() != 3) {
            holder.name.setTypeface(FontUtil.getTypeface(item.getFontName(), activity));
            holder.name.setText(item.getName());
        }

        return convertView;
    }

    /**
     * Keeps the icon and name views of an inflated row so reuse skips the view lookups.
     */
    static class ViewHolder {
        ImageView icon;
        TextView name;
    }
    
}
