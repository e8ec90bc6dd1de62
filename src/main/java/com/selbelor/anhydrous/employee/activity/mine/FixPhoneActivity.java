/*
 * Changes the account's mobile number in two requests. Tapping the code label runs getYZm, which
 * validates the new number, remembers it in mobile2 and sends it DES-encoded with a timestamp to
 * Api.getSmsCode. On success it starts a 60-second countdown that disables the label. The submit
 * button runs getData, which requires the field to still equal mobile2 and posts the new number,
 * its SMS code and the oldSmsCode from the launching intent to Api.changeMobile. On success the
 * number is saved under "mobile", which EditUserInfoActivity reads when it resumes.
 */
package com.selbelor.anhydrous.employee.activity.mine;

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
 * 修改手机号
 */
public class FixPhoneActivity extends BaseActivity implements View.OnClickListener {

	EditText et_new_phone, et_pwd;
	TextView tv_Yzm;
	EditText et_verify_code;
	Button btn_FindPwd;
	private CountDownTimer timer;
	/**
	 * The number for which a code was last requested. getYZm sets it first, even if validation
	 * then fails, and it stays null until the first tap.
	 */
	private String mobile2;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_fix_phone);
		setTitlePadding();
	}

	@Override
	public void initData() {
		// Counts 60000 ms in 1000 ms steps, and the label shows whole seconds left, so 45000 ms
		// left shows 45秒后重发. onFinish makes the label tappable again.
		timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				tv_Yzm.setEnabled(false);
				tv_Yzm.setText(millisUntilFinished / 1000 + "秒后重发");
				tv_Yzm.setTextColor(Color.parseColor("#888888"));
			}

			@Override
			public void onFinish() {
				onTimeCancle();
			}
		};
	}

	@Override
	public void initViews() {
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_new_phone = (EditText) findViewById(R.id.et_new_phone);
		tv_Yzm = (TextView) findViewById(R.id.tv_findPwd_yzm);
		et_verify_code = (EditText) findViewById(R.id.et_verify_code);
		btn_FindPwd = (Button) findViewById(R.id.btn_findPwd);
		btn_FindPwd.setOnClickListener(this);
		tv_Yzm.setOnClickListener(this);
		setTitleText("修改手机号");
	}


	private void onTimeCancle() {
		tv_Yzm.setText("重新获取");
		tv_Yzm.setEnabled(true);
		tv_Yzm.setTextColor(Color.parseColor("#1770ff"));
	}

	private void getYZm() {
		mobile2 = et_new_phone.getText().toString().trim();
		if (TextUtils.isEmpty(mobile2)) {
			MyUtils.showToast(this, "请输入新手机号码!");
			return;
		}

		if (!AtyUtils.isMobile(mobile2)) {
			MyUtils.showToast(this, "手机号码格式错误!");

			return;
		}


		Request<String> request = NoHttp.createStringRequest(Api.getSmsCode, RequestMethod.POST);
		long timestamp = new Date().getTime();
		// The IV is derived from the same timestamp that is sent as "timestamp", and it is stored
		// in the static DesUtils.DESIV before the number is encoded.
		DesUtils.DESIV=DesUtils.getiv(timestamp + "");
		try {
			// If encoding throws, the exception is only printed, and the request goes out without
			// a "mobile" field.
			request.add("mobile", AndroidDes3Util.encode(mobile2));
		} catch (Exception e) {
			e.printStackTrace();
		}
		request.add("timestamp", timestamp);
		request.add("useType", "REG");
		request.add("handlerName", "myAliSmsHandler");

		CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
			@Override
			public void onSucceed(int what, String json) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(json);
					if (jsonObject.getInt("code") == 100) {
						// The countdown starts only on code 100. Otherwise the server message is
						// shown and the label stays tappable.
						timer.start();
					} else {
						MyUtils.showToast(mActivity, jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(int what, com.yanzhenjie.nohttp.rest.Response response) {
				MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
				MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
			}
		}, true);
	}


	public void getData() {

		final String vericode = et_verify_code.getText().toString().trim();
		final String phone = et_new_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			MyUtils.showToast(mActivity, "请输入新手机号");
			return;
		}
		if (TextUtils.isEmpty(vericode)) {
			MyUtils.showToast(mActivity, "请输入验证码");
			return;
		}

		// Blocks a submit when the number was edited after the code was sent, and also before any
		// code was requested, because mobile2 is then null.
		if (!TextUtils.equals(phone, mobile2)) {
			MyUtils.showToast(this, "手机号与验证码不匹配");
			return;
		}

		Request<String> stringRequest = NoHttp.createStringRequest(Api.changeMobile, RequestMethod.POST);
		stringRequest.add("mobile", et_new_phone.getText().toString().trim());
		stringRequest.add("smsCode", vericode);
		// 原手机号的验证码（上一页输入），与新手机号的验证码一起由服务器校验
		stringRequest.add("oldSmsCode", getIntent().getStringExtra("oldSmsCode"));

		CallServer.getRequestInstance().add(mActivity, stringRequest, new HttpListener() {
			@Override
			public void onSucceed(int what, String json) {
				try {
					JSONObject object = new JSONObject(json);
					if (object.getInt("code") == 100) {
						// mobile2 equals the submitted number here because of the earlier check.
						SpUtils.putData(mActivity, "mobile", mobile2);
						MyUtils.showToast(mActivity, "修改成功！");
						finish();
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
			public void onFailed(int what, com.yanzhenjie.nohttp.rest.Response response) {
				MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
				MyUtils.showToast(mActivity, "网络访问失败，请检查网络. ");
			}
		}, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_findPwd_yzm:
				getYZm();
				break;
			case R.id.btn_findPwd:
				getData();
				break;
		}
	}

	@Override
	public boolean isDark() {
		return true;
	}

	public void doClick(View v) {
	}

	@Override
	protected void onDestroy() {
		// 倒计时随页面结束
		timer.cancel();
		super.onDestroy();
	}
}
