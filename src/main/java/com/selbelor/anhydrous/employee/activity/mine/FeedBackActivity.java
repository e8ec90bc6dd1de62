/*
 * Sends the user's free-text feedback to Api.add_feedback as the GET parameter "content" and
 * refuses to send when the trimmed text is empty. The server's message is always toasted, and the
 * screen closes only when the response code is 100.
 */
package com.selbelor.anhydrous.employee.activity.mine;

import android.text.TextUtils;
import android.view.View;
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

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_fill_content;

	@Override
	public void onCreateThisActivity() {
		setContentView(R.layout.activity_feedback);
		setTitlePadding();
		setTitleText("意见反馈");

	}

	@Override
	public void initData() {

	}

	@Override
	public void initViews() {
		findViewById(R.id.btn_commit).setOnClickListener(this);

		et_fill_content = (EditText) findViewById(R.id.et_fill_content);

	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_commit:
				// Trimming first means input made only of spaces counts as empty.
				final String content = et_fill_content.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					MyUtils.showToast(mActivity, "请输入您的反馈意见！");
					return;
				}
				Request<String> request = NoHttp.createStringRequest(Api.add_feedback, RequestMethod.GET);
				request.add("content", content);
				CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
					@Override public void onSucceed(int what, String json) {
						try {
							JSONObject object = new JSONObject(json);
							MyUtils.showToast(mActivity, object.optString("message"));
							if (object.getInt("code") == 100) {
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override public void onFailed(int what, Response response) {
						// On a network or HTTP failure, the status code and exception are logged,
						// and the typed text stays in place for another try.
						MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
						MyUtils.showToast(mActivity, "网络访问失败，请检查网络. ");
					}
				}, true);
				break;
			default:
				break;
		}
	}

}
