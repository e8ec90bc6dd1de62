// Stand-in for BGABanner (cn.bingoogolapple:bga-banner): an auto-paging ViewPager carousel with an optional tip line.
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BGABanner extends FrameLayout {
    private static final long AUTO_PLAY_INTERVAL = 3000;

    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }

    private final ViewPager mViewPager;
    /**
     * Only this tip line is overlaid on the pager. The library's BGABanner also draws page
     * indicator points, which this stub leaves out.
     */
    private final TextView mTipTv;
    private final List<View> mViews = new ArrayList<>();
    private List<String> mTips = new ArrayList<>();
    private Adapter mAdapter;
    private final Runnable mAutoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (mViews.size() > 1) mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mViews.size(), true);
            postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTipTv = new TextView(context);
        mTipTv.setTextColor(Color.WHITE);
        mTipTv.setVisibility(GONE);
        addView(mTipTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTip(position);
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
    }

    @SuppressWarnings("unchecked")
    public <M> void setData(int itemLayoutResId, List<? extends M> models, List<String> tips) {
        mViews.clear();
        mTips = tips == null ? new ArrayList<String>() : tips;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; models != null && i < models.size(); i++) {
            View item = inflater.inflate(itemLayoutResId, mViewPager, false);
            mViews.add(item);
            // Items are filled once, here, so an adapter set after setData never fills the current
            // views. The library instead fills each item as its page is instantiated.
            if (mAdapter != null) mAdapter.fillBannerItem(this, item, models.get(i), i);
        }
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = mViews.get(position);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        showTip(0);
        restartAutoPlay();
    }

    public int getItemCount() {
        return mViews.size();
    }

    private void showTip(int position) {
        String tip = position < mTips.size() ? mTips.get(position) : null;
        mTipTv.setText(tip);
        mTipTv.setVisibility(TextUtils.isEmpty(tip) ? GONE : VISIBLE);
    }

    private void restartAutoPlay() {
        removeCallbacks(mAutoPlayTask);
        if (isAttachedToWindow()) postDelayed(mAutoPlayTask, AUTO_PLAY_INTERVAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mAutoPlayTask);
        super.onDetachedFromWindow();
    }
}
