/*
 * ListView adapter over a list that reuses row views. On first use, getView asks the subclass for
 * a holder and a view, lets initItemView fill the holder, and tags the view with it. A recycled
 * view gives its holder back from the tag. initItemData then binds the row's data.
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
public abstract class MyBaseAdapter<T> extends BaseAdapter {
    public List<T> datas;
    public Context ctx;

    public MyBaseAdapter(Context ctx, List<T> datas) {
        // Stores the caller's list reference, so later changes to that list appear after
        // notifyDataSetChanged.
        this.datas = datas;
        this.ctx = ctx;
    }

    public List<T> getData() {
        return datas;
    }

    public void setData(List<T> datas) {
        // Only swaps the reference; callers must still call notifyDataSetChanged.
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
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
            view = getItemView();
            initItemView(bvh, view);
            view.setTag(bvh);
        } else {
            bvh = (BaseViewHolder) convertView.getTag();
            view = convertView;
        }
        // Set again on every call because a recycled holder keeps pointing at whichever view last
        // carried it.
        bvh.convertView = view;
        initItemData(bvh, position);
        return view;
    }

    public abstract BaseViewHolder createViewHolder();

    public abstract View getItemView();

    public abstract void initItemView(BaseViewHolder viewHolder, View view);

    public abstract void initItemData(BaseViewHolder viewHolder, int position);

}
