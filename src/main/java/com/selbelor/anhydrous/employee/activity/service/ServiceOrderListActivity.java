/*
 * Pages through four ServiceOrderListFragment instances under a TabLayout, building each one here
 * and giving it its status tab by index. Loading is driven from this activity: a page reloads
 * whenever it is selected, and the visible page reloads when the screen returns after being
 * stopped. onStop sets needRefresh and onStart consumes it, so the first start triggers no reload
 * from here.
 */
package com.selbelor.anhydrous.employee.activity.service;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.fragment.ServiceOrderListFragment;
import com.selbelor.anhydrous.employee.framework.BaseFragment;
import com.selbelor.anhydrous.employee.framework.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 洗车订单：待服务、服务中、已完成、已关闭四个标签，回到本页时刷新当前标签。
 */
public class ServiceOrderListActivity extends BaseActivity {

    /**
     * Also sets the tab count; the order must match the index given to each fragment.
     */
    private static final String[] TITLES = {"待服务", "服务中", "已完成", "已关闭"};

    public ViewPager vp_content;
    public List<BaseFragment> fragmentList = new ArrayList<>();
    /**
     * True only between onStop and the next onStart.
     */
    private boolean needRefresh;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_order_list);
        setTitlePadding();
        setTitleText("洗车订单");
    }

    @Override
    public void initViews() {
        vp_content = findViewById(R.id.vp_content);
        for (int i = 0; i < TITLES.length; i++) {
            ServiceOrderListFragment fragment = new ServiceOrderListFragment();
            // 0..3 对应 OS_SERVE、OS_DOING、OS_FINISH、OS_CLOSE
            fragment.index = i;
            fragmentList.add(fragment);
        }
        // Keeps the three other pages alive, so all four fragments stay attached and switching
        // does not rebuild them.
        vp_content.setOffscreenPageLimit(TITLES.length - 1);
        vp_content.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                // Returns the instances built in initViews, so fragmentList.get(i) is the page at
                // position i.
                return fragmentList.get(i);
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(vp_content);
        vp_content.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Runs on every selection, so returning to a tab reloads it.
                fragmentList.get(position).initData();
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop, such as leaving for an order's detail screen, marks the visible list for
        // reloading.
        needRefresh = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (needRefresh) {
            // Only the visible tab reloads now; the others reload when they are next selected.
            fragmentList.get(vp_content.getCurrentItem()).initData();
            needRefresh = false;
        }
    }
}
