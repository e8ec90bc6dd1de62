/*
 * Lists goods orders, showing order number, cover image, product name, brief, quantity and total
 * price, plus a status label and an action button chosen from O_status. Tapping a row opens
 * GoodsOrderDetailActivity with the order id. The button opens SelectPayActivity for unpaid
 * orders. For orders awaiting receipt it opens a confirmation dialog and then acudOrder, which
 * posts the order id to Api.orderConfirm. On result code 100 the optional DialogCallback gets
 * onCallBack(1) so the owner can reload.
 */
package com.selbelor.anhydrous.employee.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.activity.goods.SelectPayActivity;
import com.selbelor.anhydrous.employee.activity.order.GoodsOrderDetailActivity;
import com.selbelor.anhydrous.employee.dialog.Sure2DeleteDialog;
import com.selbelor.anhydrous.employee.domain.OrderItem;
import com.selbelor.anhydrous.employee.framework.BaseViewHolder;
import com.selbelor.anhydrous.employee.framework.DialogCallback;
import com.selbelor.anhydrous.employee.framework.MyBaseAdapter;
import com.selbelor.anhydrous.employee.net.Api;
import com.selbelor.anhydrous.employee.nohttp.CallServer;
import com.selbelor.anhydrous.employee.nohttp.HttpListener;
import com.selbelor.anhydrous.employee.utils.JustGlide;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsOrderAdapter extends MyBaseAdapter<OrderItem> {
    /**
     * May be null; acudOrder checks it before calling.
     */
    private DialogCallback callback;

    public GoodsOrderAdapter(Context context, List<OrderItem> list, int fragmentIndex, DialogCallback callback) {
        super(context, list);
        this.callback = callback;
    }

    @Override
    public BaseViewHolder createViewHolder() {
        return new OrderViewHolder();
    }


    @Override
    public void initItemView(BaseViewHolder holder, View view) {
        OrderViewHolder viewHolder = (OrderViewHolder) holder;
        viewHolder.tv_store_name = (TextView) view.findViewById(R.id.tv_store_name);
        viewHolder.tv_status = (TextView) view.findViewById(R.id.tv_status);
        viewHolder.iv_goods_img = (ImageView) view.findViewById(R.id.iv_goods_img);
        viewHolder.tv_goods_title = (TextView) view.findViewById(R.id.tv_goods_title);
        viewHolder.tv_buy_count = (TextView) view.findViewById(R.id.tv_buy_count);
        viewHolder.tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        viewHolder.tv_goods_count = (TextView) view.findViewById(R.id.tv_goods_count);
        viewHolder.tv_goods_price = (TextView) view.findViewById(R.id.tv_goods_price);
        viewHolder.tv_theme_bg_btn = (TextView) view.findViewById(R.id.tv_theme_bg_btn);
        viewHolder.ll_bottom_menu = view.findViewById(R.id.ll_bottom_menu);

    }


    @Override
    public void initItemData(BaseViewHolder holder, int i) {
        OrderViewHolder viewHolder = (OrderViewHolder) holder;
        final OrderItem orderItem = datas.get(i);
        // Reset to orange on every bind because the closed branch turns the text grey; without the
        // reset a reused row would keep the grey colour.
        viewHolder.tv_status.setTextColor(Color.parseColor("#fb9339"));
        viewHolder.tv_store_name.setText("订单号：" + orderItem.orderNo);
        // buyNumber appears twice: in this summary, e.g. "共3件商品  合计：" for 3 items, and as "x3"
        // next to the title.
        viewHolder.tv_goods_count.setText("共" + orderItem.buyNumber + "件商品  合计：");
        viewHolder.tv_goods_price.setText(orderItem.price);
        // Loads the cover through JustGlide, passing def_goods as the default image resource.
        JustGlide.justGlide(ctx, orderItem.cover, viewHolder.iv_goods_img, R.mipmap.def_goods);

        viewHolder.tv_goods_title.setText(orderItem.productName);
        viewHolder.tv_desc.setText(orderItem.brief);
        viewHolder.tv_buy_count.setText("x" + orderItem.buyNumber);
        // Shown first, then set again by each status branch; an O_status outside the five listed
        // below keeps the menu visible and sets no status text.
        viewHolder.ll_bottom_menu.setVisibility(View.VISIBLE);
//        OS_UNPAID   待支付
//        OS_CLOSE    已关闭
//        OS_UNSEND   待发货
//        OS_UNRECEIVE  待收货
//        OS_FINISH  完成
        if (orderItem.O_status.equals("OS_UNPAID")) {
            // Unpaid orders label the button "去支付"; the button handler checks the same status at
            // click time to route to payment.
            viewHolder.tv_status.setText("待支付");
            viewHolder.tv_theme_bg_btn.setText("去支付");
            viewHolder.ll_bottom_menu.setVisibility(View.VISIBLE);
        } else if (orderItem.O_status.equals("OS_CLOSE")) {
            // Closed orders get grey "已取消" text and a hidden menu, so no action is offered.
            viewHolder.tv_status.setText("已取消");
            viewHolder.tv_status.setTextColor(Color.parseColor("#999999"));
            viewHolder.ll_bottom_menu.setVisibility(View.GONE);
        } else if (orderItem.O_status.equals("OS_UNSEND")) {
            viewHolder.tv_status.setText("待发货");
            viewHolder.ll_bottom_menu.setVisibility(View.GONE);
        } else if (orderItem.O_status.equals("OS_UNRECEIVE")) {
            viewHolder.tv_status.setText("待收货");
            // Orders awaiting receipt reuse the same button as "确认收货", which leads to the
            // confirmation dialog.
            viewHolder.tv_theme_bg_btn.setText("确认收货");
            viewHolder.ll_bottom_menu.setVisibility(View.VISIBLE);
        } else if (orderItem.O_status.equals("OS_FINISH")) {
            viewHolder.tv_status.setText("已收货");
            viewHolder.ll_bottom_menu.setVisibility(View.GONE);
        }

        // The whole row opens the detail screen, passing the order id under the extra "id".
        viewHolder.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ctx.startActivity(new Intent(ctx, GoodsOrderDetailActivity.class).putExtra("id", orderItem.id));
            }
        });

        viewHolder.tv_theme_bg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The status is read when clicked; for statuses other than OS_UNPAID and
                // OS_UNRECEIVE the click does nothing, and those rows hide the menu anyway.
                if (orderItem.O_status.equals("OS_UNPAID")) {
                    // 支付
                    ctx.startActivity(new Intent(ctx, SelectPayActivity.class).putExtra("oid", orderItem.id).putExtra("money", orderItem.price));
                } else if (orderItem.O_status.equals("OS_UNRECEIVE")) {
                    //确认收货
                    new Sure2DeleteDialog(ctx, "是否确认收货？", new DialogCallback() {
                        @Override
                        public void onCallBack(int what, Object... t) {
                            // Runs only after the user agrees in the dialog; the dialog's callback
                            // arguments are ignored.
                            acudOrder(orderItem.id, 2);
                        }
                    }).showDialog();
                }
            }
        });

    }

    //处理订单
    private void acudOrder(String id, final int type) {
        // Posts orderId to Api.orderConfirm. The server's message is shown for any parsed reply,
        // and only code 100 notifies the callback with what=1; JSON errors are only printed.
        Request<String> request = NoHttp.createStringRequest(Api.orderConfirm, RequestMethod.POST);
        request.add("orderId", id);
        CallServer.getRequestInstance().add(ctx, request, new HttpListener() {
            @Override
            public void onSucceed(int i, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    MyUtils.showToast(ctx, object.getString("message"));
                    if (object.getInt("code") == 100) {
                        if (callback != null) callback.onCallBack(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int i, Response<String> response) {
                // Logs the response code and exception and shows a generic network-failure toast;
                // the callback is not called.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(ctx, "网络访问失败，请检查网络");
            }
        }, true);
    }

    @Override
    public View getItemView() {
        // Rows are inflated from listitem_goods_order with no parent.
        return View.inflate(ctx, R.layout.listitem_goods_order, null);
    }

    class OrderViewHolder extends BaseViewHolder {
        TextView tv_store_name;
        TextView tv_status;
        TextView tv_goods_title;
        TextView tv_desc;
        TextView tv_buy_count;
        TextView tv_goods_count;
        TextView tv_goods_price;
        ImageView iv_goods_img;
        TextView tv_theme_bg_btn;
        /**
         * Typed as a plain View, since only its visibility is changed.
         */
        View ll_bottom_menu;

    }
}
