/*
 * Shows a paged list of withdrawal records, or of commission withdrawal records when the starting
 * Intent carries type 1 (the default is 0). initData loads page 1. Pull-to-refresh resets to page
 * 1 and load-more advances pageIndex, each after a one-second delay. Replies with code 100 add
 * parsed rows to datas, replacing them on page 1, and the empty-state view and the adapter are
 * then refreshed from datas.
 */
package com.selbelor.anhydrous.employee.activity.mine;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.adapter.WithdrawRecordAdapter;
import com.selbelor.anhydrous.employee.domain.InfoBean;
import com.selbelor.anhydrous.employee.framework.BaseActivity;
import com.selbelor.anhydrous.employee.net.Api;
import com.selbelor.anhydrous.employee.nohttp.CallServer;
import com.selbelor.anhydrous.employee.nohttp.HttpListener;
import com.selbelor.anhydrous.employee.protocol.ParseProtocol;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提现记录
 */
public class WithdrawRecordActivity extends BaseActivity {

    /**
     * Single list shared with the adapter and handed to it again through setData after each reply.
     */
    private List<InfoBean> datas = new ArrayList<>();
    private WithdrawRecordAdapter withdrawRecordAdapter;
    private View ll_nodata_layout;
    private int type;   //0 提现记录   1佣金提现记录

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_withdraw_record);
        setTitlePadding();
        setTitleText("提现记录");
    }

    @Override
    public void initViews() {
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // The refresh spinner closes right after the request is queued, not when the reply
                // arrives.
                new Handler().postDelayed(() -> {
                    pageIndex = 1;
                    getRecordList();
                    refreshLayout.finishRefreshing();
                }, 1 * 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(() -> {
                    // The page advances before the request; a failed request moves it back.
                    pageIndex++;
                    getRecordList();
                    refreshLayout.finishLoadmore();
                }, 1 * 1000);
            }
        }, true);

        ListView lv_list = findViewById(R.id.lv_list);
        // Read before the adapter is built; getRecordList also uses it to pick the endpoint.
        type = getIntent().getIntExtra("type", 0);
        withdrawRecordAdapter = new WithdrawRecordAdapter(mActivity, datas, type);
        lv_list.setAdapter(withdrawRecordAdapter);
        findViewById(R.id.ll_no_order).setBackgroundColor(Color.WHITE);
        ((TextView) findViewById(R.id.tv_nodata_text)).setText("暂无数据");
        ll_nodata_layout = findViewById(R.id.ll_nodata_layout);
    }

    private void getRecordList() {
        Request<String> request = NoHttp.createStringRequest(type == 0 ? Api.withdrawRecord : Api.commissionWithdrawRecord, RequestMethod.GET);
        request.add("page", pageIndex);
        // Captured so the reply is handled by the page it asked for, even if pageIndex changes
        // before it arrives.
        final int page = pageIndex;
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                // The old rows stay visible until the first page's rows have parsed; a failed
                // reply keeps them.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int resultcode = jsonObject.getInt("code");
                    if (resultcode == 100) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (page == 1)
                            datas.clear();
                        datas.addAll(ParseProtocol.parseWithdrawRecord(data));
                    } else {
                        // A non-100 reply undoes load-more's advance; the page never drops below
                        // 1.
                        if (pageIndex > 1) pageIndex--;
                        String message = jsonObject.optString("message");
                        MyUtils.showToast(mActivity, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when parsing throws, so the empty view always matches the rows that
                // remain.
                if (datas.size() == 0) {
                    ll_nodata_layout.setVisibility(View.VISIBLE);
                } else {
                    ll_nodata_layout.setVisibility(View.GONE);
                }
                withdrawRecordAdapter.setData(datas);
                withdrawRecordAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException());
                // Network failure also rolls back load-more's page advance.
                if (pageIndex > 1) pageIndex--;
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    @Override
    public void initData() {
        // Page 1's reply clears datas before adding rows.
        pageIndex = 1;
        getRecordList();
    }
}
