/*
 * Lists the user's messages page by page from Api.meeageList. Pull-to-refresh resets pageIndex to
 * 1 and load-more advances it, each after a one-second delay. Both go through getMessageList,
 * whose callback replaces or extends messageList and redraws the adapter. initData also loads page
 * 1.
 */
package com.selbelor.anhydrous.employee.activity.mine;

import android.os.Handler;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.adapter.MessageListAdapter;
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
 * 我的消息
 */
public class MessageListActivity extends BaseActivity {
    /**
     * The same list the adapter was built with; it is only cleared and appended to, never
     * reassigned.
     */
    private List<InfoBean> messageList=new ArrayList<>();
    private MessageListAdapter adapter;
    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_message_list);
        setTitlePadding();
        setTitleText("我的消息");
    }

    @Override
    public void initViews() {
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // The one-second delay comes before the fetch, and the indicator closes as soon as
                // the request is queued, not when the reply arrives.
                new Handler().postDelayed(() -> {
                    pageIndex=1;
                    getMessageList();//刷新数据
                    refreshLayout.finishRefreshing();
                }, 1000);
            }
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(() -> {
                    pageIndex++;
                    getMessageList();//加载更多
                    refreshLayout.finishLoadmore();
                }, 1000);
            }
        }, true);
        ListView listView=(ListView) findViewById(R.id.lv_list);
        listView.setAdapter(adapter=new MessageListAdapter(mActivity,messageList));
    }

    private void getMessageList() {
        Request<String> request = NoHttp.createStringRequest(Api.meeageList, RequestMethod.GET);
        request.add("page", pageIndex);
        // Copied because pageIndex can change through another refresh or load-more before this
        // response comes back; the callback compares against the page actually sent.
        final int page = pageIndex;
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                // Page 1 replaces the rows once its own rows have parsed. Later pages are appended
                // after the existing rows; a failed one is asked again on the next load-more.
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("code") == 100) {
                        JSONArray array = obj.getJSONArray("data");
                        // Parsing runs before the clear, so if it throws on page 1 the old rows
                        // stay on screen.
                        Collection<? extends InfoBean> dataList = ParseProtocol.parseMessageList(array);
                        if (page == 1) messageList.clear();
                        messageList.addAll(dataList);
                    } else {
                        // Example: a non-100 code for page 4 sets pageIndex back to 3. Page 1
                        // stays at 1.
                        if (pageIndex > 1) pageIndex--;
                        // optString shows an empty toast instead of throwing when the reply has no
                        // message.
                        MyUtils.showToast(mActivity, obj.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
                adapter.setData(messageList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" +response.getException());
                // The same step-back as the non-100 branch, so a network failure also leaves the
                // failed page to be asked for again.
                if (pageIndex > 1) pageIndex--;
                    MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    @Override
    public void initData() {
        // Starts from page 1 so the first response takes the clearing branch.
        pageIndex=1;
        getMessageList();
    }
}
