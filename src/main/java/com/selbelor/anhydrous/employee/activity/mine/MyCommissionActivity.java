/*
 * Shows the user's commission records as a paged list under a header that holds the current
 * commission amount and a withdraw entry. Records come from Api.commission_log through
 * getRecordList, driven by initData, pull-to-refresh and load-more through the inherited
 * pageIndex. The amount is fetched again from Api.mine_commission on every onResume and also
 * written to SpUtils. The header opens CommissionWithdrawActivity, and a MessageEvent of type 11
 * reloads the records from page 1.
 */
package com.selbelor.anhydrous.employee.activity.mine;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.adapter.InventOrderListAdapter;
import com.selbelor.anhydrous.employee.domain.InfoBean;
import com.selbelor.anhydrous.employee.domain.MessageEvent;
import com.selbelor.anhydrous.employee.framework.BaseActivity;
import com.selbelor.anhydrous.employee.net.Api;
import com.selbelor.anhydrous.employee.nohttp.CallServer;
import com.selbelor.anhydrous.employee.nohttp.HttpListener;
import com.selbelor.anhydrous.employee.protocol.ParseProtocol;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.selbelor.anhydrous.employee.utils.SpUtils;
import com.umeng.socialize.utils.DeviceConfig;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的佣金记录
 */
public class MyCommissionActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Shared with the adapter by reference; the callbacks clear it and append to it in place.
     */
    private List<InfoBean> recordList=new ArrayList<>();
    private InventOrderListAdapter adapter;
    private TextView tv_my_commission;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_normal_list);
        setTitlePadding();
        setTitleText("我的佣金");
        findViewById(R.id.title_line).setVisibility(View.GONE);
        // Registered here and unregistered in onDestroy; without the unregister, the default bus
        // would keep delivering events to a destroyed activity and keep holding it.
        EventBus.getDefault().register(this);
    }

    /**
     * 提现成功，刷新数据
     */
    @Subscribe
    public void onWithdraw(MessageEvent event){
        // Other event types are ignored. No threadMode is given, so EventBus runs this on the
        // thread that posted the event.
        if(event.type==11)initData();
    }

    @Override
    public void initViews() {
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // The indicator finishes right after the request is queued, one second after the
                // pull, not when the data arrives.
                new Handler().postDelayed(() -> {
                    pageIndex=1;
                    getRecordList();//刷新数据
                    refreshLayout.finishRefreshing();
                }, 1000);
            }
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(() -> {
                    // Incremented before the fetch so the request carries the next page; non-100
                    // replies and failures step it back.
                    pageIndex++;
                    getRecordList();//加载更多
                    refreshLayout.finishLoadmore();
                }, 1000);
            }
        }, true);
        ListView lv_list = (ListView) findViewById(R.id.lv_list);
        lv_list.setAdapter(adapter = new InventOrderListAdapter(mActivity, recordList));

        // The header view is the ListView's first row, so ListView positions are one ahead of
        // indexes in recordList.
        View headerView = View.inflate(mActivity, R.layout.layout_commission_head, null);
        lv_list.addHeaderView(headerView);
        tv_my_commission = (TextView) headerView.findViewById(R.id.tv_my_commission);
        // The withdraw area sits inside the header, so its clicks reach onClick below through this
        // activity.
        headerView.findViewById(R.id.ll_commission_withdraw).setOnClickListener(this);
    }

    @Override
    public void initData() {
        pageIndex=1;
        getRecordList();
    }

    public void getRecordList() {
        Request<String> request = NoHttp.createStringRequest(Api.commission_log, RequestMethod.GET);
        // The callback below reads pageIndex as it stands when the reply arrives, not the number
        // sent here.
        request.add("page",pageIndex);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                // The clear runs before the code check and the parsing, so on page 1 the list
                // empties even when the reply has a non-100 code or fails to parse.
                if (pageIndex==1)recordList.clear();
                try {
                    JSONObject obj=new JSONObject(response);
                    if(obj.getInt("code") == 100){
                        JSONArray array=obj.getJSONArray("data");
                        //添加数据源
                        recordList.addAll(ParseProtocol.parsePersonOrder2(array));
                    }else{
                        MyUtils.showToast(mActivity, obj.getString("message"));
                        // Example: a non-100 reply while on page 2 moves pageIndex to 1, so the
                        // next load-more asks for page 2 again.
                        if (pageIndex > 1) pageIndex--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after every successful HTTP reply, including the errors caught above, so
                // the adapter always redraws.
                adapter.setData(recordList);
                adapter.notifyDataSetChanged();
            }
            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
                if (pageIndex > 1) pageIndex--;
            }
        },true);
    }

    @Override
    public void onClick(View v) {
        // Only the withdraw area is handled; any other id goes through the switch with no action.
        switch (v.getId()) {
            case R.id.ll_commission_withdraw:
                startActivity(new Intent(mActivity, CommissionWithdrawActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        // Runs each time the screen comes back to the front, so returning from the withdraw screen
        // fetches the amount again.
        super.onResume();
        Request<String> request = NoHttp.createStringRequest(Api.mine_commission, RequestMethod.GET);
        CallServer.getRequestInstance().add(DeviceConfig.context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject obj=new JSONObject(response);
                    if(obj.getInt("code") == 100){
                        JSONObject data= obj.getJSONObject("data");
                        // The same formatted amount goes to the header and into SpUtils under the
                        // key "commission".
                        tv_my_commission.setText(MyUtils.get2Point(data.optString("amount")));
                        SpUtils.putData(mActivity,"commission",MyUtils.get2Point(data.optString("amount")));//更新缓存佣金
                    }else{
                        // A non-100 reply leaves the header text as it was.
                        MyUtils.showToast(DeviceConfig.context, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(DeviceConfig.context, "网络访问失败，请检查网络");
            }
        }, false);
    }
}
