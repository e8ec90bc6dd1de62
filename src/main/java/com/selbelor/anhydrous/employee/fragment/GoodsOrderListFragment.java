/*
 * Shows one tab of a paged mall-order list inside GoodsOrderListActivity, filtered by the
 * inherited index (0 all, up to 4 finished). Pull-to-refresh resets to page 1 and load-more
 * advances the page; both wait one second and then call getOrderList. getOrderList sends the page
 * and status filter, clears the list on page 1, appends parsed orders, steps the page back when a
 * later page returns no data, and swaps in an empty-state view when nothing is loaded. The
 * adapter's callback can ask this tab to reload, or this tab and the activity's fragment at
 * position 3.
 */
package com.selbelor.anhydrous.employee.fragment;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.activity.order.GoodsOrderListActivity;
import com.selbelor.anhydrous.employee.adapter.GoodsOrderAdapter;
import com.selbelor.anhydrous.employee.domain.OrderItem;
import com.selbelor.anhydrous.employee.framework.BaseFragment;
import com.selbelor.anhydrous.employee.framework.DialogCallback;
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

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsOrderListFragment extends BaseFragment {
    /**
     * Shared with the adapter, which gets the same list back via setData after each load.
     */
    private List<OrderItem> orderList = new ArrayList<>();
    private GoodsOrderAdapter adapter;
    /**
     * 1-based page number; page 1 means the next response replaces the list instead of appending
     * to it.
     */
    private int pageIndex = 1;
    private View ll_nogoods;
    private GoodsOrderListActivity orderActvity;
    private TwinklingRefreshLayout refresh;

    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        return View.inflate(context, R.layout.fragment_normal_list, null);
    }

    @Override
    public void initViews(View view) {
        // Requires being hosted by GoodsOrderListActivity, otherwise this cast throws
        // ClassCastException.
        orderActvity = (GoodsOrderListActivity) context;
        ListView lv_list = (ListView) view.findViewById(R.id.lv_list);
        refresh = (TwinklingRefreshLayout) view.findViewById(R.id.refresh);

        // 10dp padding on every side plus 10dp gaps between orders.
        lv_list.setPadding(MyUtils.dip2px(context, 10), MyUtils.dip2px(context, 10), MyUtils.dip2px(context, 10), MyUtils.dip2px(context, 10));
        lv_list.setDividerHeight(MyUtils.dip2px(context, 10));
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                pageIndex = 1;
                // finishRefreshing runs right after the request is queued, so the spinner stops
                // before the response arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getOrderList();
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // The page advances before the request is sent; a page that does not come back
                // is asked for again on the next load-more.
                pageIndex++;
                new Handler().postDelayed(() -> {
                    getOrderList();
                    refreshLayout.finishLoadmore();
                }, 1000);
            }
        }, true);
        ll_nogoods = view.findViewById(R.id.ll_nogoods);
        // Replaces the field's initial list, so the adapter and this fragment work on the same new
        // list.
        orderList = new ArrayList<>();
        lv_list.setAdapter(adapter = new GoodsOrderAdapter(context, orderList, index, new DialogCallback() {
            @Override
            public void onCallBack(int what, Object... objects) {
                // Code 1 reloads this tab from page 1; page-1 loads are throttled in getOrderList.
                if (what==1){
                    pageIndex = 1;
                    getOrderList();
                }
                if (what==2){
                    // Code 2 reloads this tab and also the activity's fragment at position 3 of
                    // fragmentList.
                    initData();
                    orderActvity.fragmentList.get(3).initData();
                }
            }
        }));
        lv_list.addHeaderView(View.inflate(context,R.layout.view_12,null));
    }

    /**
     * Time of the last page-1 request in milliseconds; starts at 0, so the first page-1 load
     * always goes through.
     */
    private long getDatatime;

    private void getOrderList() {
        if (pageIndex == 1) {
            // Page-1 loads within 1000 ms of the previous one are dropped, e.g. a load at t=5000
            // blocks another page-1 load at t=5400 but not one at t=6100; later pages are never
            // throttled.
            if ((System.currentTimeMillis() - getDatatime) < 1000) return;
            getDatatime = System.currentTimeMillis();
        }
        Request<String> request = NoHttp.createStringRequest(Api.myMallOrderList, RequestMethod.GET);
        request.add("page", pageIndex);
        // index: 0 全部, 1 待付款, 2 待发货, 3 待收货, 4 已完成
        switch (index) {
            // An empty orderStatus asks for every status; an index outside 0–4 adds no orderStatus
            // parameter at all.
            case 0:
                request.add("orderStatus", "");
                break;
            case 1:
                request.add("orderStatus", "OS_UNPAID");
                break;
            case 2:
                request.add("orderStatus", "OS_UNSEND");
                break;
            case 3:
                request.add("orderStatus", "OS_UNRECEIVE");
                break;
            case 4:
                request.add("orderStatus", "OS_FINISH");
                break;
        }
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                // The clear comes before the code check, so a non-100 reply to page 1 empties the
                // list and shows the empty-state view.
                if (pageIndex == 1) {
                    orderList.clear();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 100) {
                        orderList.addAll(ParseProtocol.parseMallOrder(jsonObject.getJSONArray("data")));
                    } else {
                        // A non-100 reply to a later page is treated as the end of the data and
                        // reported with a toast.
                        if (pageIndex != 1)
                            MyUtils.showToast(context, "已加载全部");
                        if (pageIndex > 1) pageIndex--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Hiding the refresh layout also removes pull-to-refresh while the empty-state
                // view is shown.
                if (orderList.size() == 0) {
                    ll_nogoods.setVisibility(View.VISIBLE);
                    // 暂无商品显示
                    refresh.setVisibility(View.GONE);
                } else {
                    ll_nogoods.setVisibility(View.GONE);
                    refresh.setVisibility(View.VISIBLE);
                    adapter.setData(orderList);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(context, "网络访问失败，请检查网络");
                // A failed later page rolls the page back so the next load-more asks for it again;
                // the loaded orders are kept.
                if (pageIndex > 1) pageIndex--;
            }
        }, orderActvity.vp_content.getCurrentItem() == index);
    }

    @Override
    public void initData() {
        // Always starts from page 1, so the list is replaced rather than appended to, subject to
        // the 1000 ms page-1 throttle.
        pageIndex = 1;
        getOrderList();
    }

}
