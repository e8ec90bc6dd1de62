/*
 * A grid adapter for locally picked files. Each list entry is a file path shown as a thumbnail
 * with a delete badge. While there are fewer than maxCount entries, one extra trailing cell shows
 * an add-image tile. Clicks go to the DialogCallback set by setCallBack: a thumbnail or the add
 * tile sends onCallBack(position), and a delete badge sends onCallBack(-1, position). The owner
 * then changes the list and can call selectPic to open PhotoPicker for one photo; isVideo overlays
 * a video icon on every real entry.
 */
package com.selbelor.anhydrous.employee.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.framework.BaseViewHolder;
import com.selbelor.anhydrous.employee.framework.DialogCallback;
import com.selbelor.anhydrous.employee.framework.MyBaseAdapter;

import java.io.File;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

public class ImageSelectAdapter extends MyBaseAdapter<String> {
    public boolean isVideo;
    private DialogCallback callback;
    /**
     * Defaults to 3; getCount uses it as the cap on cells shown.
     */
    private int maxCount = 3;

    public ImageSelectAdapter(Context context, List<String> list, boolean isVideo) {
        super(context, list);
        this.isVideo = isVideo;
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
        viewHolder.iv_video_icon = (ImageView) view.findViewById(R.id.iv_video_icon);
    }

    /**
     * 设置最大的可选择图片数量
     *
     * @param count
     */
    public void setMaxCount(int count) {
        this.maxCount = count;
    }

    /**
     * With maxCount 3: 0 paths give 1 cell (the add tile only), 2 give 3 cells, and 3 or more give
     * exactly 3 with no add tile, so entries beyond maxCount are not shown.
     */
    @Override
    public int getCount() {
        if (super.getCount() >= maxCount) {
            return maxCount;
        }
        return super.getCount() + 1;
    }

    @Override
    public void initItemData(BaseViewHolder holder, final int position) {
        ImageViewHoldeer viewHolder = (ImageViewHoldeer) holder;
        // A position equal to datas.size() exists only when getCount added the extra cell, so it
        // is the add tile, and its delete badge and video icon are hidden.
        if (position == datas.size()) {
            Glide.with(ctx).load(R.mipmap.select_img).into(viewHolder.iv_img2);
            viewHolder.iv_delete_m2.setVisibility(View.GONE);
            viewHolder.iv_video_icon.setVisibility(View.GONE);
        } else {
            viewHolder.iv_delete_m2.setVisibility(View.VISIBLE);
            if (isVideo) {
                viewHolder.iv_video_icon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_video_icon.setVisibility(View.GONE);
            }
            viewHolder.iv_delete_m2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // what = -1 marks a delete request, and the row position is passed as the
                    // extra argument.
                    if (callback != null) callback.onCallBack(-1, position);
                }
            });

            // Each entry is loaded as a local file URI, so it must be a filesystem path.
            Glide.with(ctx).load(Uri.fromFile(new File(datas.get(position)))).into(viewHolder.iv_img2);
        }
        viewHolder.iv_img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set for the add tile and for real images alike; the owner tells them apart by
                // comparing position with the list size.
                if (callback != null) callback.onCallBack(position);
            }
        });
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.griditem_image, null);
    }

    public void selectPic() {

        // Asks for one photo with the camera option, no preview and no crop; the result comes back
        // to the Activity's onActivityResult, so ctx must be an Activity.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setPreviewEnabled(false)
                .setCrop(false)
                .setShowCamera(true)
                .setCropColors(R.color.cut_title, R.color.cut_status)
                .start((Activity) ctx);
    }

    private class ImageViewHoldeer extends BaseViewHolder {
        private ImageView iv_img2;
        private ImageView iv_delete_m2;
        private ImageView iv_video_icon;
    }
}
