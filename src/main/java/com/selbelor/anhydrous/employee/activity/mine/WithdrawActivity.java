/*
 * Lets the user withdraw the cached balance to an Alipay account or a WeChat account, and opens
 * the withdrawal history. On start it reads the balance from SpUtils and shows it. It asks the
 * server which days of the month allow withdrawal and enables the submit button only on those
 * days. The amount field is filtered as it is typed, and type decides which input block is
 * visible. The WeChat option needs an openId obtained through two chained UMShareAPI callbacks.
 * Submitting checks the fields for the chosen option, posts them, and closes the screen when the
 * server answers code 100.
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
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Calendar;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现
 */
public class WithdrawActivity extends BaseActivity implements View.OnClickListener {


    private int type = 0;   //0 alipay  1wx
    private ImageView iv_zhifubao;
    private ImageView iv_weixin;
    private ImageView iv_vx_avatar;
    private View ll_zfb;
    private View ll_wx_layout;
    private UMShareAPI mShareAPI;
    private View tv_get_permission;
    private View ll_permissioned;
    private TextView iv_vx_nickname;
    /**
     * Set only by the WeChat profile callback; while it is empty the WeChat option cannot be
     * submitted.
     */
    private String openId;
    /**
     * Comma-separated day-of-month numbers from the server, e.g. "1,15".
     */
    private String withdrawDay;
    private TextView tv_withdraw_day;
    private TextView tv_can_withdraw;
    private EditText et_money;
    private EditText et_zfb_username;
    private EditText et_zfb_name;
    /**
     * Balance string read from SpUtils under "balance"; empty means none is cached, which turns
     * off the amount cap and leaves the label with no number.
     */
    private String balance;
    private Button tv_withdraw;

