/*
 * Shows a banner and a paged goods list inside a pull-to-refresh layout. initViews builds the list
 * with a header view that holds the banner and two range buttons; initData resets to page 1 and
 * sends the slider and goods requests. Pull-down reruns initData after one second, and pull-up
 * raises pageIndex and fetches the next page; each goods reply either adds rows or rolls pageIndex
 * back. A slider reply rebuilds the banner, and a tap on a header button opens the range list with
 * a type extra.
 */
package com.selbelor.anhydrous.employee.fragment;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.activity.goods.RangeListActivity;
import com.selbelor.anhydrous.employee.adapter.MallAdapter;
import com.selbelor.anhydrous.employee.application.MyApplication;
import com.selbelor.anhydrous.employee.domain.AdBean;
import com.selbelor.anhydrous.employee.domain.GoodsItem;
import com.selbelor.anhydrous.employee.framework.BaseFragment;
import com.selbelor.anhydrous.employee.net.Api;
import com.selbelor.anhydrous.employee.nohttp.CallServer;
import com.selbelor.anhydrous.employee.nohttp.HttpListener;
import com.selbelor.anhydrous.employee.protocol.ParseProtocol;
import com.selbelor.anhydrous.employee.utils.JustGlide;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment1 extends BaseFragment implements View.OnClickListener {
    /**
     * Found in the header view during initViews; setData uses it with no null check, so initViews
     * must run before a slider reply arrives.
     */
    private BGABanner sy_banner;
    /**
     * Replaced outright by each successful slider reply, never appended to.
     */
    private List<AdBean> adBeans = new ArrayList<>();
    /**
     * The same list object is handed to MallAdapter; page-1 replies clear it and later pages
     * append to it.
     */
    private List<GoodsItem> goodsItems = new ArrayList<>();
    private MallAdapter adapter;


    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        View view = View.inflate(context, R.layout.fragment_1, null);
        return view;
    }

    @Override
    public void initViews(View view) {
        setTitlePadding();
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Waits one second, then reloads sliders and page 1; finishRefreshing runs as soon
                // as initData returns, without waiting for either listener.
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // The page is bumped before the delayed fetch and lowered again when the fetch
                // fails or returns nothing, so the next load-more asks for the same page.
                pageIndex++;
                // The fetch runs one second later, and finishLoadmore likewise does not wait for
                // the reply.
                new Handler().postDelayed(() -> {
                    getGoodsList();
                    refreshLayout.finishLoadmore();
                }, 1000);
            }
        }, true);

        RecyclerView recyclerView = view.findViewById(R.id.rv_first_goods);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new MallAdapter(goodsItems);


        // The header holds the banner and both range buttons and is attached through the adapter,
        // so it sits with the goods rows rather than in the fragment layout.
        View viewTop = View.inflate(context, R.layout.fragment_1_top, null);
        sy_banner = viewTop.findViewById(R.id.sy_banner);
        viewTop.findViewById(R.id.iv_order_range).setOnClickListener(this);
        viewTop.findViewById(R.id.iv_service_range).setOnClickListener(this);
        adapter.addHeaderView(viewTop);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // Every call starts over at page 1, so a pull-down drops any later pages once the page-1
        // reply clears the list.
        pageIndex = 1;
        getSliders();
        getGoodsList();
    }

    private void getGoodsList() {
        Request<String> request = NoHttp.createStringRequest(Api.worker_product_list, RequestMethod.GET);
        request.add("page", pageIndex);
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String string) {
                // pageIndex is read when the reply arrives, not when the request was built. On
                // page 1 the list is cleared before parsing, so a refused or unparsable page-1
                // reply leaves it empty.
                if (pageIndex == 1) goodsItems.clear();
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    // Only code 100 adds rows. Example: at page 3, any other code shows the fixed
                    // no-more toast and drops pageIndex to 2; on page 1 the server's message is
                    // shown instead.
                    if (jsonObject.getInt("code") == 100) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        goodsItems.addAll(ParseProtocol.parseGoods(jsonArray));
                    } else {
                        if (pageIndex == 1)
                            MyUtils.showToast(context, jsonObject.optString("message"));
                        else MyUtils.showToast(context, "没有更多了。");
                        if (pageIndex > 1) pageIndex--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs on every path through onSucceed, including caught errors, so the view
                // matches goodsItems after any delivered reply.
                adapter.setData(goodsItems);
            }

            @Override
            public void onFailed(int what, Response response) {
                // A transport failure keeps the rows already on screen and only rolls pageIndex
                // back when it is above 1.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(context, "网络访问失败，请检查网络/NETWORK ERROR. ");
                if (pageIndex > 1) pageIndex--;
            }
        }, true);
    }

    private void getSliders() {
        Request<String> request = NoHttp.createStringRequest(Api.getSliders, RequestMethod.GET);
        request.add("sliderType", "2");
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String string) {
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    if (jsonObject.getInt("code") == 100) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // The parsed list replaces adBeans, and setData rebuilds the banner from
                        // it.
                        adBeans = ParseProtocol.parseAd(jsonArray);
                        setData();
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
        }, false);
    }


    private void setData() {
        // A new banner adapter is installed on each slider reply; it loads each slide's img into
        // the item's iv_img through JustGlide.
        sy_banner.setAdapter(new BGABanner.Adapter<View, AdBean>() {
            @Override
            public void fillBannerItem(BGABanner banner, final View itemView, AdBean model, int position) {
                ImageView view = itemView.findViewById(R.id.iv_img);
                JustGlide.justGlide(context, model.img, view, R.mipmap.def_goods);
            }
        });
        // Each slide uses the viewpage_banner layout; the third argument is always a list of three
        // empty strings, whatever the number of slides.
        sy_banner.setData(R.layout.viewpage_banner, adBeans, Arrays.asList("", "", ""));
    }


    @Override
    public void onClick(View v) {
        // Both buttons open RangeListActivity; only the type extra differs, 0 or 1.
        switch (v.getId()) {
            case R.id.iv_order_range://订单服务范围
                startActivity(new Intent(context, RangeListActivity.class).putExtra("type", 0));
                break;
            case R.id.iv_service_range://维修服务范围
                startActivity(new Intent(context, RangeListActivity.class).putExtra("type", 1));
                break;
        }
    }
}
