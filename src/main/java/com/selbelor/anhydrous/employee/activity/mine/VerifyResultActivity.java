/*
 * Shows the result of identity verification according to the "type" extra: 0 for under review, -1
 * for rejected with the "reason" extra, and 1 for approved. In the review state the button is
 * hidden. On rejection it reopens VerifyIDActivity with "bad" set to 1 and passes the incoming
 * "way" extra along. Any button tap closes this screen.
 */
package com.selbelor.anhydrous.employee.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.framework.BaseActivity;

public class VerifyResultActivity extends BaseActivity implements View.OnClickListener {

    private int type;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_verify_failure);
        setTitlePadding();
        setTitleText("实名认证");
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        // A missing extra defaults to 0, the under-review state. Values other than 0, -1 and 1
        // leave the layout as inflated.
        type = getIntent().getIntExtra("type", 0);

        View ll_failue = findViewById(R.id.ll_layout_failue);
        View ll_verifying = findViewById(R.id.ll_layout_verifying);

        Button tv_reverify = findViewById(R.id.tv_reverify);
        tv_reverify.setOnClickListener(this);
        ImageView iv_verify_result_img = findViewById(R.id.iv_verify_result_img);
        TextView iv_verify_result_text = findViewById(R.id.iv_verify_result_text);
        TextView tv_reason = findViewById(R.id.tv_reason);
        switch (type) {
            case 0:
                ll_failue.setVisibility(View.GONE);
                ll_verifying.setVisibility(View.VISIBLE);

                iv_verify_result_img.setImageResource(R.mipmap.verifying);
                iv_verify_result_text.setText("审核中...");
                tv_reverify.setVisibility(View.GONE);
                break;
            case -1:
                ll_failue.setVisibility(View.VISIBLE);
                ll_verifying.setVisibility(View.GONE);

                iv_verify_result_img.setImageResource(R.mipmap.failure);
                iv_verify_result_text.setText("审核未通过");
                tv_reason.setText(getIntent().getStringExtra("reason"));
                tv_reverify.setText("重新认证");
                break;
            case 1:
                ll_failue.setVisibility(View.GONE);
                ll_verifying.setVisibility(View.GONE);
                tv_reverify.setText("返回首页");
                iv_verify_result_img.setImageResource(R.mipmap.verify_success);
                iv_verify_result_text.setText("审核通过");
                break;
        }
    }

    @Override
    public boolean isDark() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_reverify) {
            if (type == -1) {
                int way = getIntent().getIntExtra("way", 0);
                // "bad" 1 makes VerifyIDActivity prefill from the server, and forwarding "way"
                // keeps it in registration or plain mode as before.
                startActivity(new Intent(mActivity, VerifyIDActivity.class).putExtra("bad",1).putExtra("way", way));
            }
            // This runs for every type, so for type 1 the "返回首页" button just closes this screen.
            finish();
        }
    }
}
