/*
 * Hosts five order-list tabs in a ViewPager, each backed by a GoodsOrderListFragment whose index
 * matches its tab position. Switching to a neighbouring tab reloads that tab's list. Coming back
 * after the activity was stopped reloads the visible tab. The starting tab comes from the "index"
 * intent extra.
 */
package com.selbelor.anhydrous.employee.activity.order;

import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.domain.MessageEvent;
import com.selbelor.anhydrous.employee.fragment.GoodsOrderListFragment;
import com.selbelor.anhydrous.employee.framework.BaseActivity;
import com.selbelor.anhydrous.employee.framework.BaseFragment;
import com.selbelor.anhydrous.employee.utils.AtyUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商品的订单列表
 */
public class GoodsOrderListActivity extends BaseActivity {

    private TabLayout tabLayout;
    public ViewPager vp_content;

    private List<String> listTitle;
    /**
     * -1 means no page has been selected yet, so the first selection does not trigger a reload.
     */
    private int lastPosition = -1;
    public List<BaseFragment> fragmentList = new ArrayList<>();
    /**
     * Set in onStop and consumed in onStart, so the visible list reloads once each time the user
     * returns from another screen.
     */
    private boolean needRefresh;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_order_list);
        setTitlePadding();
        setTitleText("购买订单");
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onStop() {
        super.onStop();
        needRefresh = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (needRefresh) {
            fragmentList.get(vp_content.getCurrentItem()).initData();
            needRefresh = false;
        }
    }

    @Override
    public void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
        {
            // Posted so it runs after the tab strip is laid out, and only on versions below
            // Android P.
            tabLayout.post(() -> AtyUtils.setTabLayoutIndicator(tabLayout, 8, 8));
        }
        vp_content = (ViewPager) findViewById(R.id.vp_content);

        listTitle = new ArrayList<>();
        listTitle.add("全部");
        listTitle.add("待支付");
        listTitle.add("待发货");
        listTitle.add("待收货");
        listTitle.add("已收货");


        // One fragment per title, created up front. fragmentList order must stay aligned with
        // listTitle because the adapter indexes both by position.
        for (int i = 0; i < listTitle.size(); i++) {
            GoodsOrderListFragment orderListFragment = new GoodsOrderListFragment();
            orderListFragment.index = i;
            fragmentList.add(orderListFragment);
        }
        vp_content.setAdapter(new OrderListViewPager(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(vp_content);

        vp_content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Reloads only when the new page is directly next to the previous one. For
                // example, moving from 2 to 3 reloads page 3, while a tab jump from 0 to 4 does
                // not.
                if (lastPosition != -1) {
                    if (i == lastPosition - 1 || lastPosition + 1 == i) {
                        fragmentList.get(i).initData();//刷新
                    }
                }
                lastPosition = i;

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initData() {
        // Defaults to the first tab ("全部") when the caller supplies no index. Out-of-range values
        // are left to ViewPager's handling.
        int index = getIntent().getIntExtra("index", 0);
        vp_content.setCurrentItem(index);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
    }



    /**
     * Serves the pre-built fragments from fragmentList. The page count comes from listTitle, so
     * the two lists must have the same size.
     */
    class OrderListViewPager extends FragmentPagerAdapter {

        public OrderListViewPager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragmentList.get(i);
        }


        @Override
        public int getCount() {
            return listTitle.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return listTitle.get(position);
        }
    }

}
