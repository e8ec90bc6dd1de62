/*
 * Shows a full-screen pager over a list of image URLs passed as a serializable extra, with an
 * "n/total" label kept in step by the page-change listener. Each page is a new ImageView filled
 * through JustGlide with def_goods passed as its default image, and a tap on any image closes the
 * screen.
 */
package com.selbelor.anhydrous.employee.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.framework.BaseActivity;
import com.selbelor.anhydrous.employee.utils.JustGlide;

import java.util.List;

/**
 * 网络图片全屏浏览：extra "path" 为图片地址列表，从 "index" 那张开始，左右滑动切换。
 */
public class WatchPhotoListActivityNet extends BaseActivity {

    /**
     * Must be non-null, since getCount and showIndicator call size() on it.
     */
    private List<String> paths;
    private TextView tv_indicator;

    @Override
    public boolean isDark() {
        return false;
    }

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_watch_photo);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initViews() {
        paths = (List<String>) getIntent().getSerializableExtra("path");
        tv_indicator = findViewById(R.id.tv_indicator);
        ViewPager vp_photos = findViewById(R.id.vp_photos);
        vp_photos.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key is the view that instantiateItem adds and returns, so comparing
                // identity is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(mActivity);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Any tap on a photo finishes the viewer.
                imageView.setOnClickListener(v -> finish());
                JustGlide.justGlide(mActivity, paths.get(position), imageView, R.mipmap.def_goods);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages are rebuilt when needed and never cached, so the view is simply removed
                // from the container.
                container.removeView((View) object);
            }
        });
        vp_photos.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // Defaults to the first image. The label is set directly so it is correct even if no
        // page-change callback fires for the starting page.
        int index = getIntent().getIntExtra("index", 0);
        vp_photos.setCurrentItem(index);
        showIndicator(index);
    }

    private void showIndicator(int position) {
        // Shown 1-based: position 0 of 5 images reads "1/5".
        tv_indicator.setText((position + 1) + "/" + paths.size());
    }

    @Override
    public void initData() {
    }
}
