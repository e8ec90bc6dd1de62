/*
 * Decides the first screen. The stored consent flag is checked first, then the login token picks
 * the login screen or the main screen. The consent dialog cannot be cancelled, so the user must
 * answer, and any answer other than 1 closes this screen without moving on.
 */
package com.selbelor.anhydrous.employee.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selbelor.anhydrous.employee.MainActivity;
import com.selbelor.anhydrous.employee.activity.login.LoginActivity;
import com.selbelor.anhydrous.employee.dialog.ProtocolDialog;
import com.selbelor.anhydrous.employee.framework.BaseActivity;
import com.selbelor.anhydrous.employee.framework.DialogCallback;

/**
 * 启动页：首次使用先同意协议，之后有登录令牌进主页（带上推送的 type/id），否则进登录页。
 */
public class SplashActivity extends BaseActivity {

    @Override
    public void onCreateThisActivity() {
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        // Consent is stored as the string "1"; a missing key reads as "" and shows the dialog.
        if ("1".equals(consent().getString("protocol_agreed", ""))) {
            goNext();
            return;
        }
        ProtocolDialog protocolDialog = new ProtocolDialog(mActivity, new DialogCallback() {
            @Override
            public void onCallBack(int what, Object... obj) {
                if (what == 1) {
                    // apply() writes in the background; goNext runs straight after without waiting
                    // for it.
                    consent().edit().putString("protocol_agreed", "1").apply();
                    goNext();
                } else {
                    finish();
                }
            }
        });
        // Non-cancelable, so the back key cannot skip the choice.
        protocolDialog.dialog.setCancelable(false);
        protocolDialog.showDialog();
    }

    /** The consent is the device's, kept apart from SpUtils' store, which logout clears. */
    private SharedPreferences consent() {
        return getSharedPreferences("consent", MODE_PRIVATE);
    }

    private void goNext() {
        // A null or empty token goes to login. The push extras are passed on only to MainActivity,
        // so a notice opened while logged out is not handled.
        if (TextUtils.isEmpty(getToken())) {
            startActivity(new Intent(mActivity, LoginActivity.class));
        } else {
            Intent intent = new Intent(mActivity, MainActivity.class);
            intent.putExtra("type", getIntent().getStringExtra("type"));
            intent.putExtra("id", getIntent().getStringExtra("id"));
            startActivity(intent);
        }
        // Runs on both branches, so the splash never stays in the back stack.
        finish();
    }
}
