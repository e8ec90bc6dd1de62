/*
 * Shows one product loaded from the server by the "id" intent extra: a banner of album images,
 * title, sales count, brief, price, struck-through original price and an HTML introduction in a
 * WebView. The reply also fills goodsBean, and the buy button passes that item to
 * ComfirmOrderActivity as its "data" extra. goodsBean starts empty in initData and is filled only
 * in the success callback, which is also the only place that enables the buy button.
 */
package com.selbelor.anhydrous.employee.activity.goods;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.domain.GoodsItem;
import com.selbelor.anhydrous.employee.framework.BaseActivity;
import com.selbelor.anhydrous.employee.net.Api;
import com.selbelor.anhydrous.employee.nohttp.CallServer;
import com.selbelor.anhydrous.employee.nohttp.HttpListener;
import com.selbelor.anhydrous.employee.utils.JustGlide;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.selbelor.anhydrous.employee.utils.WebUtils;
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

/**
 * 商品详情
 */

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {

    private BGABanner sy_banner;
    /**
     * Album image URLs in server order, read by the banner in setData; each successful load adds
     * to this list.
     */
    private List<String> adBeans = new ArrayList<>();
    private TextView tv_goods_title, tv_sale_count, tv_desc, tv_price, tv_direct_buy, tv_old_price;
    private GoodsItem goodsBean;
    private String id;
    private WebView web_detail;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_goods_detail);
        setTitlePadding();
        setTitleText("商品详情");
    }

    @Override
    public void initViews() {
        sy_banner = (BGABanner) findViewById(R.id.sy_banner);
        tv_goods_title = (TextView) findViewById(R.id.tv_goods_title);
        tv_sale_count = (TextView) findViewById(R.id.tv_sale_count);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_old_price = (TextView) findViewById(R.id.tv_old_price);
        web_detail = (WebView) findViewById(R.id.web_detail);
        // setFlags replaces the paint flags, so anti-aliasing is set together with the
        // strike-through.
        tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tv_direct_buy = (TextView) findViewById(R.id.tv_direct_buy);
        tv_direct_buy.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The same id is sent as productId and copied into goodsBean.id.
        id = getIntent().getStringExtra("id");
        // An empty item is created here so the buy handler never gets null; its fields are filled
        // only when the detail request succeeds.
        goodsBean = new GoodsItem();
        getGoodsDetail();
    }

    private void getGoodsDetail() {
        Request<String> request = NoHttp.createStringRequest(Api.getGoodsDetail, RequestMethod.GET);
        request.add("productId", id);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject jos = new JSONObject(result);
                    if (jos.getInt("code") == 100) {
                        JSONObject data = jos.getJSONObject("data");

                        // If albumList is missing, getJSONArray throws and the catch skips
                        // everything below, so setEnabled(true) is not reached.
                        JSONArray albumList = data.getJSONArray("albumList");
                        for (int i = 0; i < albumList.length(); i++) {
                            JSONObject jo = albumList.getJSONObject(i);
                            String url = jo.optString("url");
                            adBeans.add(url);
                        }
                        // The banner is built only after all URLs have been collected.
                        setData();

                        goodsBean.id = id;
                        goodsBean.title = data.optString("productName");
                        tv_goods_title.setText(goodsBean.title);
                        tv_sale_count.setText("已售：" + data.optString("sales"));
                        goodsBean.desc = data.optString("brief");
                        tv_desc.setText(goodsBean.desc);
                        goodsBean.price = data.optString("price");
                        tv_price.setText(goodsBean.price);
                        goodsBean.oPrice = data.optString("originalPrice");
                        tv_old_price.setText("¥" + goodsBean.oPrice);
                        WebUtils.loadData(web_detail, data.optString("introduction"));

                        // The freight is stored as transPrice; ComfirmOrderActivity parses it as a
                        // number and adds it to the total.
                        goodsBean.transPrice = data.optString("freight");

                        // The cover URL becomes the thumbnail on the order screen.
                        goodsBean.img = data.optString("cover");
                        // The buy button is enabled here, after goodsBean has all the fields the
                        // order screen reads.
                        tv_direct_buy.setEnabled(true);
                    } else {
                        // With pageIndex 1 the server message is shown; any other value shows the
                        // no-more toast.
                        if (pageIndex == 1)
                            MyUtils.showToast(mActivity, jos.optString("message"));
                        else
                            MyUtils.showToast(mActivity, "没有更多了。");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Each banner page loads its URL through JustGlide with CENTER_CROP and the def_goods
     * placeholder.
     */
    private void setData() {
        sy_banner.setAdapter(new BGABanner.Adapter<View, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, View itemView, String model, int position) {
                ImageView iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
                iv_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                JustGlide.justGlide(mActivity, model, iv_img, R.mipmap.def_goods);
            }
        });
        // Three empty tip strings are passed along with the layout and the URL list.
        sy_banner.setData(R.layout.viewpage_banner, adBeans, Arrays.asList("", "", ""));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_direct_buy:
                if (goodsBean == null) {
                    return;
                }
                // goodsBean is sent as a Serializable extra, and ComfirmOrderActivity reads it
                // back with getSerializableExtra("data").
                startActivity(new Intent(mActivity, ComfirmOrderActivity.class)
                        .putExtra("data", goodsBean));
                break;
        }
    }

}
