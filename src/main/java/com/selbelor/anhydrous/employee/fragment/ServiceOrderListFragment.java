/*
 * Shows the service orders for one status tab as a paged list. The fragment's index picks the
 * orderStatus sent to the server. Pull-to-refresh resets pageIndex to 1 and load-more raises it,
 * and both call getOrderList after a one-second delay. getOrderList sends a GET with the status
 * and page through CallServer. A reply with code 100 replaces the list on page 1 or appends to it
 * on later pages, and pageIndex steps back by one when a later page brings no data or the request
 * fails. The empty-state view and the refresh layout swap visibility depending on whether the list
 * is empty.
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
import com.selbelor.anhydrous.employee.activity.service.ServiceOrderListActivity;
import com.selbelor.anhydrous.employee.adapter.ServiceOrderAdapter;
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

public class ServiceOrderListFragment extends BaseFragment {

    private List<OrderItem> orderList = new ArrayList<>();
    private ServiceOrderAdapter adapter;
    private ServiceOrderListActivity orderActvity;
    /**
     * Hides BaseFragment's pageIndex, so every read and write in this class uses this field.
     */
    private int pageIndex = 1;
    private TwinklingRefreshLayout refresh;
    private View ll_nogoods;

    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        View view = View.inflate(context, R.layout.fragment_normal_list, null);
        return view;
    }

    @Override
    public void initViews(View view) {
        // The cast requires the host to be a ServiceOrderListActivity; getOrderList reads its
        // pager.
        orderActvity = ((ServiceOrderListActivity) context);
        ListView lv = (ListView) view.findViewById(R.id.lv_list);
        refresh = (TwinklingRefreshLayout) view.findViewById(R.id.refresh);
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Reset before the delay so that getOrderList, when it runs, captures page 1 and
                // the reply clears the list.
                pageIndex = 1;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getOrderList();
                        // finishRefreshing runs as soon as the request is queued, not when its
                        // reply arrives.
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // The page number goes up before the request is built, so the request asks for the
                // new page; a page that does not come back is asked for again next time.
                pageIndex++;
                new Handler().postDelayed(() -> {
                    getOrderList();
                    refreshLayout.finishLoadmore();
                }, 1000);
            }
        }, true);
        ll_nogoods = view.findViewById(R.id.ll_nogoods);
        orderList = new ArrayList<>();
        // The adapter gets the same list object that getOrderList clears and fills, plus index,
        // and a callback that ignores every event.
        adapter = new ServiceOrderAdapter(context, orderList, index, new DialogCallback() {
            @Override
            public void onCallBack(int what, Object... obj) {

            }
        });
        lv.setAdapter(adapter);
        View header = View.inflate(context, R.layout.view_12, null);
        lv.addHeaderView(header);
    }

    /**
     * Time of the last page-1 request. It starts at zero, so the first call always passes the
     * check below.
     */
    private long getDatatime;

    private void getOrderList() {
        // 防止短时间内重复刷新第一页
        if (pageIndex == 1) {
            // Example: initData sends page 1 at time t. A refresh whose delayed call lands at
            // t+500 ms is dropped, and one at t+1000 ms goes through. Later pages are never
            // throttled.
            if (System.currentTimeMillis() - getDatatime < 900) {
                return;
            }
            getDatatime = System.currentTimeMillis();
        }
        Request<String> request = NoHttp.createStringRequest(Api.mySnatchOrderList, RequestMethod.GET);
        // Index 0 to 3 map to the four statuses; any other index sends no orderStatus at all.
        switch (index) {
            case 0:
                request.add("orderStatus", "OS_SERVE");
                break;
            case 1:
                request.add("orderStatus", "OS_DOING");
                break;
            case 2:
                request.add("orderStatus", "OS_FINISH");
                break;
            case 3:
                request.add("orderStatus", "OS_CLOSE");
                break;
        }
        // The reply is handled as the page it asked for, even if a refresh reset pageIndex meanwhile.
        final int page = pageIndex;
        request.add("page", page);
        // The last argument is true only when the activity's pager currently shows this fragment's
        // index.
        CallServer.getRequestInstance().add(context, request,
                new HttpListener() {
                    @Override
                    public void onSucceed(int what, String response) {
                        // The list is cleared before parsing, so a page-1 reply that fails to
                        // parse or carries another code leaves the list empty and shows the empty
                        // view.
                        if (page == 1)
                            orderList.clear();
                        try {
                            JSONObject jo = new JSONObject(response);
                            // Only code 100 adds orders; index is passed on to the parser.
                            if (jo.getInt("code") == 100) {
                                orderList.addAll(ParseProtocol.parseServiceOrder(jo.getJSONArray("data"), index));
                            } else {
                                // Any other code is read as no more data. Example: load-more
                                // raises pageIndex to 3, the reply is not 100, the toast shows,
                                // and pageIndex returns to 2.
                                if (pageIndex != 1) {
                                    MyUtils.showToast(context, "已加载全部");
                                }
                                if (pageIndex > 1) pageIndex--;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // When the list is empty, the whole refresh layout is hidden and
                        // ll_nogoods shows instead.
                        if (orderList.size() == 0) {
                            ll_nogoods.setVisibility(View.VISIBLE);
                            refresh.setVisibility(View.GONE);
                        } else {
                            ll_nogoods.setVisibility(View.GONE);
                            refresh.setVisibility(View.VISIBLE);
                        }
                        // setData receives the same list object the adapter already holds, so this
                        // step mainly triggers the redraw.
                        adapter.setData(orderList);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(int what, Response<String> response) {
                        MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                        MyUtils.showToast(context, "网络访问失败，请检查网络");
                        // A failed later page also steps pageIndex back; page 1 stays at 1.
                        if (pageIndex > 1) pageIndex--;
                    }
                }, orderActvity.vp_content.getCurrentItem() == index);
    }

    @Override
    public void initData() {
        pageIndex = 1;
        getOrderList();
    }


}
