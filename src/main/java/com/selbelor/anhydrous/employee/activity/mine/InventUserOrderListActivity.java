/*
 * Shows a paged list of orders placed by invited users, fetched from Api.invite_orders.
 * Pull-to-refresh and load-more each wait one second, set the inherited pageIndex and call
 * getOrderList. The response callback then clears or extends orderList and tells the adapter to
 * redraw. orderList is the one list the adapter was built with, so rows change by changing that
 * list in place.
 */
package com.selbelor.anhydrous.employee.activity.mine;

import android.os.Handler;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.adapter.InventOrderListAdapter;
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
 * 邀请的用户订单列表
 */
public class InventUserOrderListActivity extends BaseActivity {

    /**
     * Changed in place by the response callback and never reassigned, so the adapter keeps seeing
     * this same instance.
     */
    private List<InfoBean> orderList=new ArrayList<>();
    private InventOrderListAdapter adapter;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_normal_list);
        setTitlePadding();
        setTitleText("邀请的用户订单");
    }

    @Override
    public void initViews() {
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // The refresh indicator closes as soon as the request is queued, so it does not
                // wait for the response.
                new Handler().postDelayed(() -> {
                        pageIndex=1;
                    getOrderList();//刷新数据
                    refreshLayout.finishRefreshing();
                }, 1000);
            }
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(() -> {
                    // Advances before the request so the request carries the next page number; the
                    // callbacks step it back if that page does not arrive.
                    pageIndex++;
                    getOrderList();//加载更多
                    refreshLayout.finishLoadmore();
                }, 1000);
            }
        }, true);
        ListView lv_list = (ListView) findViewById(R.id.lv_list);
        lv_list.setAdapter(adapter = new InventOrderListAdapter(mActivity, orderList));
    }

    @Override
    public void initData() {
        pageIndex=1;
        getOrderList();
    }

    public void getOrderList() {
        Request<String> request = NoHttp.createStringRequest(Api.invite_orders, RequestMethod.GET);
        request.add("page",pageIndex);
        // pageIndex is a shared field that another refresh or load-more can change before this
        // response arrives, so the number sent is copied here for the callback.
        final int page = pageIndex;
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                // The page is the one this request asked for. Page 1 replaces the list once its
                // rows have parsed and any later page appends to them.
                try {
                    JSONObject obj=new JSONObject(response);
                    // Only code 100 adds rows. Any other code shows the server message, leaves
                    // the list as it is and moves a later page back.
                    if(obj.getInt("code") == 100){
                        JSONArray array=obj.getJSONArray("data");
                        // The clear comes before the new rows are added, so a refresh drops every
                        // earlier page instead of merging with it.
                        if (page==1)orderList.clear();
                        //添加数据源
                        orderList.addAll(ParseProtocol.parsePersonOrder(array));
                    }else{
                        if (pageIndex > 1) pageIndex--;
                        MyUtils.showToast(mActivity, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    // A missing code, data or message key, or malformed text, ends up here; the
                    // list stays as far as it got and the redraw below still runs.
                    e.printStackTrace();
                }
                // Runs after every successful HTTP reply, whatever its code, so the view always
                // matches orderList.
                adapter.setData(orderList);
                adapter.notifyDataSetChanged();
            }
            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                // Undoes the load-more step: a failure on page 3 sets pageIndex to 2, so the next
                // load-more asks for page 3 again. Page 1 is never moved below 1.
                if (pageIndex > 1) pageIndex--;
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        },true);
    }

}
