/*
 * Base for activities that fixes the setup order and window style. onCreate registers the activity
 * in BaseApplication's list and removes the title bar. On Lollipop and later it makes the status
 * bar transparent with content drawn under it, and it styles the status bar when isDark returns
 * true. It then calls onCreateThisActivity, initViews and initData in that order, and onDestroy
 * removes the activity from the list. Helpers pad the title bar below the status bar, probe for a
 * navigation bar, and set up a TwinklingRefreshLayout found by id R.id.refresh.
 */
package com.selbelor.anhydrous.employee.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.utils.AtyUtils;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.selbelor.anhydrous.employee.utils.SpUtils;
import com.selbelor.anhydrous.employee.utils.StatusBarUtil;
import com.selbelor.anhydrous.employee.utils.StatusBarUtils;
import com.selbelor.anhydrous.employee.widget.LoadMoreLoadingView;

import java.lang.reflect.Method;

/**
 * BaseActivity
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate; null before that runs.
     */
    protected Activity mActivity;
    protected BaseApplication myApp;
    protected int pageIndex = 1;

    /**
     * 子类判断字体颜色
     *
     * @return true
     */
    public boolean isDark() {
        // Subclasses return false to skip the status bar styling in onCreate.
        return true;
    }

    public void setStatusBearColor(int color) {
        StatusBarUtils.setWindowStatusBarColor(this, color);
    }

    protected void setTitlePadding() {
        // The padding is only applied from Lollipop on, where onCreate lets content run under the
        // status bar. The layout must hold a view with id rl_title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.rl_title).setPadding(0, AtyUtils.getStatusHeight(mActivity), 0, 0);
            checkDeviceHasNavigationBar(mActivity);
        }
    }

    protected void setTitlePadding(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(id).setPadding(0, AtyUtils.getStatusHeight(mActivity), 0, 0);
            checkDeviceHasNavigationBar(mActivity);
        }
    }

    public static boolean checkDeviceHasNavigationBar(Context activity) {
        boolean hasNavigationBar = false;
        Resources rs = activity.getResources();
        // getIdentifier returns 0 when the framework has no such resource, which leaves the answer
        // false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // The system property, read by reflection, overrides the resource: "1" gives false and
            // "0" gives true. Any other value or any exception keeps the resource's answer.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // If the framework lacks this dimen, resourceId is 0 and getDimensionPixelSize throws
        // Resources.NotFoundException.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        //获取NavigationBar的高度
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }

    protected void setTitleText(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
    }

    /**
     * 进行页面初始化配置 通用配置
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (BaseApplication) getApplication();
        myApp.list_activities.add(this);
        mActivity = this;
        // Window features must be requested before content is set, which is why this comes before
        // onCreateThisActivity.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//透明状态栏，内容延伸到状态栏下
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        if (isDark()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarUtil.StatusBarLightMode(mActivity, StatusBarUtil.StatusBarLightMode(mActivity));//注意要放在setLayout前
            } else {
                setStatusBearColor(Color.parseColor("#eeeeee"));
            }
        }
        // Subclasses call setContentView in onCreateThisActivity, so initViews can find views and
        // initData can then use them.
        onCreateThisActivity();
        initViews();
        initData();
    }

    protected void showMessage(String s) {
        MyUtils.showToast(mActivity, s);
    }

    /***
     * 创建当前activity的布局
     * 主要在此处做 setContentView
     */
    public abstract void onCreateThisActivity();

    public abstract void initViews();

    public abstract void initData();

    /**
     * The View parameter lets layouts bind this method through android:onClick.
     */
    public void back(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this removal, the application list would keep a reference to a destroyed
        // activity.
        myApp.list_activities.remove(this);
    }

    /**
     * 隐藏标题栏和顶部状态栏
     */
    public void setFullActivity() {
        // Like the call in onCreate, this must run before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /***
     * 开启新act
     *
     * @param clz  activity字节码
     */
    public void startNewActivity(Class<? extends Activity> clz) {
        Intent intent = new Intent(mActivity, clz);
        startActivity(intent);
        // activityAnim is an empty hook here; subclasses override it to add a transition.
        activityAnim();
    }

    protected void activityAnim() {
    }

    /**
     * 配置刷新控件
     */
    protected void setRefresh(RefreshListenerAdapter listener) {
        // Load-more stays off by default.
        setRefresh(listener, false);
    }

    protected void setRefresh(RefreshListenerAdapter listener, boolean needLoadMore) {
        TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        // Layouts without R.id.refresh are left alone.
        if (refresh == null)
            return;
        refresh.setHeaderView(new ProgressLayout(mActivity));
        refresh.setBottomView(new LoadMoreLoadingView(mActivity));
        refresh.setOverScrollRefreshShow(false);
        refresh.setEnableLoadmore(needLoadMore);
        refresh.setOnRefreshListener(listener);
    }

    public String getToken() {
        // Reads the stored "user_id" preference, or "" when none is saved.
        return SpUtils.getString(mActivity, "user_id", "");
    }
}
