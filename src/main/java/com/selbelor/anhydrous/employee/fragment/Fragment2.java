/*
 * Shows a paged list of public orders, a work-status switch and a sort choice, and reloads the
 * list whenever any of them changes. initData asks for the work status first and fetches page 1 of
 * orders only on a code-100 reply, so the list stays unloaded until then. Pull-down, pull-up, the
 * sort dialog, the switch and an EventBus event of type 9 all lead to getPublicOrder, which reads
 * the shared pageIndex and sortType. The fragment registers with EventBus when its view is created
 * and unregisters in onDestroy.
 */
package com.selbelor.anhydrous.employee.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.adapter.PublicOrderAdapter;
import com.selbelor.anhydrous.employee.application.MyApplication;
import com.selbelor.anhydrous.employee.dialog.OrderSortDialog;
import com.selbelor.anhydrous.employee.domain.MessageEvent;
import com.selbelor.anhydrous.employee.domain.PublicOrder;
import com.selbelor.anhydrous.employee.framework.BaseFragment;
import com.selbelor.anhydrous.employee.framework.DialogCallback;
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
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment2 extends BaseFragment implements View.OnClickListener {


    public RecyclerView rv_first_goods;

    /**
     * The same list object is given to PublicOrderAdapter; page-1 replies clear it and later pages
     * append to it.
     */
    private List<PublicOrder> orderList = new ArrayList<>();
    private PublicOrderAdapter orderAdapter;

    /**
     * Stays true until getWorkStatus answers. changeWorkStatus sends the opposite value and flips
     * this field only after a code-100 reply.
     */
    private boolean statusWorking = true;//工作状态
    private ImageView iv_switch_open_close;
    private TextView tv_work_status;
    private TextView tv_sort_text;
    /**
     * The sort dialog's chosen position is stored here as is; any value other than 0 is sent as
     * amount.
     */
    private int sortType = 0;//0 ：distance 离我最近
   //amount 订单金额

    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        View view = View.inflate(context, R.layout.fragment_2, null);
        // Paired with unregister in onDestroy; between the two, type-9 events reach onRefresh
        // below.
        EventBus.getDefault().register(this);
        return view;
    }


    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreateThisFragment; without it EventBus would keep a
        // reference to this fragment and keep delivering events to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so it can touch pageIndex and start a request directly. Only
     * type 9 acts, restarting at page 1; every other type is ignored. This method is separate from
     * the pull-down onRefresh below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(MessageEvent event) {
        switch (event.type) {
            case 9:
                pageIndex = 1;
                getPublicOrder();//刷新此列表
                break;
        }
    }


    @Override
    public void initViews(View view) {
        setTitlePadding();
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Waits one second, then reloads page 1 of orders only; the work status is not
                // read again. finishRefreshing does not wait for the reply.
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        getPublicOrder();
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // Unlike Fragment1, the page is raised inside the delayed task, so it changes only
                // after the one-second wait.
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Lowered again when a page fails or comes back empty; a refresh, a sort
                        // change or event 9 resets it.
                        pageIndex++;
                        getPublicOrder();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        }, true);
        rv_first_goods = view.findViewById(R.id.rv_first_goods);
        rv_first_goods.setLayoutManager(new LinearLayoutManager(context));
        orderAdapter = new PublicOrderAdapter(orderList);
        rv_first_goods.setAdapter(orderAdapter);
        orderAdapter.setEmptyView(View.inflate(context, R.layout.layout_no_order, null));


        // Both rows lead to onClick below; the switch icon and the two labels found next are
        // updated later by status and sort changes.
        view.findViewById(R.id.ll_work_status).setOnClickListener(this);
        view.findViewById(R.id.ll_sort).setOnClickListener(this);

        iv_switch_open_close = view.findViewById(R.id.iv_switch_open_close);
        tv_work_status = view.findViewById(R.id.tv_work_status);
        tv_sort_text = view.findViewById(R.id.tv_sort_text);
    }


    @Override
    public void initData() {
        // Only the status is fetched here; the order list follows from its reply.
        getWorkStatus();
    }

    private void getWorkStatus() {
        Request<String> request = NoHttp.createStringRequest(Api.getWorkStatus, RequestMethod.GET);
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String string) {
                // The list is left as it stands; getPublicOrder clears page 1 when its rows arrive.
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String isWorking = data.optString("isWorking");//String （0：未工作，1：工作中）
                        // Example: "1" gives true, the 工作中 label and the blue_open icon; any other
                        // value, or a missing key, gives false. The raw string is then stored
                        // under work_status.
                        statusWorking = isWorking.equals("1");
                        tv_work_status.setText(statusWorking ? "工作中" : "休息中");
                        iv_switch_open_close.setImageResource(statusWorking ? R.mipmap.blue_open : R.mipmap.blue_close);
                        SpUtils.putData(context, "work_status", isWorking);
                        // On start-up, page 1 is requested only from here, so a refused or failed
                        // status reply leaves the list unloaded until a pull-down, sort change or
                        // type-9 event.
                        pageIndex = 1;
                        getPublicOrder();
                    } else {
                        MyUtils.showToast(context, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(context, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }


    private void getPublicOrder() {
        // Builds one page request from pageIndex, the location held on MyApplication and sortType,
        // each read at the moment of the call.
        Request<String> request = NoHttp.createStringRequest(Api.getSnatchOrderList, RequestMethod.GET);

        // The reply is handled as the page it asked for, even if a refresh reset pageIndex meanwhile.
        final int page = pageIndex;
        request.add("page", page);
        // City and coordinates are MyApplication's static values as they stand now; nothing here
        // waits for them to be set.
        request.add("city", MyApplication.city);
        request.add("longitude", MyApplication.longitude);
        request.add("latitude", MyApplication.latitude);
        // Example: sortType 0 sends distance, and 1 sends amount.
        request.add("sortType", sortType==0?"distance":"amount");

        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String string) {
                // Rows are cleared before parsing, so a refused or unparsable page-1 reply leaves
                // the list empty.
                if (page == 1) orderList.clear();
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    if (jsonObject.getInt("code") == 100) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        orderList.addAll(ParseProtocol.parseSnatchOrderList(jsonArray));
                    } else {
                        MyUtils.showToast(context, jsonObject.optString("message"));
                        // The rollback uses pageIndex, not page. Example: a refused reply to page
                        // 3 drops pageIndex from 3 to 2, while a refused page-1 reply changes
                        // nothing.
                        if (pageIndex > 1) pageIndex--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                orderAdapter.setData(orderList);
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(context, "网络访问失败，请检查网络/NETWORK ERROR. ");
                // A transport failure keeps the rows already shown and only rolls pageIndex back
                // when it is above 1.
                if (pageIndex > 1) pageIndex--;
            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_work_status:
                changeWorkStatus();
                break;
            case R.id.ll_sort:
                // The dialog opens on the current sortType. On a choice, the label, sortType and
                // page are reset before the refetch. Example: position 1 sets sortType 1, shows
                // 订单金额 and requests page 1 sorted by amount.
                new OrderSortDialog(context, sortType, new DialogCallback() {
                    @Override
                    public void onCallBack(int position, Object... params) {
                        sortType = position;
                        pageIndex = 1;
                        if (sortType == 0) tv_sort_text.setText("离我最近");
                        else tv_sort_text.setText("订单金额");
                        getPublicOrder();
                    }
                }).showDialog();
                break;
        }
    }

    private void changeWorkStatus() {//"isWorking": "string"(0：未工作 1：工作中)
        Request<String> request = NoHttp.createStringRequest(Api.changeWorkStatus, RequestMethod.GET);
        // Asks for the opposite of the current state: while statusWorking is true it sends 0,
        // otherwise 1.
        request.add("isWorking", statusWorking ? "0" : "1");
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String string) {
                // A refused switch leaves the rows on screen; the getPublicOrder call below
                // replaces them.
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    // Local state flips only on code 100, so a refused or failed request leaves
                    // the switch icon and label as they were.
                    if (jsonObject.getInt("code") == 100) {
                        MyUtils.showToast(context, "修改成功！");
                        statusWorking = !statusWorking;
                        tv_work_status.setText(statusWorking ? "工作中" : "休息中");
                        iv_switch_open_close.setImageResource(statusWorking ? R.mipmap.blue_open : R.mipmap.blue_close);
                        // Writes the new state under the same work_status key that getWorkStatus
                        // fills.
                        SpUtils.putData(context, "work_status", statusWorking ? "1" : "");
                        pageIndex = 1;
                        getPublicOrder();
                    } else {
                        MyUtils.showToast(context, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(context, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }
}
