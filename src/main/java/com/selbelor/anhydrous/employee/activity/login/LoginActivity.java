/*
 * Signs a user in with phone number and password, then runs three chained requests. login stores
 * the access token, and getVerifyIDStatus uses that token to check the identity-verification
 * state. Only a passed check leads to notifyLogin, which saves profile fields, sets the push alias
 * and opens MainActivity. Between steps the token sits under the preference key "user_id2", and it
 * is copied to "user_id" only at the end. Login is refused until the user ticks the agreement
 * icon, and setProtocolText makes the two document titles in the agreement line clickable.
 */
package com.selbelor.anhydrous.employee.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.selbelor.anhydrous.employee.MainActivity;
import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.activity.mine.VerifyIDActivity;
import com.selbelor.anhydrous.employee.activity.mine.VerifyResultActivity;
import com.selbelor.anhydrous.employee.framework.BaseActivity;
import com.selbelor.anhydrous.employee.net.Api;
import com.selbelor.anhydrous.employee.nohttp.CallServer;
import com.selbelor.anhydrous.employee.nohttp.HttpListener;
import com.selbelor.anhydrous.employee.utils.AtyUtils;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.selbelor.anhydrous.employee.utils.SpUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_mobile;//手机号
    private EditText et_password;//密码
    private TextView tv_agree_protocol;//同意用户协议
    private ImageView iv_agree;
    /**
     * Starts false, so the user must tap iv_agree at least once before login is allowed. Each tap
     * flips it and swaps the icon.
     */
    private boolean isAgree;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_login);
    }

    @Override
    public boolean isDark() {
        return false;
    }

    @Override
    public void initViews() {
        et_mobile = findViewById(R.id.et_mobile);
        et_password = findViewById(R.id.et_password);

        findViewById(R.id.tv_2_register).setOnClickListener(this);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        // Resumes JPush delivery whenever this screen builds its views.
        JPushInterface.resumePush(mActivity);

        tv_agree_protocol = findViewById(R.id.tv_agree_protocol);
        iv_agree = findViewById(R.id.iv_agree);
        iv_agree.setOnClickListener(this);
        //协议选中提示
        setProtocolText();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        // Hides the soft keyboard before handling any of the four clickable views.
        AtyUtils.closeSoftInput(mActivity);
        switch (view.getId()) {
            case R.id.tv_2_register:
                startNewActivity(RegisterActivity.class);
                break;
            case R.id.tv_forget_pwd:
                startNewActivity(ForgetPwdActivity.class);
                break;
            case R.id.tv_login:
                //登录
                if(TextUtils.isEmpty(et_mobile.getText().toString().trim())) {
                    MyUtils.showToast(mActivity,"请输入手机号");
                    return;
                }
                if(TextUtils.isEmpty(et_password.getText().toString().trim())) {
                    MyUtils.showToast(mActivity,"请输入密码");
                    return;
                }
                // A trimmed length under 6 is refused: "12345" fails and "123456" passes. The
                // phone number is only checked for being non-empty.
                if(et_password.getText().toString().trim().length() < 6) {
                    MyUtils.showToast(mActivity,"请输入6-18位密码");
                    return;
                }
                // Checked last, so the agreement toast appears only after both fields pass.
                if(!isAgree) {
                    MyUtils.showToast(mActivity,"请先同意《用户协议》和《隐私政策》");
                    return;
                }
                login();
                break;
            case R.id.iv_agree:
                isAgree = !isAgree;
                iv_agree.setImageResource(isAgree ? R.mipmap.ico_04 : R.mipmap.ico_03);
                break;
        }
    }

    //登录
    private void login(){
        // avatar and nickName are sent as empty strings alongside the USERNAME account type.
        Request<String> request = NoHttp.createStringRequest(Api.login, RequestMethod.POST);
        request.add("username",et_mobile.getText().toString().trim());
        request.add("password",et_password.getText().toString().trim());
        request.add("accountType","USERNAME");
        request.add("avatar","");
        request.add("nickName","");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try {
                    JSONObject js = new JSONObject(json);
                    if (js.getInt("code") == 100) {
                        JSONObject data = js.getJSONObject("data");
                        // commit writes synchronously, so the token is saved before
                        // getVerifyIDStatus runs and reads the same key back.
                        SpUtils.getDefaultSharedPreferences(mActivity)
                                .edit()
                                .putString("user_id2",data.optString("access_token"))
                                .commit();
                        getVerifyIDStatus();
                    }else {
                        // A code other than 100 shows the server message and stops the chain
                        // before any token is saved.
                        MyUtils.showToast(mActivity,js.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity,"网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    //验证实名认证信息
    private void getVerifyIDStatus(){
        Request<String> request = NoHttp.createStringRequest(Api.getAuthInfo, RequestMethod.GET);
        // The raw token from "user_id2" is the whole header value, with no prefix. If the key was
        // never saved, an empty string is sent.
        request.addHeader("Authorization",  SpUtils.getString(mActivity, "user_id2", ""));
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try {
                    JSONObject js = new JSONObject(json);
                    if(js.getInt("code") == 100){
                        JSONObject jsonobj = js.getJSONObject("data");
                        String status = jsonobj.optString("status");
                        String failReason = jsonobj.optString("failReason");
                        // Status "1" continues to notifyLogin. Status "2" opens
                        // VerifyResultActivity with type -1, the failure reason and way 1. Status
                        // "0" only shows a waiting toast, and any other value does nothing.
                        if (status.equals("1")) {//审核通过
                            notifyLogin();
                        } else if (status.equals("2")) {//审核失败
                            MyUtils.showToast(mActivity,"实名认证失败，请重新提交认证信息");
                            startActivity(new Intent(mActivity, VerifyResultActivity.class)
                                    .putExtra("type", -1)
                                    .putExtra("reason", failReason)
                                    .putExtra("way", 1));
                        } else if (status.equals("0")) {//审核中
                            MyUtils.showToast(mActivity,"实名认证审核中，请等待审核...");
                        }
                    }else {
                        MyUtils.showToast(mActivity,js.optString("message"));
                    }
                    // This check is separate from the code 100 branch. A 102 reply first shows its
                    // message through the else branch, then opens VerifyIDActivity with way 1.
                    if (js.optInt("code")==102){
                        //身份认证页面
                        startActivity(new Intent(mActivity, VerifyIDActivity.class).putExtra("way",1));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity,"网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        },true);
    }

    //获取用户头像，昵称信息
    private void notifyLogin(){
        // Reached only after verification status "1", and uses the same token header as the status
        // request.
        Request<String> request = NoHttp.createStringRequest(Api.userInit,RequestMethod.GET);
        request.addHeader("Authorization",SpUtils.getString(mActivity,"user_id2",""));

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try{
                    JSONObject js = new JSONObject(json);
                    String message = js.optString("message");
                    if (js.getInt("code") == 100){
                        JSONObject jsonobj = js.getJSONObject("data");

                        MyUtils.showToast(mActivity,"登录成功");
                        // Only here is the token copied from "user_id2" to "user_id", together
                        // with avatar, nickname, mobile, accountId and userId. optString stores an
                        // empty string for any field the data object lacks.
                        SpUtils.getDefaultSharedPreferences(mActivity)
                                .edit()
                                .putString("user_id",SpUtils.getString(mActivity,"user_id2",""))
                                .putString("ava",jsonobj.optString("avatar"))
                                .putString("Name",jsonobj.optString("nickName"))
                                .putString("mobile",jsonobj.optString("mobile"))
                                .putString("accountId",jsonobj.optString("accountId"))
                                .putString("uid",jsonobj.optString("userId"))
                                .commit();

                        MyUtils.log("userId：：："+jsonobj.optString("userId"));
                        //极光的别名设置行为
                        JPushInterface.setAlias(mActivity, 0, jsonobj.optString("userId"));

                        startActivity(new Intent(mActivity,MainActivity.class));
                        // Finishing removes the login screen, so backing out of MainActivity does
                        // not return here.
                        finish();
                    }else{
                        MyUtils.showToast(mActivity,message);
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                // All three requests log and toast the same way on a transport failure. The chain
                // stops at the failed step, and the user can tap login again.
                MyUtils.showToast(mActivity,"网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        },true);
    }

    /**
     * Builds the agreement line with two clickable, coloured ranges. The text is 23 characters
     * long: 9 before the first title, 《用户协议》 at 9 to 14, 和 at 15, 《隐私政策》 at 16 to 21, and a space
     * at 22. That layout gives the half-open span ranges 9-15 and 16-22, and any change to the
     * wording requires recomputing them.
     */
    private void setProtocolText() {
        //在TextView中显示文本
        //让TextView的点击事件生效
        tv_agree_protocol.setHighlightColor(Color.TRANSPARENT);
        // The transparent highlight stops the TextView from tinting a pressed span.
        // LinkMovementMethod is what delivers taps to the ClickableSpan objects at all.
        tv_agree_protocol.setMovementMethod(LinkMovementMethod.getInstance());

        //创建文本对象
        String name = "登录注册表示您同意" + "《用户协议》" + "和" + "《隐私政策》" + " ";
        SpannableString spanStr = new SpannableString(name);


        //给指定位置的文本设置点击事件
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //去掉超链接默认的下划线
                ds.setUnderlineText(false);

            }

            @Override
            public void onClick(View widget) {
                //当点击时,回调的方法
                startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag", 2));
            }
        };
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at either
        // edge.
        spanStr.setSpan(clickableSpan, 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置颜色
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#1770ff"));

        // The colour #1770ff comes from its own span laid over the same 9-15 range.
        spanStr.setSpan(foregroundColorSpan, 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Same styling for the second title, which opens RegistProtocolActivity with flag 1.
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //去掉超链接默认的下划线
                ds.setUnderlineText(false);

            }

            @Override
            public void onClick(View widget) {
                //当点击时,回调的方法
                startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag", 1));
            }
        };

        spanStr.setSpan(clickableSpan2, 16, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#1770ff"));
        // Colours the 16-22 range the same way as the first title.
        spanStr.setSpan(colorSpan2, 16, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_agree_protocol.setText(spanStr);
    }
}
