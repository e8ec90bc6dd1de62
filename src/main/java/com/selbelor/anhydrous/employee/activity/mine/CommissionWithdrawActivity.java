/*
 * Drives a commission withdrawal form where the user picks a payout method, enters an amount and
 * submits it to the server. The amount field is rewritten as it is typed, and checkBtn enables the
 * submit button only for a nonzero amount. Three fields carry state between callbacks: type holds
 * the chosen method, balance holds the cap, and openId is filled only after the two-step WeChat
 * authorization (authListener, then umAuthListener) completes. Submitting checks the fields the
 * chosen method needs and posts all five form values with a payId derived from type. On success it
 * broadcasts an EventBus event and closes the screen.
 */
package com.selbelor.anhydrous.employee.activity.mine;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.activity.login.RegistProtocolActivity;
import com.selbelor.anhydrous.employee.domain.Cate;
import com.selbelor.anhydrous.employee.domain.MessageEvent;
import com.selbelor.anhydrous.employee.framework.BaseActivity;
import com.selbelor.anhydrous.employee.net.Api;
import com.selbelor.anhydrous.employee.nohttp.CallServer;
import com.selbelor.anhydrous.employee.nohttp.HttpListener;
import com.selbelor.anhydrous.employee.utils.JustGlide;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.selbelor.anhydrous.employee.utils.SpUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.DeviceConfig;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Withdraws commission to Alipay (type 0), WeChat (type 1) or balance (type 2). The amount field
 * is capped at the commission (cached, then the server's) and limited to two decimals.
 */
public class CommissionWithdrawActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in initData, then used both to start WeChat authorization and, from authListener, to
     * fetch the profile.
     */
    private UMShareAPI mShareAPI;
    private View ll_zfb, ll_wx_layout;
    private View tv_get_permission;
    //微信授权后显示的授权信息布局
    private View ll_permissioned;
    private ImageView iv_vx_avatar;
    private TextView iv_vx_nickname;
    private TextView tv_can_withdraw;
    private ImageView iv_zhifubao, iv_weixin, iv_balance;
    private EditText et_zfb_username;//支付宝账号
    private EditText et_zfb_name;//真实姓名
    private EditText et_money;//要提现的金额
    private Button tv_withdraw;//提现按钮
    //提现方式  0 支付宝  1 微信提现 2 余额
    private int type = 0;
    /**
     * Upper bound for the typed amount, kept as a string so it can be written back into the field
     * verbatim; first the cached value, then the server's two-decimal amount.
     */
    private String balance;

    @Override
    public void onCreateThisActivity() {

        setContentView(R.layout.activity_commission_withdraw);
        setTitlePadding();
        setTitleText("提现");
        // The title bar's right-hand text is reused as a link to the withdrawal record list,
        // handled in onClick under tv_righttext.
        TextView rightText = (TextView) findViewById(R.id.tv_righttext);
        rightText.setText("提现记录");
        rightText.setOnClickListener(this);
        rightText.setVisibility(View.VISIBLE);
    }

    @Override
    public void initViews() {
        ll_zfb = findViewById(R.id.ll_zfb);
        ll_wx_layout = findViewById(R.id.ll_wx_layout);
        tv_get_permission = findViewById(R.id.tv_get_permission);
        ll_permissioned = findViewById(R.id.ll_permissioned);
        tv_get_permission.setOnClickListener(this);
        iv_vx_avatar = findViewById(R.id.iv_vx_avatar);
        iv_vx_nickname = findViewById(R.id.iv_vx_nickname);
        tv_can_withdraw = findViewById(R.id.tv_can_withdraw);
        iv_zhifubao = findViewById(R.id.iv_zhifubao);
        iv_weixin = findViewById(R.id.iv_weixin);
        iv_balance = findViewById(R.id.iv_balance);
        et_zfb_username = findViewById(R.id.et_zfb_username);
        et_zfb_name = findViewById(R.id.et_zfb_name);
        et_money = findViewById(R.id.et_money);

        findViewById(R.id.lay_zhifubao).setOnClickListener(this);
        findViewById(R.id.lay_weixin).setOnClickListener(this);
        findViewById(R.id.lay_balance).setOnClickListener(this);
        findViewById(R.id.tv_withdraw_rule).setOnClickListener(this);
        tv_withdraw = findViewById(R.id.tv_withdraw);
        tv_withdraw.setOnClickListener(this);

        // This is the value cached on a previous visit, and it is empty on the very first one. The
        // server's amount replaces it in initData; while it is empty the typing cap is off.
        balance = SpUtils.getString(mActivity, "commission", "");

        et_money.addTextChangedListener(new TextWatcher() {
            // Maximum number of characters allowed after the decimal point.
            private int digits = 2;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each correction below calls setText, which runs this watcher again on the new
                // text; the early returns leave the remaining checks and checkBtn to that nested
                // call.
                String string = s.toString();
                if (!TextUtils.isEmpty(string)) {
                    if (s.toString().contains(".")) {
                        // Counts the characters after the point and cuts the rest; for "12.345"
                        // the point is at index 2, 6 - 1 - 2 = 3 exceeds 2, so the text becomes
                        // subSequence(0, 5), "12.34".
                        if (s.length() - 1 - s.toString().indexOf(".") > digits) {
                            s = s.toString().subSequence(0, s.toString().indexOf(".") + digits + 1);
                            et_money.setText(s);
                            et_money.setSelection(s.length());
                            return;
                        }
                    }
                    // A lone "." becomes "0." with the caret placed after the point at position 2.
                    if (s.toString().trim().substring(0).equals(".")) {
                        s = "0" + s;
                        et_money.setText(s);
                        et_money.setSelection(2);
                        return;
                    }
                    // A leading zero may only be followed by a point, so "05" is cut back to "0"
                    // while "0.5" is left alone.
                    if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                        if (!s.toString().substring(1, 2).equals(".")) {
                            et_money.setText(s.subSequence(0, 1));
                            et_money.setSelection(1);
                            return;
                        }
                    }
                    // An amount above the balance is replaced by the balance string itself. For
                    // example, with a balance of "50.00", typing "60" becomes "50.00".
                    try {
                        float input = Float.parseFloat(string);
                        // With no balance known, max is the input itself, so the comparison below
                        // can never be true.
                        float max = TextUtils.isEmpty(balance) ? input : Float.parseFloat(balance);
                        if (input > max) {
                            // This replacement runs the watcher again with the balance text, and
                            // since this branch does not return, checkBtn below runs once more
                            // afterwards.
                            et_money.setText(balance);
                            et_money.setSelection(balance.length());
                        }
                    } catch (NumberFormatException e) {
                        // Any text that fails to parse ends up here, including a balance that
                        // fails to parse; for example "1.2." passes every check above, fails
                        // parseFloat and is cut back to "1.2".
                        e.printStackTrace();
                        // 无法解析时去掉最后输入的字符
                        et_money.setText(string.substring(0, (string.length() - 1)));
                        et_money.setSelection(string.length() - 1);
                    }
                }
                checkBtn();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Enables the submit button with the theme background only when the trimmed amount parses to a
     * nonzero value; empty text, "0" and "0." all leave it grey and disabled.
     */
    private void checkBtn() {
        String money = et_money.getText().toString().trim();
        if (!TextUtils.isEmpty(money)) {
            if (Float.parseFloat(money) == 0f) {
                tv_withdraw.setBackgroundResource(R.drawable.grey_btn_100dp);
                tv_withdraw.setEnabled(false);
            } else {
                tv_withdraw.setBackgroundResource(R.drawable.theme_btn_100dp);
                tv_withdraw.setEnabled(true);
            }
        } else {
            tv_withdraw.setBackgroundResource(R.drawable.grey_btn_100dp);
            tv_withdraw.setEnabled(false);
        }
    }

    @Override
    public void initData() {
        // onClick and authListener call methods on this instance, so it has to be set before the
        // authorize button is tapped.
        mShareAPI = UMShareAPI.get(this);
        //显示缓存的可提现佣金
        tv_can_withdraw.setText("可提现余额：" + balance);


        // Fetches the payout method list as a separate request, alongside the commission request
        // below.
        getPayConfig();
        //获取提现佣金
        Request<String> request = NoHttp.createStringRequest(Api.mine_commission, RequestMethod.GET);

        // Refreshes the withdrawable amount. The two-decimal value is shown, cached under
        // "commission" for the next visit, and becomes this visit's cap.
        CallServer.getRequestInstance().add(DeviceConfig.context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Any code other than 100 is shown to the user and leaves the cached balance
                    // and its display unchanged.
                    if (json.getInt("code") != 100) {
                        MyUtils.showToast(DeviceConfig.context, json.getString("message"));
                        return;
                    }
                    JSONObject data = json.getJSONObject("data");
                    tv_can_withdraw.setText("可提现余额：" + MyUtils.get2Point(data.optString("amount")));
                    SpUtils.putData(mActivity, "commission", MyUtils.get2Point(data.optString("amount")));
                    // Later keystrokes are compared against this value; text already in the field
                    // is not rechecked until it changes.
                    balance = MyUtils.get2Point(data.optString("amount"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // On network failure the cached balance stays in place as the cap.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(DeviceConfig.context, "网络访问失败，请检查网络");
            }
        }, false);

    }

    /**
     * Requests the payout method list from Api.payList, naming the server handler in the
     * handlerName parameter, and turns each entry into a Cate with id, logo and name.
     */
    private void getPayConfig() {
        Request<String> req = NoHttp.createStringRequest(Api.payList, RequestMethod.GET);
        req.add("handlerName", "commissionCashoutTypeListHandler");
        CallServer.getRequestInstance().add(mActivity, req, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code") != 100) {
                        MyUtils.showToast(mActivity, json.getString("message"));
                        return;
                    }
                    JSONArray data = json.getJSONArray("data");
                    List<Cate> payTypes = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsObj = data.getJSONObject(i);
                        Cate cate = new Cate();
                        cate.id = jsObj.optString("payId");
                        cate.image = jsObj.optString("payLogo");
                        // Logos that do not start with "http" are treated as server-relative and
                        // prefixed with Api.IP, so "/logo.png" becomes Api.IP + "/logo.png".
                        if (!cate.image.startsWith("http")) {
                            cate.image = Api.IP + cate.image;
                        }
                        cate.name = jsObj.optString("payName");
                        // Only the first entry is marked checked.
                        if (i == 0) {
                            cate.checked = true;
                        }
                        payTypes.add(cate);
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
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_withdraw_rule://规则
                startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag", 6));
                break;
            case R.id.lay_zhifubao://支付宝
                // Each payout row sets type and lets selectImage redraw the radio icons and swap
                // the input blocks.
                type = 0;
                selectImage();
                break;
            case R.id.lay_weixin://微信
                type = 1;
                selectImage();
                break;
            case R.id.lay_balance://余额
                type = 2;
                selectImage();
                break;
            case R.id.tv_get_permission://获取微信授权
                //获取微信授权信息
                mShareAPI.doOauthVerify(mActivity, SHARE_MEDIA.WEIXIN, authListener);
                break;
            case R.id.tv_righttext://提现记录
                // Opens the withdrawal records with a "type" extra of 1.
                startActivity(new Intent(mActivity, WithdrawRecordActivity.class).putExtra("type", 1));
                break;
            case R.id.tv_withdraw://确认提现
                String withdrawMoney = et_money.getText().toString().trim();

                // What is required depends on type: every method needs an amount, Alipay also
                // needs account and real name, WeChat needs an openId from authorization, and
                // balance needs nothing more.
                if (TextUtils.isEmpty(withdrawMoney)) {
                    MyUtils.showToast(mActivity, "请输入要提现的金额");
                    return;
                } else {
                    if (type == 0) {
                        String zfbUsername = et_zfb_username.getText().toString().trim();
                        String zfbUserRealName = et_zfb_name.getText().toString().trim();
                        if (TextUtils.isEmpty(zfbUsername)) {
                            MyUtils.showToast(mActivity, "请输入支付宝账号");
                            return;
                        }
                        if (TextUtils.isEmpty(zfbUserRealName)) {
                            MyUtils.showToast(mActivity, "请输入支付宝认证姓名");
                            return;
                        }
                    } else if (type == 1) {
                        // openId stays null until umAuthListener completes, so a WeChat withdrawal
                        // is blocked until the profile fetch succeeds.
                        if (TextUtils.isEmpty(openId)) {
                            MyUtils.showToast(mActivity, "请先获取微信授权");
                            return;
                        }
                    }
                    postWithdraw();
                }

                break;
        }
    }

    /**
     * Sends the withdrawal using the current field contents; all five parameters are added
     * whatever the chosen method, so the Alipay fields and openId go along with every request.
     */
    private void postWithdraw() {
        Request<String> request = NoHttp.createStringRequest(Api.commissionWithdraw, RequestMethod.POST);
        request.add("money", et_money.getText().toString().trim());
        // Maps type to the server's payId: 0 gives "1", 1 gives "2" and 2 gives "5".
        request.add("payId", type == 0 ? "1" : (type == 1 ? "2" : "5"));
        request.add("wxOpenId", openId);
        request.add("aliPayAccount", et_zfb_username.getText().toString().trim());
        request.add("realName", et_zfb_name.getText().toString().trim());

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // The server message is shown for success and failure alike.
                    MyUtils.showToast(mActivity, json.optString("message"));
                    int code = json.getInt("code");
                    if (code == 100) {
                        // On code 100 a MessageEvent with value 11 is posted on the default
                        // EventBus before the screen closes; any other code keeps the form open
                        // for another try.
                        EventBus.getDefault().post(new MessageEvent(11));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }


    /**
     * Marks exactly one of the three method icons as selected; the Alipay block shows only for
     * type 0 and the WeChat block only for type 1, so the balance method hides both.
     */
    private void selectImage() {
        iv_zhifubao.setImageResource(type == 0 ? R.mipmap.select : R.mipmap.noselect);
        iv_weixin.setImageResource(type == 1 ? R.mipmap.select : R.mipmap.noselect);
        iv_balance.setImageResource(type == 2 ? R.mipmap.select : R.mipmap.noselect);
        ll_zfb.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        ll_wx_layout.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * First step of WeChat authorization: on success it ignores the returned data and asks
     * UMShareAPI for the profile, which is delivered to umAuthListener.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            mShareAPI.getPlatformInfo(mActivity, SHARE_MEDIA.WEIXIN, umAuthListener);
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            MyUtils.log("授权失败:" + t.getMessage());
            showMessage("授权失败" + t.getMessage());
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            showMessage("取消授权");
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }
    };
    /**
     * WeChat openid, null until umAuthListener succeeds; sent as wxOpenId and required before a
     * WeChat withdrawal.
     */
    private String openId;
    private UMAuthListener umAuthListener = new UMAuthListener() {
        /**
         * @desc 获取用户资料成功的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Logger.d(data.toString());
            // Reads the profile from the keys "openid", "screen_name" and "profile_image_url" of
            // the returned map.
            String openid = data.get("openid");
            String userName = data.get("screen_name");
            String avatarUrl = data.get("profile_image_url");
            Logger.d(new String[]{openid, userName, avatarUrl});

            // Swaps the authorize button for the block that shows the authorized nickname and
            // avatar.
            tv_get_permission.setVisibility(View.GONE);
            ll_permissioned.setVisibility(View.VISIBLE);
            openId = openid;
            iv_vx_nickname.setText(userName);
            JustGlide.justGlide(mActivity, avatarUrl, iv_vx_avatar, R.mipmap.def_ava);
        }

        /**
         * @desc 获取用户资料失败的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            t.printStackTrace();
            showMessage("获取信息失败");
        }

        /**
         * @desc 获取用户资料取消的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            // Cancelling the profile fetch shows the same message as a failure, and openId stays
            // unset.
            showMessage("获取信息失败");
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI, through which the WeChat authorization started in
        // onClick reports back to authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
