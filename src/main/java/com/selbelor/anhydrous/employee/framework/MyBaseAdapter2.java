/*
 * The same view-reusing adapter as MyBaseAdapter, with two differences: getItemView receives the
 * row position, and the holder's position is updated on every getView call.
 */
package com.selbelor.anhydrous.employee.framework;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * BaseAdapter
 */
public abstract class MyBaseAdapter2<T> extends BaseAdapter {
    public List<T> datas;
    public Context ctx;

    public MyBaseAdapter2(Context ctx, List<T> datas) {
        this.datas = datas;
        this.ctx = ctx;
    }

    public List<T> getData() {
        return datas;
    }

    public void setData(List<T> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        if (datas == null)
            return 0;
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder bvh = null;
        View view;
        if (convertView == null) {
            bvh = createViewHolder();
            // Set on both paths so that a recycled holder always carries the row it now shows.
            bvh.position = position;
            // The position reaches getItemView only when a new view is built. A recycled view
            // keeps the layout made for the row that first created it.
            view = getItemView(position);
            initItemView(bvh, view);
            view.setTag(bvh);
        } else {
            bvh = (BaseViewHolder) convertView.getTag();
            bvh.position = position;
            view = convertView;
        }
        // Refreshed on every call, before initItemData reads the holder.
        bvh.convertView = view;
        initItemData(bvh, position);
        return view;
    }

    public abstract BaseViewHolder createViewHolder();

    public abstract View getItemView(int position);

    public abstract void initItemView(BaseViewHolder viewHolder, View view);

    public abstract void initItemData(BaseViewHolder viewHolder, int position);

}
