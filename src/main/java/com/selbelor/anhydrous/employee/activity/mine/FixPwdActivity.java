/*
 * Changes the login password. The old, new and confirm fields are trimmed and checked in a fixed
 * order, and only when every check passes are the old and new passwords posted to Api.changePwd. A
 * reply code of 100 shows a success toast and closes the screen. Any other code shows the server
 * message, and a network failure shows a generic toast; in both cases the screen stays open.
 */
package com.selbelor.anhydrous.employee.activity.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.framework.BaseActivity;
import com.selbelor.anhydrous.employee.net.Api;
import com.selbelor.anhydrous.employee.nohttp.CallServer;
import com.selbelor.anhydrous.employee.nohttp.HttpListener;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码 页面
 */

public class FixPwdActivity extends BaseActivity implements View.OnClickListener {
    EditText et_pwd;
    EditText et_new_pwd;
    EditText et_confirm_pwd;
    Button btn_FindPwd;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_fix_pwd);
        setTitlePadding();
    }

    @Override
    public void initViews() {
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);
        btn_FindPwd = (Button) findViewById(R.id.btn_findPwd);

        btn_FindPwd.setOnClickListener(this);


        setTitleText("修改密码");
    }

    public void doClick(View v) {

    }

    @Override
    public void initData() {

    }

    @Override
    public boolean isDark() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_findPwd:
                //校验输入并提交修改
                getData();
                break;
        }
    }


    /**
     * Checks run in order: old empty, new empty, new shorter than 6 characters, confirm empty,
     * then new equal to confirm. Lengths are taken after trimming, so " abc12 " counts as 5
     * characters and is rejected. A failing check shows its toast and sends nothing.
     */
    public void getData() {
        String oldPwd = et_pwd.getText().toString().trim();
        String newPwd = et_new_pwd.getText().toString().trim();
        String confirmPwd = et_confirm_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            MyUtils.showToast(mActivity, "请输入旧密码");
            return;
        } else if (TextUtils.isEmpty(newPwd)) {
            MyUtils.showToast(mActivity, "请输入新密码");
            return;
        } else if (newPwd.length() < 6) {
            MyUtils.showToast(mActivity, "请输入6-18位密码");
            return;
        } else if (TextUtils.isEmpty(confirmPwd)) {
            MyUtils.showToast(FixPwdActivity.this, "再次输入新密码");
            return;
        } else if (TextUtils.equals(newPwd, confirmPwd)) {
            Request<String> request = NoHttp.createStringRequest(Api.changePwd, RequestMethod.POST);
            request.add("oldPassword", oldPwd);
            // confirmPwd equals newPwd at this point, so either value could be sent.
            request.add("newPassword", confirmPwd);
            CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
                @Override
                public void onSucceed(int what, String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getInt("code") == 100) {
                            MyUtils.showToast(mActivity, "修改成功！");
                            finish();
                        } else {
                            // optString gives an empty string when "message" is missing, so the
                            // toast can be blank.
                            MyUtils.showToast(mActivity, object.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A transport failure logs the response code and exception and keeps the screen
                // open so the user can retry.
                @Override
                public void onFailed(int what, Response response) {
                    //网络访问或其他失败原因
                    MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                    MyUtils.showToast(mActivity, "网络访问失败，请检查网络. ");
                }
            }, true);
        } else {
            MyUtils.showToast(FixPwdActivity.this, "两次密码输入不一致");
            return;
        }
    }
}
