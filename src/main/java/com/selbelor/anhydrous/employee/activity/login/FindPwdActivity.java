/*
 * Lets a user set a new password after the SMS step. It reads the phone number and code from the
 * Intent extras "mobile" and "code", which ForgetPwdActivity fills in. Two eye icons each switch
 * one field between plain and masked text. The confirm button validates both fields before findPwd
 * posts the reset. The flags pwdIsVisible1 and pwdIsVisible2 hold each field's current mode, and
 * the screen closes itself only when the server answers with code 100.
 */
package com.selbelor.anhydrous.employee.activity.login;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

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

public class FindPwdActivity extends BaseActivity implements View.OnClickListener{


    private EditText et_new_password;
    private EditText et_confirm_password;
    private ImageView iv_switch_show_pwd1, iv_switch_show_pwd2;
    /**
     * Both start false, which matches the masked state the fields open in. Each tap inverts one
     * flag, so the flag, the transformation method and the icon stay in step.
     */
    private boolean pwdIsVisible1, pwdIsVisible2;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_find_pwd);
        setTitlePadding();
        setTitleText("");
    }

    @Override
    public void initViews() {
        et_new_password = findViewById(R.id.et_new_password);
        et_confirm_password = findViewById(R.id.et_confirm_password);
        iv_switch_show_pwd1 = findViewById(R.id.iv_switch_show_pwd1);
        iv_switch_show_pwd2 = findViewById(R.id.iv_switch_show_pwd2);

        iv_switch_show_pwd1.setOnClickListener(this);
        iv_switch_show_pwd2.setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_switch_show_pwd1:
                pwdIsVisible1 = !pwdIsVisible1;
                if (pwdIsVisible1) {
                    // 密码可见
                    et_new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_switch_show_pwd1.setImageResource(R.mipmap.show_pwd);
                } else {
                    // 密码不可见
                    et_new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_switch_show_pwd1.setImageResource(R.mipmap.hidden_pwd);
                }
                // 切换后将EditText光标置于末尾
                CharSequence charSequence = et_new_password.getText();
                // Changing the transformation method resets the caret to the start, so it is moved
                // back to the end of the text. EditText.getText yields an Editable, which is why
                // the cast holds.
                if (charSequence != null) {
                    Editable spanText = (Editable)charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
                break;
            case R.id.iv_switch_show_pwd2:
                pwdIsVisible2 = !pwdIsVisible2;
                if (pwdIsVisible2) {
                    // 密码可见
                    et_confirm_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_switch_show_pwd2.setImageResource(R.mipmap.show_pwd);
                } else {
                    // 密码不可见
                    et_confirm_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_switch_show_pwd2.setImageResource(R.mipmap.hidden_pwd);
                }
                // 切换后将EditText光标置于末尾
                charSequence = et_confirm_password.getText();
                // Same caret restore for the confirm field. charSequence is the variable declared
                // in the first case, since both cases share the switch scope.
                if (charSequence != null) {
                    Editable spanText = (Editable)charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
                break;
            case R.id.tv_confirm:
                // Both values are trimmed, so "  abc123  " counts as the six characters "abc123",
                // and spaces at the ends never reach the server.
                String pwd = et_new_password.getText().toString().trim();
                String conf_pwd = et_confirm_password.getText().toString().trim();
                // The checks run in a fixed order and stop at the first failure, so each tap shows
                // one toast: empty, too short, empty confirm, short confirm, then mismatch.
                if (TextUtils.isEmpty(pwd)) {
                    MyUtils.showToast(mActivity,"请输入新密码");
                    return;
                }
                // A trimmed length of 5 is refused here and 6 passes.
                if (pwd.length() < 6) {
                    MyUtils.showToast(mActivity,"请输入6-18位新密码");
                    return;
                }
                if (TextUtils.isEmpty(conf_pwd)) {
                    MyUtils.showToast(mActivity,"请再次输入新密码");
                    return;
                }
                if (conf_pwd.length() < 6) {
                    MyUtils.showToast(mActivity,"请输入6-18位确认密码");
                    return;
                }
                // The comparison happens after trimming, so two entries that differ only in
                // surrounding spaces count as equal.
                if (!conf_pwd.equals(pwd)) {
                    MyUtils.showToast(mActivity,"两次密码输入不一致");
                    return;
                }
                findPwd();
                break;
        }
    }

    /**
     * Reads the new password from the field again instead of taking it as an argument, so it
     * relies on onClick having just validated the same text. The value is trimmed the same way as
     * in onClick.
     */
    public void findPwd(){
        String new_pwd = et_new_password.getText().toString().trim();
        Request<String> request = NoHttp.createStringRequest(Api.reset_pwd, RequestMethod.POST);
        String mobile = getIntent().getStringExtra("mobile");
        String code = getIntent().getStringExtra("code");
        request.add("mobile", mobile);
        request.add("smsCode", code);
        request.add("newPassword", new_pwd);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try {
                    JSONObject js = new JSONObject(json);
                    // The server's message is shown whether the reset succeeded or not, so the
                    // user sees the server's own wording in both cases.
                    MyUtils.showToast(mActivity, js.getString("message"));
                    // Code 100 is treated as success and closes the screen. Any other code keeps
                    // it open with the fields intact, so the user can retry.
                    if (js.getInt("code") == 100) {
                        finish();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks message or code, ends here and shows
                    // nothing to the user. A missing message throws before the toast.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // Logs the HTTP status and exception, then shows a generic network toast. The
                // entered passwords stay in the fields.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }
}
