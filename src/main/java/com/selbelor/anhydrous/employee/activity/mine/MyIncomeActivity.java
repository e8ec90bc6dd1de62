/*
 * Shows the user's balance total and a paged list of balance records, with a button that opens
 * WithdrawActivity. The total is fetched on every resume. The records are fetched by initData, by
 * pull-to-refresh, by load-more, and when an EventBus message of type 11 arrives. The inherited
 * pageIndex is the shared cursor: refresh, initData and the event reset it to 1, and load-more
 * advances it before asking. The records collect in datas, which the ListView adapter reads, and
 * the empty-state view is recomputed after each successful reply.
 */
package com.selbelor.anhydrous.employee.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.adapter.IncomeRecoderAdapter;
import com.selbelor.anhydrous.employee.domain.InfoBean;
import com.selbelor.anhydrous.employee.domain.MessageEvent;
import com.selbelor.anhydrous.employee.framework.BaseActivity;
import com.selbelor.anhydrous.employee.net.Api;
import com.selbelor.anhydrous.employee.nohttp.CallServer;
import com.selbelor.anhydrous.employee.nohttp.HttpListener;
import com.selbelor.anhydrous.employee.protocol.ParseProtocol;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.selbelor.anhydrous.employee.utils.SpUtils;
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
 * 我的收益
 */
public class MyIncomeActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Same list instance handed to IncomeRecoderAdapter, so appending or clearing here is what the
     * ListView shows after notifyDataSetChanged.
     */
    private List<InfoBean> datas = new ArrayList<>();
    private IncomeRecoderAdapter adapter;
    private TextView tv_income;
    /**
     * Empty-state view, made visible whenever datas holds no rows after a reply.
     */
    private View ll_nogoods;

    @Override
    public boolean isDark() {
        return false;
    }

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_my_income);
        setTitlePadding();
        setTitleText("我的收益");
        TextView tv_title = (TextView) findViewById(com.selbelor.anhydrous.employee.R.id.tv_title);
        tv_title.setTextColor(Color.WHITE);
        // Paired with the unregister in onDestroy; EventBus keeps registered subscribers
        // referenced, so leaving this out would keep delivering events to a dead screen.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onWithdraw(MessageEvent message) {
        // Any other message type is ignored; type 11 restarts the list from page 1.
        if (message.type == 11) {
            pageIndex = 1;
            getRecordList();
        }
    }

    @Override
    public void initViews() {

        ll_nogoods = findViewById(R.id.ll_nogoods);

        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // The reload waits 1000 ms, and finishRefreshing runs as soon as the request is
                // queued, so the spinner can stop before the reply lands.
                new Handler().postDelayed(() -> {
                    pageIndex = 1;
                    getRecordList();
                    refreshLayout.finishRefreshing();
                }, 1000);
            }


            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(() -> {
                    // Advanced before asking, e.g. showing page 2 a load-more requests page 3, and
                    // a failure on page 3 steps pageIndex back to 2.
                    pageIndex++;
                    getRecordList();
                    refreshLayout.finishLoadmore();
                }, 1000);
            }
        }, true);

        ((ListView) findViewById(R.id.lv_list)).setAdapter(adapter = new IncomeRecoderAdapter(mActivity, datas));
        findViewById(R.id.tv_2_withdraw).setOnClickListener(this);
        tv_income = (TextView) findViewById(R.id.tv_income);
    }

    /**
     * 获取收益记录
     */
    private void getRecordList() {
        Request<String> request = NoHttp.createStringRequest(Api.myBalanceRecordList, RequestMethod.GET);
        request.add("page", pageIndex);
        // Captures the page this request asked for, so the reply is judged by its own page even if
        // a refresh or load-more changed pageIndex meanwhile.
        final int page = pageIndex;
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                // Page 1 replaces the list only once its rows have parsed; a failed reply keeps the
                // rows on screen, and a failed later page is asked again on the next load-more.
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    // Only code 100 counts as success; any other code shows the server's message.
                    if (code == 100) {
                        JSONArray data = object.getJSONArray("data");
                        if (page == 1) datas.clear();
                        datas.addAll(ParseProtocol.parseBanlanceRecord(data));
                    } else {
                        if (pageIndex > 1) pageIndex--;
                        MyUtils.showToast(mActivity, object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after a failed parse too, so a first load that fails with no rows still
                // shows the empty state.
                if (datas.size() == 0) {
                    ll_nogoods.setVisibility(View.VISIBLE);
                } else {
                    ll_nogoods.setVisibility(View.GONE);
                }

                adapter.setData(datas);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException());
                // A network failure only rolls back the cursor and toasts; the list and empty
                // state stay as they were.
                if (pageIndex > 1) pageIndex--;
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    @Override
    public void initData() {
        pageIndex = 1;
        getRecordList();
    }


    @Override
    protected void onResume() {
        // Refetched on each resume, so coming back from WithdrawActivity shows the current total.
        getMyBalance();
        super.onResume();
    }

    private void getMyBalance() {
        Request<String> request = NoHttp.createStringRequest(Api.myBalanceTotal, RequestMethod.GET);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    if (code == 100) {
                        JSONObject data = object.getJSONObject("data");
                        String amount = data.optString("amount");
                        // The label shows the amount formatted by get2Point while the raw string
                        // is saved under the key "balance".
                        tv_income.setText(MyUtils.get2Point(amount));
                        SpUtils.putData(mActivity, "balance", amount);

                    } else {
                        MyUtils.showToast(mActivity, object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_2_withdraw:
                startActivity(new Intent(mActivity, WithdrawActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
