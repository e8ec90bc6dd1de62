/*
 * Shows a paged list of invited users from Api.invite_users. Opening the screen loads page 1,
 * pull-to-refresh reloads page 1, and load-more asks for the next page. A reply for page 1
 * replaces the list, and a reply for any later page appends to it. When a request fails, pageIndex
 * steps back by one, so the next load-more asks for the same page again. The adapter shares
 * userList and is notified after every successful network reply.
 */
package com.selbelor.anhydrous.employee.activity.mine;

import android.os.Handler;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.adapter.InventUserListAdapter;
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
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的邀请 用户列表
 */

public class InventUserListActivity extends BaseActivity {

    /**
     * The same list instance is given to the adapter and changed in place, so clearing and
     * appending here change what the adapter shows.
     */
    private List<InfoBean> userList = new ArrayList<>();
    private InventUserListAdapter adapter;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_normal_list);

        setTitlePadding();
        setTitleText("邀请的用户");
    }

    @Override
    public void initViews() {
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // The page reset and request run after a 1000 ms delay. The refresh indicator
                // closes as soon as the request is sent, not when the reply arrives.
                new Handler().postDelayed(() -> {
                    pageIndex = 1;
                    getUserList();
                    refreshLayout.finishRefreshing();
                }, 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // Load-more raises pageIndex before requesting; the failure paths in getUserList
                // undo this step.
                new Handler().postDelayed(() -> {
                    pageIndex += 1;
                    getUserList();
                    refreshLayout.finishLoadmore();
                }, 1000);
            }
        }, true);

        ListView lv_list = findViewById(R.id.lv_list);
        adapter = new InventUserListAdapter(mActivity, userList);
        lv_list.setAdapter(adapter);
    }

    @Override
    public void initData() {
        pageIndex = 1;
        getUserList();
    }

    // 获取  数据
    public void getUserList() {
        Request<String> request = NoHttp.createStringRequest(Api.invite_users, RequestMethod.GET);
        request.add("page", pageIndex);
        // Keeps the page this request asked for, so the choice to clear depends on the request
        // itself, even if pageIndex changes before the reply, e.g. a refresh while a load-more is
        // pending.
        final int page = pageIndex;

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 100) {
                        JSONArray datas = object.getJSONArray("data");
                        Collection<? extends InfoBean> data = ParseProtocol.parsePerson(datas);
                        // Page 1 replaces the list; later pages are appended after the existing
                        // rows.
                        if (page == 1) {
                            userList.clear();
                        }
                        userList.addAll(data);
                    } else {
                        // Steps back only above page 1. For example, a failed page 3 leaves
                        // pageIndex at 2, so the next load-more requests page 3 again. It changes
                        // the current pageIndex, not the captured page.
                        if (pageIndex > 1) pageIndex--;
                        MyUtils.showToast(mActivity, object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after an error code or a parse failure, so the adapter is redrawn with
                // whatever the list already holds.
                adapter.setData(userList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int what, Response response) {
                //网络访问或其他失败原因
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                // A transport failure undoes the load-more step in the same way but leaves the
                // adapter untouched.
                if (pageIndex > 1) pageIndex--;
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }
}
