package com.selbelor.anhydrous.employee;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.framework.BaseActivity;

/**
 * 主页：底部三个标签（首页、抢单大厅、我的），各标签的 Fragment 只创建一次，切换时显示/隐藏。
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The running main screen, or null when it is not alive (JPushReceiver reads it).
     */
    public static MainActivity activity;

    private TextView[] tabs;
    private final Fragment[] fragments = new Fragment[3];
    private int current = -1;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_main);
        activity = this;
    }

    @Override
    public void initViews() {
        tabs = new TextView[]{findViewById(R.id.tv_tab_home), findViewById(R.id.tv_tab_order), findViewById(R.id.tv_tab_mine)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
    }

    @Override
    public void initData() {
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v)
                showTab(i);
        }
    }

    private void showTab(int index) {
        if (index == current)
            return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0 && fragments[current] != null)
            transaction.hide(fragments[current]);
        if (fragments[index] == null) {
            fragments[index] = createTab(index);
            if (fragments[index] != null)
                transaction.add(R.id.fl_content, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commitAllowingStateLoss();
        current = index;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i == index ? getResources().getColor(R.color.themeColor) : Color.parseColor("#999999"));
        }
    }

    private Fragment createTab(int index) {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activity == this)
            activity = null;
    }
}
