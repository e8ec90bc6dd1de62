/*
 * Shows open public orders in a RecyclerView and lets an on-duty worker grab one. convert picks
 * the order-type tag, fills in address, service combo, car info and commission, and wires two
 * click targets. The whole item opens PanicOrderActivity with the order id, while the grab icon
 * calls rob directly when the stored work_status is "1". rob is static so other screens can send
 * the same request; on a code 100 reply it posts MessageEvent(9) on the default EventBus. setData
 * swaps the list and redraws it.
 */
package com.selbelor.anhydrous.employee.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.activity.service.PanicOrderActivity;
import com.selbelor.anhydrous.employee.domain.MessageEvent;
import com.selbelor.anhydrous.employee.domain.PublicOrder;
import com.selbelor.anhydrous.employee.net.Api;
import com.selbelor.anhydrous.employee.nohttp.CallServer;
import com.selbelor.anhydrous.employee.nohttp.HttpListener;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.selbelor.anhydrous.employee.utils.SpUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicOrderAdapter extends BaseQuickAdapter<PublicOrder, BaseViewHolder> {

    public PublicOrderAdapter(List<PublicOrder> data) {
        super(R.layout.recyclerview_item_p_order, data);
    }
    @Override
    protected void convert(BaseViewHolder helper, final PublicOrder item) {

        TextView tv_tag = helper.getView(R.id.tv_order_type_tag);

        // orderType "2" selects the orange 上门服务 tag, and every other value falls through to the
        // theme-coloured 固定区域 tag. A null orderType throws NullPointerException here.
        if (item.orderType.equals("2")) {
            tv_tag.setTextColor(Color.parseColor("#f38816"));
            tv_tag.setText("上门服务");
            tv_tag.setBackgroundResource(R.drawable.fde7d0_round);
        } else {
            tv_tag.setTextColor(ContextCompat.getColor(mContext, R.color.themeColor));
            tv_tag.setText("固定区域");
            tv_tag.setBackgroundResource(R.drawable.d1e2ff_round);
        }
        helper.setText(R.id.tv_address, item.address);
        // Html.fromHtml leaves the prefix in the view's default colour and draws only the value in
        // #333333. A null comboName or carInfo appears as the text null through string
        // concatenation.
        helper.setText(R.id.tv_service_project, Html.fromHtml("服务项目：<font color='#333333'>" + item.comboName + "</font>"));
        helper.setText(R.id.tv_car_info, Html.fromHtml("车辆信息：<font color='#333333'>" + item.carInfo + "</font>"));
        helper.setText(R.id.tv_price, MyUtils.get2Point(item.commission));

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 抢单
                mContext.startActivity(new Intent(mContext, PanicOrderActivity.class).putExtra("id", item.id));
            }
        });

        // Robbing an order is only possible while on duty
        ImageView iv = helper.getView(R.id.iv_panic_get);
        // work_status is read from SpUtils on every bind, so a change in duty status only shows
        // once items are bound again, for instance after setData. The listener is set to null in
        // the off-duty branch because the icon view may be reused from an on-duty item.
        if (SpUtils.getString(mContext, "work_status", "").equals("1")) {
            iv.setImageResource(R.mipmap.blue_qiang);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rob(mContext, item.id);
                }
            });
        } else {
            iv.setImageResource(R.mipmap.grey_qiang);
            iv.setOnClickListener(null);
        }
    }

    /**
     * Also used by PanicOrderActivity and the new-order notice in MainActivity.
     * Posts washOrderId to Api.robOrder. The server message is toasted for any JSON reply, even
     * before code is read. Only code 100 adds the centered custom toast and posts MessageEvent(9).
     * A reply that is not JSON, or has no code, is caught and only printed.
     */
    public static void rob(final Context context, String id) {
        final Request<String> request = NoHttp.createStringRequest(Api.robOrder, RequestMethod.POST);
        request.add("washOrderId", id);

        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    MyUtils.showToast(context, jsonObject.optString("message"));

                    if (jsonObject.getInt("code") == 100) {


                        Toast toast = new Toast(context);
                        toast.setView(View.inflate(context, R.layout.toast, null));
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        EventBus.getDefault().post(new MessageEvent(9));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int what, Response response) {

            }
        }, true);

    }

    /**
     * As in the other list adapters, the caller's list itself becomes mData and the whole list is
     * redrawn.
     */
    public void setData(List<PublicOrder> data) {
        this.mData = data;
        this.notifyDataSetChanged();
    }
}
