/*
 * Lets the user confirm their phone before changing it by requesting an SMS code and then passing
 * that code on. The phone field is refilled from the saved "mobile" preference on each resume, and
 * tapping the code link validates the number and posts an encoded SMS request. A success reply
 * starts a 60-second countdown that locks the link. Submitting checks that the field still holds
 * the number stored in mobile2 by the last code request, then hands the code to FixPhoneActivity
 * as "oldSmsCode" and closes. A code must therefore be requested before submitting, or the match
 * check fails.
 */
package com.selbelor.anhydrous.employee.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.framework.BaseActivity;
import com.selbelor.anhydrous.employee.net.Api;
import com.selbelor.anhydrous.employee.nohttp.CallServer;
import com.selbelor.anhydrous.employee.nohttp.HttpListener;
import com.selbelor.anhydrous.employee.utils.AndroidDes3Util;
import com.selbelor.anhydrous.employee.utils.AtyUtils;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.selbelor.anhydrous.employee.utils.SpUtils;
import com.selbelor.anhydrous.employee.utils.encode.DesUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机号前的验证 页面
 */

public class FixPhoneBeforeActivity extends BaseActivity implements View.OnClickListener {
    EditText et_pwd;
    EditText et_new_phone;
    TextView tv_Yzm;
    EditText et_verify_code;//验证码
    Button btn_FindPwd;
    /**
     * Trimmed phone text taken on every tap of the code link, before it is validated; getData
     * compares the phone field against it, so it stays null until the link is tapped once.
     */
    private String mobile2;
    /**
     * Built in initData, started only when the SMS request returns code 100, and cancelled in
     * onDestroy.
     */
    private CountDownTimer timer = null;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_fix_phone_before);
        setTitlePadding();
    }

    @Override
    public void initViews() {
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_new_phone = (EditText) findViewById(R.id.et_new_phone);
        tv_Yzm = (TextView) findViewById(R.id.tv_findPwd_yzm);
        et_verify_code = findViewById(R.id.et_verify_code);//验证码
        btn_FindPwd = (Button) findViewById(R.id.btn_findPwd);

        btn_FindPwd.setOnClickListener(this);
        tv_Yzm.setOnClickListener(this);
        setTitleText("修改手机号");
    }

    /**
     * Runs on every resume, so returning to this screen overwrites any edit with the saved number,
     * or with an empty field if none is saved.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //显示已保存的手机号
        et_new_phone.setText(SpUtils.getString(mActivity, "mobile", ""));
    }

    public void doClick(View v) {

    }

    @Override
    public void initData() {
        // Runs for 60000 ms and ticks every 1000 ms; the remaining milliseconds are shown as whole
        // seconds by integer division, e.g. 45300 becomes "45秒后重发".
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                // Disabled on each tick so the link can't send another request mid-countdown;
                // onFinish re-enables it.
                tv_Yzm.setEnabled(false);
                tv_Yzm.setText((l / 1000) + "秒后重发");
                tv_Yzm.setTextColor(Color.parseColor("#888888"));
            }

            @Override
            public void onFinish() {
                onTimeCancle();
            }
        };
    }

    @Override
    public boolean isDark() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_findPwd:
                //验证成功跳转修改手机号界面
                getData();
                break;
            case R.id.tv_findPwd_yzm:
                getYZm();
                //接口：已发送验证码后重新获取验证码

                break;
        }
    }


    /**
     * Restores the resend link when the countdown ends: it becomes clickable again and shows
     * "重新获取" in the active colour.
     */
    private void onTimeCancle() {

        tv_Yzm.setText("重新获取");
        tv_Yzm.setEnabled(true);
        tv_Yzm.setTextColor(Color.parseColor("#1770ff"));

    }

    //获取短信验证码
    private void getYZm() {
        //接口：短信验证码
        mobile2 = et_new_phone.getText().toString().trim();
        // Checks run in order: empty input, then the AtyUtils mobile format; either failure shows
        // a toast and sends nothing.
        if (TextUtils.isEmpty(mobile2)) {
            MyUtils.showToast(FixPhoneBeforeActivity.this, "请输入手机号码!");
            return;
        } else if (!AtyUtils.isMobile(mobile2)){
            MyUtils.showToast(FixPhoneBeforeActivity.this, "手机号码格式错误!");
            return;
        } else {
            Request<String> request = NoHttp.createStringRequest(Api.getSmsCode, RequestMethod.POST);
            // One timestamp both seeds the static DesUtils.DESIV before the mobile is encoded and
            // is sent as the "timestamp" parameter, so the two come from the same value.
            long timestamp = new Date().getTime();
            // 根据当前时间毫秒数 生成加密 iv
            DesUtils.DESIV = DesUtils.getiv(timestamp + "");
            // If encoding throws, the stack trace is printed and the request is still sent,
            // without a "mobile" parameter.
            try {
                request.add("mobile", AndroidDes3Util.encode(mobile2));
            } catch (Exception e) {
                e.printStackTrace();
            }
            request.add("timestamp", timestamp);
            request.add("useType", "UPDATE");
            request.add("handlerName", "myAliSmsHandler");
            CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
                @Override
                public void onSucceed(int what, String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // Code 100 starts the countdown, and any other code shows the server
                        // "message". A reply that is not JSON is only printed, so no toast appears
                        // and the timer stays idle.
                        if (object.getInt("code") == 100) {
                            timer.start();
                        } else {
                            MyUtils.showToast(mActivity, object.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A network failure logs the response code and exception and shows a generic
                // toast; the timer is not started, so the link stays usable.
                @Override
                public void onFailed(int what, Response response) {
                    //网络访问或其他失败原因
                    MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                    MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
                }
            }, true);
        }
    }

    /**
     * Validation order: empty phone, empty code, then the phone differing from mobile2. For
     * example, editing the number after requesting a code gives the mismatch toast. The code
     * itself is not checked here.
     */
    public void getData() {
        String yzm = et_verify_code.getText().toString().trim();
        String newPhone = et_new_phone.getText().toString().trim();
        if (TextUtils.isEmpty(newPhone)) {
            MyUtils.showToast(mActivity, "请输入新手机号");
            return;
        } else if (TextUtils.isEmpty(yzm)) {
            MyUtils.showToast(mActivity, "请输入验证码");
            return;
        } else if (!TextUtils.equals(newPhone,mobile2)){
            MyUtils.showToast(FixPhoneBeforeActivity.this, "手机号与验证码不匹配");
            return;
        }
        // 验证码交给修改手机号页面，由服务器在修改时校验
        startActivity(new Intent(mActivity, FixPhoneActivity.class).putExtra("oldSmsCode", yzm));
        // Closes this screen so going back from FixPhoneActivity skips the verification step.
        finish();
    }

    @Override
    protected void onDestroy() {
        // 倒计时随页面结束
        timer.cancel();
        super.onDestroy();
    }
}
