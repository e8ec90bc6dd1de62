/*
 * First step of password recovery: the user enters a phone number, requests an SMS code, types it
 * in, and moves on to FindPwdActivity with both values as extras. getCode records in codeSentTo
 * the number a code was successfully sent to and starts the countdown timer. The next button then
 * requires that the number in the field still equal codeSentTo. The code itself is not checked on
 * this screen; it is only forwarded for the reset request.
 */
package com.selbelor.anhydrous.employee.activity.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.framework.BaseActivity;
import com.selbelor.anhydrous.employee.net.Api;
import com.selbelor.anhydrous.employee.nohttp.CallServer;
import com.selbelor.anhydrous.employee.nohttp.HttpListener;
import com.selbelor.anhydrous.employee.utils.AndroidDes3Util;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.selbelor.anhydrous.employee.utils.TimeCount;
import com.selbelor.anhydrous.employee.utils.encode.DesUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 60 * 1000 = 60000 ms, handed to TimeCount as the total duration with a 1000 ms step.
     */
    public static final long YZM_TIME = 60 * 1000;
    private String codeSentTo;// 验证码已发往的手机号；验证码由服务器在重置密码时校验

    private EditText et_mobile, et_code;
    private TextView tv_get_code;
    private TimeCount timer;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_forget_pwd);
        setTitlePadding();
        setTitleText("");
    }

    @Override
    public void initViews() {
        et_mobile = findViewById(R.id.et_mobile);
        et_code = findViewById(R.id.et_code);
        tv_get_code = findViewById(R.id.tv_get_code);
        // The timer is created here, so the cancel call in onDestroy depends on initViews having
        // run.
        timer = new TimeCount(mActivity, YZM_TIME, 1000, tv_get_code, false);
        tv_get_code.setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        // Read once for both buttons. The get-code case validates its format, while the next case
        // only compares it with codeSentTo.
        String mobile = et_mobile.getText().toString().trim();
        switch (view.getId()) {
            case R.id.tv_get_code:
                if(TextUtils.isEmpty(mobile)) {
                    MyUtils.showToast(mActivity,"请输入手机号");
                    return;
                }
                // Accepts exactly 11 characters starting with "1". For example, a 10-digit entry,
                // or one starting with "2", is refused.
                if(!mobile.startsWith("1") || mobile.length() != 11) {
                    MyUtils.showToast(mActivity,"请输入正确的手机号");
                    return;
                }
                getCode();
                break;
            case R.id.tv_next:
                String code = et_code.getText().toString().trim();
                // codeSentTo stays null until a send succeeds, so this check blocks the next step
                // before any code has been requested.
                if(TextUtils.isEmpty(codeSentTo)) {
                    MyUtils.showToast(mActivity,"请先获取手机验证码");
                    return;
                }
                if(TextUtils.isEmpty(code)) {
                    MyUtils.showToast(mActivity, "请输入验证码");
                    return;
                }
                // If the number no longer matches the one the code was sent to, the typed code is
                // cleared and the user stays on this screen.
                if (!codeSentTo.equals(mobile)) {
                    MyUtils.showToast(mActivity, "手机号与验证码不匹配");
                    et_code.setText("");
                    return;
                }
                startActivity(new Intent(mActivity, FindPwdActivity.class)
                        .putExtra("mobile", mobile)
                        .putExtra("code", code));
                // Finishing here removes this screen, so backing out of FindPwdActivity does not
                // return to it.
                finish();
                break;
        }
    }

    public void getCode() {
        // Declared final so the success callback records the number this request was for, even if
        // the field changes before the reply arrives.
        final String mobile = et_mobile.getText().toString().trim();
        Request<String> request = NoHttp.createStringRequest(Api.getSmsCode, RequestMethod.POST);
        long time = new Date().getTime();
        DesUtils.DESIV = DesUtils.getiv(time + "");
        String keye = DesUtils.encode(DesUtils.getkey(time + ""), mobile);
        // The mobile parameter carries the AndroidDes3Util encoding. If encoding throws, no mobile
        // parameter is added and the request is still sent.
        try {
            keye = AndroidDes3Util.encode(mobile);
            request.add("mobile",keye);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The timestamp is the same millisecond value used above to build the DES IV and key.
        request.add("timestamp", time);
        request.add("useType", "UPDATE");
        request.add("handlerName", "myAliSmsHandler");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try {
                    JSONObject js = new JSONObject(json);
                    // Only code 100 sets codeSentTo and starts the countdown. Other codes show the
                    // server's message and leave codeSentTo as it was.
                    if (js.getInt("code") == 100) {
                        codeSentTo = mobile;
                        timer.start();
                    }else {
                        MyUtils.showToast(mActivity,js.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity,"网络访问失败，请检查网络");
            }
        }, true);
    }

    @Override
    protected void onDestroy() {
        // 倒计时随页面结束
        timer.cancel();
        super.onDestroy();
    }
}
