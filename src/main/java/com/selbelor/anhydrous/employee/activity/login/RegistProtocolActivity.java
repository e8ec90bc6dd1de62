/*
 * Shows one of six server-hosted documents in a WebView, chosen by the integer extra "flag".
 * onCreateThisActivity sets the title from flag, initViews binds the WebView, and initData then
 * fetches the matching HTML. flag must therefore be read before getAgreement runs, and the title
 * chain and the request-code chain must use the same numbering.
 */
package com.selbelor.anhydrous.employee.activity.login;

import android.webkit.WebView;

import com.selbelor.anhydrous.employee.R;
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
 * 用户协议、隐私政策
 */
public class RegistProtocolActivity extends BaseActivity {


    /**
     * Selects the document: 1 privacy policy, 2 user agreement, 3 order charging rules, 4 about
     * the app, 5 share activity rules, 6 withdrawal rules.
     */
    private int flag;
    private WebView web_agreement;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_agreement);
        // A missing extra falls back to 1, the privacy policy; a value outside 1..6 sets no title
        // here.
        flag = getIntent().getIntExtra("flag", 1);
        if (flag == 1) {
            setTitleText("隐私政策");
        } else if (flag == 2) {
            setTitleText("用户协议");
        } else if (flag == 3) {
            setTitleText("订单收费和准则");
        } else if (flag == 4) {
            // The about title is built from the app-name string resource rather than fixed text.
            setTitleText("关于" + getResources().getString(R.string.app_all_name));
        } else if (flag == 5) {
            setTitleText("分享活动规则");
        } else if (flag == 6) {
            setTitleText("提现规则");
        }

        setTitlePadding();
    }

    @Override
    public void initViews() {
        web_agreement = (WebView) findViewById(R.id.web_agreement);
    }

    @Override
    public void initData() {
        getAgreement();
    }

    /**
     * 获取协议详情
     */
    public void getAgreement() {

        Request<String> request = NoHttp.createStringRequest(Api.get_agreement, RequestMethod.GET);
        // Maps flag to the server's document code, e.g. flag 2 sends code=registerWorker; any
        // other flag sends the GET with no code parameter.
        if (flag == 2) {
            request.add("code", "registerWorker");
        } else if (flag == 1) {
            request.add("code", "privacy");
        } else if (flag == 3) {
            request.add("code", "orderRule");
        } else if (flag == 4) {
            request.add("code", "aboutUs");
        } else if (flag == 5) {
            request.add("code", "shareInviteRule");
        } else if (flag == 6) {
            request.add("code", "commissionCashOut");
        }
        CallServer.getRequestInstance().add(DeviceConfig.context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code 100 counts as success: data.htmlContent goes to WebUtils.loadData,
                    // and optString yields an empty string if the field is absent. Other codes
                    // show the server message, and a malformed body is only logged.
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        WebUtils.loadData(web_agreement, data.optString("htmlContent"));
                    } else {
                        MyUtils.showToast(DeviceConfig.context, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(DeviceConfig.context, "网络访问失败，请检查网络");
            }
        }, true);
    }
}