    /**
     * Sets the layout and reuses the title bar's right-hand text as the link to the withdrawal
     * history, whose clicks go to onClick.
     */
    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_withdraw);
        setTitlePadding();
        setTitleText("提现");
        TextView tv_righttext = findViewById(R.id.tv_righttext);
        tv_righttext.setText("提现记录");
        tv_righttext.setOnClickListener(this);
        tv_righttext.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the views and routes clicks of both payout rows, the authorize text and the submit
     * button to onClick.
     */
    @Override
    public void initViews() {
        ll_zfb = findViewById(R.id.ll_zfb);
        ll_wx_layout = findViewById(R.id.ll_wx_layout);
        tv_get_permission = findViewById(R.id.tv_get_permission);
        ll_permissioned = findViewById(R.id.ll_permissioned);
        tv_get_permission.setOnClickListener(this);
        iv_vx_avatar = findViewById(R.id.iv_vx_avatar);
        iv_vx_nickname = findViewById(R.id.iv_vx_nickname);
        tv_withdraw_day = findViewById(R.id.tv_withdraw_day);
        tv_can_withdraw = findViewById(R.id.tv_can_withdraw);
        iv_zhifubao = findViewById(R.id.iv_zhifubao);
        iv_weixin = findViewById(R.id.iv_weixin);
        et_zfb_username = findViewById(R.id.et_zfb_username);
        et_zfb_name = findViewById(R.id.et_zfb_name);
        et_money = findViewById(R.id.et_money);
        findViewById(R.id.lay_zhifubao).setOnClickListener(this);
        findViewById(R.id.lay_weixin).setOnClickListener(this);
        tv_withdraw = findViewById(R.id.tv_withdraw);
        tv_withdraw.setOnClickListener(this);

        // Read only here, so a balance stored later is not seen by this screen.
        balance = SpUtils.getString(mActivity, "balance", "");

        // Each fix below calls setText, which runs this watcher again on the corrected text; the
        // return after each fix leaves the remaining checks to that second pass.
        et_money.addTextChangedListener(new TextWatcher() {
            /**默认能输入两位小数*/
            private int digits = 2;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String text = charSequence.toString();
                if (!TextUtils.isEmpty(text)) {
                    if (charSequence.toString().contains(".")) {
                        // Cuts digits past the second decimal: for "12.345" the point is at index
                        // 2 and 6 - 1 - 2 = 3 digits follow, so the text becomes subSequence(0, 5)
                        // = "12.34".
                        if (charSequence.length() - 1 - charSequence.toString().indexOf(".") > digits) {
                            charSequence = charSequence.toString().subSequence(0,
                                    charSequence.toString().indexOf(".") + digits + 1);
                            et_money.setText(charSequence);
                            et_money.setSelection(charSequence.length());
                            return;
                        }
                    }

                    // substring(0) is the whole trimmed text, so this matches only when the field
                    // is exactly "."; it becomes "0." with the cursor after the point.
                    if (charSequence.toString().trim().substring(0).equals(".")) { // 判断第一位输入的是不是"."
                        charSequence = "0" + charSequence;
                        et_money.setText(charSequence);
                        et_money.setSelection(2);
                        return;
                    }

                    // A leading zero may only be followed by a point: "05" and "00" are cut back
                    // to "0", while "0.5" passes.
                    if (charSequence.toString().startsWith("0")  // 不能输入两个零  "01"  "00"等等
                            && charSequence.toString().trim().length() > 1) {
                        if (!charSequence.toString().substring(1, 2).equals(".")) {// "00" "01"等等   "0.1"是可以的
                            et_money.setText(charSequence.subSequence(0, 1));
                            et_money.setSelection(1);
                            return;
                        }
                    }


                    // An amount above the balance is replaced by the balance itself; with no balance
                    // cached yet there is no cap.
                    try {
                        // Compared as floats: with balance "50.00", typing "60" replaces the field
                        // with "50.00".
                        if (!TextUtils.isEmpty(balance) && Float.parseFloat(text) > Float.parseFloat(balance)) {
                            et_money.setText(balance);
                            et_money.setSelection(balance.length());
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        et_money.setText(text.substring(0, text.length() - 1));
                        et_money.setSelection(text.length() - 1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }

    @Override
    public void initData() {
        // onClick's authorize branch uses mShareAPI, so it must be set before that click.
        mShareAPI = UMShareAPI.get(this);
        // Relies on initViews having bound tv_can_withdraw.
        tv_can_withdraw.setText("可提现余额：" + balance);
        getWithdrawDay();
    }

    /**
     * Fetches the withdrawal rule. On code 100 it shows the rule text and enables submit only if
     * today's day of month is in the days list. Any other code shows the server message and leaves
     * the button as it was.
     */
    private void getWithdrawDay() {
        Request<String> request = NoHttp.createStringRequest(Api.getWithdrawDay, RequestMethod.GET);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    int resultcode = jsonObject.getInt("code");
                    if (resultcode == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String content = data.optString("content");
                        tv_withdraw_day.setText(content);
                        withdrawDay = data.optString("days");

                        String withdraees[] = withdrawDay.split(",");

                        // Today is compared as a string with no leading zero, so the list must
                        // hold "5", not "05"; with days "1,15" the button is enabled on the 15th
                        // and greyed out on the 16th.
                        String currentDayOfMonth = "" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                        boolean forbidWithdraw = true;
                        for (int i = 0; i < withdraees.length; i++) {
                            if (withdraees[i].equals(currentDayOfMonth))
                                forbidWithdraw = false;
                        }
                        tv_withdraw.setEnabled(!forbidWithdraw);
                        if (!forbidWithdraw)
                            tv_withdraw.setBackgroundResource(R.drawable.theme_btn_100dp);
                        else
                            tv_withdraw.setBackgroundResource(R.drawable.grey_btn_100dp);
                    } else {
                        String message = jsonObject.optString("message");
                        MyUtils.showToast(mActivity, message);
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
        }, false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_righttext:
                startActivity(new Intent(mActivity, WithdrawRecordActivity.class));
                break;
            // Fields are checked in order: the amount, then the fields of the chosen option; the
            // first empty one shows a toast and nothing is sent.
            case R.id.tv_withdraw:
                //判空， 提交
                if (TextUtils.isEmpty(et_money.getText().toString().trim())) {
                    MyUtils.showToast(mActivity, "请输入要提现的金额");
                    return;
                }

                if (type == 0) {
                    if (TextUtils.isEmpty(et_zfb_username.getText().toString().trim())) {
                        MyUtils.showToast(mActivity, "请输入支付宝账号");
                        return;
                    }
                    if (TextUtils.isEmpty(et_zfb_name.getText().toString().trim())) {
                        MyUtils.showToast(mActivity, "请输入支付宝认证姓名");
                        return;
                    }
                } else {
                    if (TextUtils.isEmpty(openId)) {
                        MyUtils.showToast(mActivity, "请先获取微信授权");
                        return;
                    }
                }

                postWithdraw();

                break;
            case R.id.lay_zhifubao:
                type = 0;
                selectImage();
                break;
            case R.id.lay_weixin:
                type = 1;
                selectImage();
                break;
            case R.id.tv_get_permission:
                // Starts WeChat authorization; its result goes to authListener, which then fetches
                // the profile.
                mShareAPI.doOauthVerify(mActivity, SHARE_MEDIA.WEIXIN, authListener);
                break;
        }
    }

    /**
     * Sends every account field whichever option is chosen, so the unused ones go as entered or
     * empty; payId maps type 0 to "1" and type 1 to "2".
     */
    private void postWithdraw() {
        Request<String> request = NoHttp.createStringRequest(Api.withdraw, RequestMethod.POST);
        request.add("money", et_money.getText().toString().trim());
        request.add("payId", type == 0 ? "1" : "2");
        request.add("wxOpenId", openId);
        request.add("aliPayAccount", et_zfb_username.getText().toString().trim());
        request.add("realName", et_zfb_name.getText().toString().trim());
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // For every reply that parses, the server message is toasted and
                    // MessageEvent(11) is posted on the default EventBus before the code is
                    // checked; only code 100 closes the screen.
                    MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    EventBus.getDefault().post(new MessageEvent(11));
                    int resultcode = jsonObject.getInt("code");
                    if (resultcode == 100) {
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
     * First step of WeChat sign-in: on success it requests the user profile through
     * umAuthListener; errors and cancellation only show a message.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            mShareAPI.getPlatformInfo(mActivity, SHARE_MEDIA.WEIXIN, umAuthListener);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            MyUtils.log("授权失败:" + throwable.getMessage());
            showMessage("授权失败" + throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            showMessage("取消授权");
        }
    };
    /**
     * Second step: on success it hides the authorize text, shows the profile block, stores openid
     * for postWithdraw and loads the nickname and the avatar, with def_ava passed for the image.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

            Logger.d(map.toString());
            Logger.d(new String[]{map.get("openid"), map.get("screen_name"), map.get("profile_image_url")});
            tv_get_permission.setVisibility(View.GONE);
            ll_permissioned.setVisibility(View.VISIBLE);
            openId = map.get("openid");
            iv_vx_nickname.setText(map.get("screen_name"));
            JustGlide.justGlide(mActivity, map.get("profile_image_url"), iv_vx_avatar, R.mipmap.def_ava);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            throwable.printStackTrace();
            showMessage("获取信息失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            showMessage("获取信息失败");
        }
    };

    /**
     * Syncs both radio icons and shows only the input block for the current type; each change of
     * type in onClick is followed by this call.
     */
    private void selectImage() {
        iv_zhifubao.setImageResource(type == 0 ? R.mipmap.select : R.mipmap.noselect);
        iv_weixin.setImageResource(type == 1 ? R.mipmap.select : R.mipmap.noselect);
        ll_zfb.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        ll_wx_layout.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
    }


    /**
     * Also hands each activity result to UMShareAPI, so the SDK sees the results of screens it
     * started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
