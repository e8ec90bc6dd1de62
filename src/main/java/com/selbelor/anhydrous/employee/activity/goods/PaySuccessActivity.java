/*
 * Shows a payment-success screen. Its button opens the goods order detail for the order id stored
 * under "pOid" in SpUtils, which SelectPayActivity writes before it requests payment.
 */
package com.selbelor.anhydrous.employee.activity.goods;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.activity.order.GoodsOrderDetailActivity;
import com.selbelor.anhydrous.employee.framework.BaseActivity;
import com.selbelor.anhydrous.employee.utils.SpUtils;

public class PaySuccessActivity extends BaseActivity {

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_pay_success);
        setTitlePadding();
        setTitleText("支付成功");
    }

    @Override
    public void initViews() {
        findViewById(R.id.tv_2_order_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no id is stored the tap does nothing and the screen stays open. Otherwise
                // the detail screen opens and this one closes.
                String oid = SpUtils.getString(mActivity, "pOid","");
                if(!TextUtils.isEmpty(oid)) {
                    startActivity(new Intent(mActivity, GoodsOrderDetailActivity.class).putExtra("id", oid));
                    finish();
                }
            }
        });
    }

    @Override
    public void initData() {

    }
}
