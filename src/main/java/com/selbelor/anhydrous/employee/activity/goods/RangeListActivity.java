/*
 * Shows a paged ranking list in a RecyclerView fed by RangeAdapter, ranked by orders when the
 * "type" extra is 0 and by income otherwise. initData and pull-to-refresh load page 1, and
 * load-more asks for the next page. All three paths go through getRangeList, which sends the
 * inherited pageIndex field to the server and merges the reply into infoBeanList. Page 1 replaces
 * the list, later pages append to it, and failed loads move the counter back one step.
 */
package com.selbelor.anhydrous.employee.activity.goods;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.adapter.RangeAdapter;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务排行
 */
public class RangeListActivity extends BaseActivity {


    private RangeAdapter adapter;
    private List<InfoBean> infoBeanList = new ArrayList<>();
    /**
     * Any value other than 0 selects the income endpoint and title. The same value is passed to
     * the adapter.
     */
    private int type;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_normal_recycler);
        setTitlePadding();
    }

    @Override
    public void initViews() {
        type = getIntent().getIntExtra("type", 0);
        setTitleText(type == 0 ? "服务订单排行" : "服务收益排行");
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(() -> {
                    // Refresh goes back to page 1, so the reply replaces the list instead of
                    // adding to it.
                    pageIndex = 1;
                    getRangeList();
                    refreshLayout.finishRefreshing();
                }, 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(() -> {
                    // The page number is advanced before the request. For example, after pages 1
                    // and 2, the next load-more asks for page 3; a page that fails is asked again.
                    pageIndex++;
                    getRangeList();
                    refreshLayout.finishLoadmore();
                }, 1000);
            }
        }, true);

        RecyclerView rl_list = (RecyclerView) findViewById(R.id.rl_list);
        rl_list.setLayoutManager(new LinearLayoutManager(mActivity));
        rl_list.setAdapter(adapter = new RangeAdapter(infoBeanList, type));
    }

    private void getRangeList() {
        // The endpoint is picked from type on every request, so both ranking kinds share the same
        // paging code.
        Request<String> request = NoHttp.createStringRequest(type == 0 ? Api.orderRanking : Api.incomeRanking, RequestMethod.GET);
        request.add("page", pageIndex);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                // Only page 1 clears the list. For example, ten rows on page 1 followed by ten
                // rows on page 2 leave twenty rows shown.
                if (pageIndex == 1)
                    infoBeanList.clear();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        List<? extends InfoBean> list = ParseProtocol.parseRanking(dataArray);
                        infoBeanList.addAll(list);
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                        // The counter only moves back while above 1, so it never drops below page
                        // 1. After a failed first page, the next refresh or load-more still starts
                        // from a valid page.
                        if (pageIndex > 1) pageIndex--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after every branch, so a page-1 error code still shows the cleared,
                // empty list.
                adapter.setData(infoBeanList);
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
                // A network failure leaves the list as it was and steps the counter back under the
                // same floor of 1.
                if (pageIndex > 1) pageIndex--;
            }
        }, true);
    }

    @Override
    public void initData() {
        pageIndex = 1;
        getRangeList();
    }
}
