/*
 * Shows the About screen, whose two rows both open RegistProtocolActivity and differ only in the
 * integer "flag" extra they pass.
 */
package com.selbelor.anhydrous.employee.activity.mine;

import android.content.Intent;
import android.view.View;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.activity.login.RegistProtocolActivity;
import com.selbelor.anhydrous.employee.framework.BaseActivity;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_about);
        setTitlePadding();
        setTitleText("关于");
    }

    @Override
    public void initViews() {
        // Both rows send their clicks to onClick on this activity, which tells them apart by view
        // id.
        findViewById(R.id.ll_about_us).setOnClickListener(this);
        findViewById(R.id.ll_hide_protocol).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        // The about-us row passes flag 4 and the ll_hide_protocol row passes flag 1; no other view
        // registers this listener.
        switch (view.getId()) {
            case R.id.ll_about_us://关于我们

                startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag", 4));
                break;
            case R.id.ll_hide_protocol:
                startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag", 1));

                break;
        }
    }
}
