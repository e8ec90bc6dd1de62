/*
 * A read-only grid of image URLs. Each cell loads its URL through JustGlide with def_goods as the
 * default image and keeps the delete badge hidden. Tapping a cell opens WatchPhotoListActivityNet
 * with the whole list as "path" and the tapped index as "index".
 */
package com.selbelor.anhydrous.employee.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.activity.WatchPhotoListActivityNet;
import com.selbelor.anhydrous.employee.framework.BaseViewHolder;
import com.selbelor.anhydrous.employee.framework.DialogCallback;
import com.selbelor.anhydrous.employee.framework.MyBaseAdapter;
import com.selbelor.anhydrous.employee.utils.JustGlide;

import java.io.Serializable;
import java.util.List;

public class ImageShowAdapter extends MyBaseAdapter<String> {
    private DialogCallback callback;

    public ImageShowAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public BaseViewHolder createViewHolder() {
        return new ImageViewHoldeer();
    }

    public void setCallBack(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void initItemView(BaseViewHolder holder, View view) {
        ImageViewHoldeer viewHolder = (ImageViewHoldeer) holder;
        viewHolder.iv_img2 = (ImageView) view.findViewById(R.id.iv_img2);
        viewHolder.iv_delete_m2 = (ImageView) view.findViewById(R.id.iv_delete_m2);
    }


    @Override
    public void initItemData(BaseViewHolder holder, final int position) {
        ImageViewHoldeer viewHolder = (ImageViewHoldeer) holder;
        // The shared griditem_image layout includes a delete badge, so it is hidden on every bind.
        viewHolder.iv_delete_m2.setVisibility(View.GONE);
        JustGlide.justGlide(ctx, datas.get(position), viewHolder.iv_img2, R.mipmap.def_goods);

        viewHolder.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole list is sent as a Serializable extra, so datas must be a List
                // implementation that is Serializable, such as ArrayList, or the cast throws at
                // click time.
                ctx.startActivity(new Intent(ctx, WatchPhotoListActivityNet.class).putExtra("path", (Serializable) datas).putExtra("index", position));
            }
        });
    }

    @Override
    public View getItemView() {
        // Uses the same griditem_image layout as the selectable grid; only the image view and
        // badge are bound here.
        return View.inflate(ctx, R.layout.griditem_image, null);
    }

    private class ImageViewHoldeer extends BaseViewHolder {
        private ImageView iv_img2;
        private ImageView iv_delete_m2;
    }
}
