/*
 * Shows a fixed menu in which each string in datas is a label drawn beside the icon at the same
 * index in the icons array. Icons are matched purely by position, so the order of datas must
 * follow the order of the icons.
 */
package com.selbelor.anhydrous.employee.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.framework.BaseViewHolder;
import com.selbelor.anhydrous.employee.framework.MyBaseAdapter;

import java.util.List;

public class MenuAdapter extends MyBaseAdapter<String> {

    /**
     * Holds ten icons indexed by row position, so a datas list longer than ten makes initItemData
     * throw ArrayIndexOutOfBoundsException at position 10.
     */
    private int[] icons = new int[]{R.mipmap.menu_fu_1,R.mipmap.wm_1,R.mipmap.wm_2,R.mipmap.wm_3,
    R.mipmap.wm_4,R.mipmap.wm_5,R.mipmap.wm_6,R.mipmap.wm_7,R.mipmap.wm_8,R.mipmap.wm_9};
    public MenuAdapter(Context mContext, List<String> datas) {
        super(mContext, datas);
    }

    @Override
    public BaseViewHolder createViewHolder() {
        return new MenuViewHolder();
    }

    @Override
    public void initItemView(BaseViewHolder viewHolder, View convertView) {
        MenuViewHolder holder = (MenuViewHolder) viewHolder;

        holder.tv_menu = convertView.findViewById(R.id.tv_menu);
        holder.iv_menu_icon = convertView.findViewById(R.id.iv_menu_icon);
    }

    @Override
    public void initItemData(BaseViewHolder viewHolder, int position) {
        MenuViewHolder holder = (MenuViewHolder) viewHolder;
        holder.iv_menu_icon.setImageResource(icons[position]);

        holder.tv_menu.setText(datas.get(position));
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.listitem_menu, null);
    }

    class MenuViewHolder extends BaseViewHolder {
        TextView tv_menu;
        ImageView iv_menu_icon;
    }
}
