/*
 * Shows one message in a WebView, in one of two modes chosen by the "id" extra. Without an id it
 * renders the "content" extra directly and may take its title from a "title" extra. With an id it
 * shows the title and date block and fetches the message from Api.meeageDetail, then fills the two
 * TextViews and the WebView from the reply.
 */
package com.selbelor.anhydrous.employee.activity.mine;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.domain.InfoBean;
import com.selbelor.anhydrous.employee.framework.BaseActivity;
import com.selbelor.anhydrous.employee.net.Api;
import com.selbelor.anhydrous.employee.nohttp.CallServer;
import com.selbelor.anhydrous.employee.nohttp.HttpListener;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.selbelor.anhydrous.employee.utils.WebUtils;
import com.umeng.socialize.utils.DeviceConfig;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息详情页面，无消息id时直接显示传入的内容
 */
public class MessageDetailActivity extends BaseActivity {

    private TextView tv_msg_title,tv_msg_date;
    private WebView web_agreement;
    private String id;
    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_agreement);
        setTitlePadding();
        setTitleText("详情");
    }

    @Override
    public void initViews() {
        tv_msg_title = (TextView) findViewById(R.id.tv_msg_title);
        tv_msg_date = (TextView) findViewById(R.id.tv_msg_date);
        web_agreement = (WebView) findViewById(R.id.web_agreement);
    }

    @Override
    public void initData() {
        // A missing extra and an empty string both count as no id, because TextUtils.isEmpty
        // treats null as empty.
        id=getIntent().getStringExtra("id");
        if(TextUtils.isEmpty(id)){
            WebUtils.loadData(web_agreement,getIntent().getStringExtra("content"));
            // Without a "title" extra the header keeps the "详情" text set in onCreateThisActivity.
            if(getIntent().hasExtra("title"))
                setTitleText(getIntent().getStringExtra("title"));
        }else{
            // The title and date block is made visible only here, in fetched mode.
            findViewById(R.id.ll_msgdetail).setVisibility(View.VISIBLE);
            getMessageDetail();
        }
    }

    public void getMessageDetail() {
        Request<String> request = NoHttp.createStringRequest(Api.meeageDetail, RequestMethod.GET);
        request.add("msgId",id);
        CallServer.getRequestInstance().add(DeviceConfig.context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject obj=new JSONObject(response);
                    if(obj.getInt("code") == 100){
                        JSONObject data=obj.getJSONObject("data");
                        InfoBean bean=new InfoBean();
                        // optString returns an empty string for a missing key, so these fields are
                        // never null and the length check below cannot fail when a key is absent.
                        bean.title=data.optString("title");
                        bean.createTime=data.optString("createTime");
                        bean.content=data.optString("content");
                        tv_msg_title.setText(bean.title);
                        // Keeps at most the first 16 characters: a value shaped like yyyy-MM-dd
                        // HH:mm:ss (19 characters) shows as yyyy-MM-dd HH:mm, and a shorter value
                        // is shown whole.
                        tv_msg_date.setText(bean.createTime.length()>16?bean.createTime.substring(0,16):bean.createTime);
                        WebUtils.loadData(web_agreement,bean.content);
                    }else{
                        // getString throws if the reply has no "message"; the catch below absorbs
                        // that and no toast appears.
                        MyUtils.showToast(DeviceConfig.context, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                // On failure the views stay as laid out, and only the toast reports the error.
                MyUtils.showToast(DeviceConfig.context, "网络访问失败，请检查网络");
            }
        },true);
    }

}
