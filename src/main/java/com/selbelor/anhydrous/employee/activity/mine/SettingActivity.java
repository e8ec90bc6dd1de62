/*
 * Settings screen that shows cache size, app version, a support phone number and a new-version
 * dot. It routes taps to system notification settings, the two agreement pages, cache clearing, an
 * update check, password change and logout. initData fills the local values and starts two
 * requests: getPhoneNumber fills phoneNo for the contact row, and getUp(true) only toggles the
 * dot. Tapping the update row calls getUp(false), which shows a dialog instead. onResume redraws
 * the notification switch from the system state, so coming back from the settings page opened by
 * ck_ts shows the new state.
 */
package com.selbelor.anhydrous.employee.activity.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.selbelor.anhydrous.employee.MainActivity;
import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.activity.login.LoginActivity;
import com.selbelor.anhydrous.employee.activity.login.RegistProtocolActivity;
import com.selbelor.anhydrous.employee.application.MyApplication;
import com.selbelor.anhydrous.employee.dialog.CallPhoneDialog;
import com.selbelor.anhydrous.employee.dialog.Sure2DeleteDialog;
import com.selbelor.anhydrous.employee.framework.BaseActivity;
import com.selbelor.anhydrous.employee.framework.DialogCallback;
import com.selbelor.anhydrous.employee.net.Api;
import com.selbelor.anhydrous.employee.nohttp.CallServer;
import com.selbelor.anhydrous.employee.nohttp.HttpListener;
import com.selbelor.anhydrous.employee.utils.AtyUtils;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.selbelor.anhydrous.employee.utils.SpUtils;
import com.selbelor.anhydrous.employee.utils.verison.NewestVersionDialog;
import com.selbelor.anhydrous.employee.utils.verison.VersionUpdateDialog;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {


    private TextView tv_cache_size, tv_version, tv_tel, tv_new_version;
    /**
     * Null until getPhoneNumber succeeds; the contact row does nothing while it is null or empty.
     */
    private String phoneNo;
    /**
     * Red dot shown when the server reports a newer version than the installed one.
     */
    private View v_new_version;
    private ImageView ck_ts;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_setting);
        setTitlePadding();
        setTitleText("设置");
    }

    @Override
    public void initViews() {
        findViewById(R.id.ll_hidden).setOnClickListener(this);
        findViewById(R.id.ll_protocol).setOnClickListener(this);
        findViewById(R.id.ll_clear_cache).setOnClickListener(this);
        findViewById(R.id.ll_update).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
        findViewById(R.id.ll_contact).setOnClickListener(this);
        findViewById(R.id.ll_change_pwd).setOnClickListener(this);

        tv_cache_size = (TextView) findViewById(R.id.tv_cache_size);
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_tel = (TextView) findViewById(R.id.tv_tel);
        tv_new_version = (TextView) findViewById(R.id.tv_new_version);
        v_new_version = (View) findViewById(R.id.v_new_version);
        ck_ts = (ImageView) findViewById(R.id.ck_ts);
        ck_ts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target depends on API level: 26 and up, 21 to 25, exactly 19, and 15 to 18
                // plus 20 each get their own intent.
                Intent localIntent = new Intent();
                //直接跳转到应用通知设置的代码：
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //8.0手机以上
                    localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    // This key is the value of Settings.EXTRA_APP_PACKAGE, passed as a literal
                    // string.
                    localIntent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //5.0以上到8.0以下
                    localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    // Levels 21 to 25 use the same action but pass the package name and uid under
                    // plain keys.
                    localIntent.putExtra("app_package", getPackageName());
                    localIntent.putExtra("app_uid", getApplicationInfo().uid);
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    //4.4手机
                    localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The KITKAT branch opens the app details page, addressed by a "package:" URI.
                    localIntent.setData(Uri.parse("package:" + getPackageName()));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    //4.0以上4.4以下
                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // Level 20 skips the KITKAT check because it tests equality, so it lands here
                    // and opens app details in a new task.
                    localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                }
                startActivity(localIntent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume; anniu_01 marks notifications enabled and anniu_02 disabled.
        boolean isOpened = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (isOpened) {
            ck_ts.setImageResource(R.mipmap.anniu_01);
        } else {
            ck_ts.setImageResource(R.mipmap.anniu_02);
        }
    }

    @Override
    public void initData() {
        try {
            // A failure to measure the cache is swallowed and leaves the label at its layout
            // default.
            tv_cache_size.setText(AtyUtils.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        tv_version.setText("v" + AtyUtils.getVersionName(mActivity));
        getPhoneNumber();
        getUp(true);
    }

    /**
     * 获取联系电话
     */
    private void getPhoneNumber() {
        Request<String> request = NoHttp.createStringRequest(Api.get_phone, RequestMethod.GET);
        request.add("phoneType", "2");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    if (code == 100) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        // optString returns "" when the key is missing, which the contact row's
                        // isEmpty check treats the same as no number.
                        phoneNo = jsonObject.optString("phoneNo");
                        tv_tel.setText(phoneNo);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, so phoneNo stays null and the contact row stays inactive.
            @Override
            public void onFailed(int what, Response response) {

            }
        }, false);
    }


    /**
     * 获取更新
     *
     * @param showRedP 是否展示 小红点
     */
    private void getUp(boolean showRedP) {
        Request<String> request = NoHttp.createStringRequest(Api.getVersion, RequestMethod.GET);
        request.add("verCode", "androidWorker");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    if (code == 100) {

                        // getString throws JSONException if verUrl, verNo, verContent or
                        // forceUpdate is missing; the catch swallows it, so neither the dot nor a
                        // dialog changes.
                        String url = object.getJSONObject("data").getString("verUrl");
                        String versionNo = object.getJSONObject("data").getString("verNo");
                        String content = object.getJSONObject("data").getString("verContent");
                        // Only the exact string "1" turns on forceUpdate; "0", "true" or an empty
                        // string all give false.
                        boolean isF = object.getJSONObject("data").getString("forceUpdate").equals("1");
                        // A relative address is resolved against Api.IP, e.g. "/apk/a.apk" becomes
                        // Api.IP + "/apk/a.apk", while any value starting with "http" is kept as
                        // is.
                        if (!url.startsWith("http")) {
                            url = Api.IP + url;
                        }

                        if (showRedP) {

                            // verNo is parsed as a float and compared with the installed version
                            // code, e.g. installed 5 and verNo "6" shows the dot; a non-numeric
                            // verNo throws NumberFormatException, caught below.
                            if (MyUtils.getVersionCode(mActivity) < Float.parseFloat(versionNo)) {
                                v_new_version.setVisibility(View.VISIBLE);
                            } else {
                                v_new_version.setVisibility(View.GONE);
                            }
                        } else {

                            if (MyUtils.getVersionCode(mActivity) < Float.parseFloat(versionNo)) {
                                // isF is passed to the dialog together with the notes and the
                                // resolved download address.
                                new VersionUpdateDialog(mActivity, content, url, isF).showDialog();
                            } else {
                                // When already up to date, the dialog's callback finishes this
                                // screen whatever type it reports.
                                new NewestVersionDialog(mActivity, versionNo, url, false, content).setCallBack(new DialogCallback() {
                                    @Override
                                    public void onCallBack(int type, Object... params) {
                                        finish();
                                    }
                                }).show();
                            }

                        }

                    } else {
                        MyUtils.showToast(mActivity, object.optString("message"));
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
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络. ");
            }
        }, true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_contact://客服电话
                // Ignores the tap until a number has loaded.
                if (TextUtils.isEmpty(phoneNo)) {
                    return;
                }
                new CallPhoneDialog(mActivity, phoneNo + "", new DialogCallback() {
                    @Override
                    public void onCallBack(int type, Object... params) {
                        // The call is placed from the callback without checking type.
                        AtyUtils.callPhone(mActivity, phoneNo);
                    }
                }, 0).showDialog();
                break;
            case R.id.ll_clear_cache://清除缓存
                mycleara();
                break;
            case R.id.ll_update://升级
                getUp(false);
                break;
            case R.id.ll_hidden://隐私协议
                // The same activity serves both rows: flag 1 from the privacy row and flag 2 from
                // the user agreement row.
                startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag", 1));
                break;
            case R.id.ll_protocol://用户协议
                startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag", 2));
                break;
            case R.id.btn_logout://退出登录
                new Sure2DeleteDialog(mActivity, "确定退出该帐号？",
                        new DialogCallback() {
                            @Override
                            public void onCallBack(int type, Object... params) {
                                // Only type 1 from the dialog counts as a confirmed logout.
                                if (type == 1) {
                                    SharedPreferences sp = SpUtils.getDefaultSharedPreferences(MyUtils.getContext());
                                    // Clears the default shared preferences and then the SpUtils
                                    // store, so no saved login data survives.
                                    sp.edit().clear().commit();
                                    sp.edit().clear().apply();
                                    SpUtils.clearData(mActivity);
                                    // "0" is the user id left after logout.
                                    MyApplication.uId = "0";
                                    // JPush's deleteAlias takes a sequence number as its second
                                    // argument; 0 is passed here.
                                    JPushInterface.deleteAlias(getApplicationContext(), 0);//删除推送别名
                                    startActivity(new Intent(mActivity, LoginActivity.class));
                                    // Finishes the main screen through its static reference, so
                                    // backing out of login does not return to it; result code 19
                                    // then goes to whoever started this screen for a result.
                                    MainActivity.activity.finish();
                                    setResult(19, new Intent());
                                    finish();
                                }
                            }
                        }).showDialog();
                break;
            case R.id.ll_change_pwd://修改密码
                // tag 1 is passed to FixPwdActivity as its only extra.
                startActivity(new Intent(mActivity, FixPwdActivity.class).putExtra("tag", 1));
                break;
        }
    }


    /**
     * Decides by the formatted size string: if it already reads "0.0Byte" it only toasts,
     * otherwise it clears and measures again. The label and the centred toast are updated only
     * when the new reading is "0.0Byte", so a partial clear shows nothing. Any exception is
     * printed and swallowed.
     */
    public void mycleara() {
        try {

            if (TextUtils.equals(AtyUtils.getTotalCacheSize(this), "0.0Byte")) {
                AtyUtils.showShort(mActivity, "清除缓存成功~", true);
            } else {
                // 执行清除缓存操作
                AtyUtils.clearAllCache(mActivity);
                // 获取缓存大小
                if (TextUtils.equals(AtyUtils.getTotalCacheSize(this), "0.0Byte")) {
                    // Measured a second time, so the label shows the post-clear reading instead of
                    // the value from initData.
                    tv_cache_size.setText(AtyUtils.getTotalCacheSize(this));
                    Toast toast = Toast.makeText(mActivity, "清除缓存成功~", Toast.LENGTH_SHORT);
                    //设置Toast显示位置，居中，向 X、Y轴偏移量均为0
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
