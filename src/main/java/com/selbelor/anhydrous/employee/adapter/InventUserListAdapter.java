/*
 * Binds InfoBean records into user rows: an avatar loaded through JustGlide with R.mipmap.def_ava
 * as the fallback, then nickname, creation time and mobile number. The holder from
 * createViewHolder receives its view references in initItemView from the row layout that
 * getItemView inflates, and initItemData then writes one record into it. There is no empty-list
 * placeholder here, so getCount comes unchanged from MyBaseAdapter.
 */
package com.selbelor.anhydrous.employee.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.domain.InfoBean;
import com.selbelor.anhydrous.employee.framework.BaseViewHolder;
import com.selbelor.anhydrous.employee.framework.MyBaseAdapter;
import com.selbelor.anhydrous.employee.utils.JustGlide;

import java.util.List;

public class InventUserListAdapter extends MyBaseAdapter<InfoBean> {
    public InventUserListAdapter(Context mContext, List<InfoBean> datas) {
        super(mContext, datas);
    }

    @Override
    public BaseViewHolder createViewHolder() {
        return new UserViewHolder();
    }

    @Override
    public void initItemView(BaseViewHolder viewHolder, View convertView) {
        UserViewHolder holder = (UserViewHolder) viewHolder;
        holder.iv_avatar = convertView.findViewById(R.id.iv_avatar);
        holder.tv_nickname = convertView.findViewById(R.id.tv_nickname);
        holder.tv_time = convertView.findViewById(R.id.tv_time);
        holder.tv_mobile = convertView.findViewById(R.id.tv_mobile);
    }

    /**
     * position indexes datas directly, so it must be below datas.size(). Image loading is left to
     * JustGlide, with the default avatar resource passed as its last argument.
     */
    @Override
    public void initItemData(BaseViewHolder viewHolder, int position) {
        UserViewHolder holder = (UserViewHolder) viewHolder;
        InfoBean bean = datas.get(position);

        JustGlide.justGlide(ctx, bean.avatar, holder.iv_avatar, R.mipmap.def_ava);
        holder.tv_nickname.setText(bean.nickName);
        holder.tv_time.setText(bean.createTime);
        holder.tv_mobile.setText(bean.mobile);
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.listitem_userlist, null);
    }

    private class UserViewHolder extends BaseViewHolder {
        ImageView iv_avatar;
        TextView tv_nickname;
        TextView tv_time;
        TextView tv_mobile;
    }
}
