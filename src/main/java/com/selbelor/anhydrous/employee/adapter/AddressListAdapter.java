/*
 * Shows a list of Address entries, one row each, with name and phone, region plus street text, a
 * default tag and a selected or unselected icon. Each row has an edit action that opens
 * AddNewAddressActivity for result with that row's Address. It also has a delete action that asks
 * for confirmation through Sure2DeleteAddressDialog and then posts the address id to the delete
 * endpoint. On a successful reply the constructor's DialogCallback receives what=1 and the deleted
 * id, and the owning screen, not the adapter, removes the row from the list.
 */
package com.selbelor.anhydrous.employee.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.activity.goods.AddNewAddressActivity;
import com.selbelor.anhydrous.employee.dialog.Sure2DeleteAddressDialog;
import com.selbelor.anhydrous.employee.domain.Address;
import com.selbelor.anhydrous.employee.framework.BaseViewHolder;
import com.selbelor.anhydrous.employee.framework.DialogCallback;
import com.selbelor.anhydrous.employee.framework.MyBaseAdapter;
import com.selbelor.anhydrous.employee.net.Api;
import com.selbelor.anhydrous.employee.nohttp.CallServer;
import com.selbelor.anhydrous.employee.nohttp.HttpListener;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.selbelor.anhydrous.employee.utils.SpUtils;
import com.selbelor.anhydrous.employee.utils.AndroidDes3Util;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressListAdapter extends MyBaseAdapter<Address> {

    /**
     * Supplied by the owning screen and called without a null check after the server confirms a
     * deletion, so it must be non-null whenever a delete can succeed.
     */
    private DialogCallback clickListener;

    public AddressListAdapter(Context context, List<Address> list, DialogCallback clickListener) {
        super(context, list);
        this.clickListener = clickListener;
    }

    @Override
    public BaseViewHolder createViewHolder() {
        return new AddressViewHolder();
    }

    @Override
    public void initItemView(BaseViewHolder holder, View view) {
        // The holder arrives as the base type; the cast holds because createViewHolder returns an
        // AddressViewHolder.
        AddressViewHolder viewHolder = (AddressViewHolder) holder;
        viewHolder.tv_name_phone = (TextView) view.findViewById(R.id.tv_name_phone);
        viewHolder.tv_address_desc = (TextView) view.findViewById(R.id.tv_address_desc);

        viewHolder.tv_default_tag = (TextView) view.findViewById(R.id.tv_default_tag);
        viewHolder.iv_default = (ImageView) view.findViewById(R.id.iv_default);
        viewHolder.iv_select = (ImageView) view.findViewById(R.id.iv_select);
        viewHolder.tv_default_text = (TextView) view.findViewById(R.id.tv_default_text);
        viewHolder.ll_address_edit = (LinearLayout) view.findViewById(R.id.ll_address_edit);
        viewHolder.ll_address_delete = (LinearLayout) view.findViewById(R.id.ll_address_delete);
    }

    @Override
    public void initItemData(BaseViewHolder holder, int i) {
        AddressViewHolder viewHolder = (AddressViewHolder) holder;
        // Kept final so the click listeners below capture this row's item; a reused row gets new
        // listeners on each bind, so a click acts on the item currently shown.
        final Address address = datas.get(i);
        // Name and phone are joined by two spaces, so person "A" and tel "123" show as "A  123".
        viewHolder.tv_name_phone.setText(address.person + "  " + address.tel);
        // ssx and address are concatenated with no separator between them.
        viewHolder.tv_address_desc.setText(address.ssx + address.address);

        // Both branches set visibility because row views are reused; setting only VISIBLE would
        // leave the tag showing on a recycled row for a non-default address.
        if (address.isDetault) {
            viewHolder.tv_default_tag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_default_tag.setVisibility(View.GONE);
        }

        if (address.isSelect) {
            viewHolder.iv_select.setImageResource(R.mipmap.select);
        } else {
            viewHolder.iv_select.setImageResource(R.mipmap.noselect);
        }


        // Started for result with request code 91, so the hosting Activity's onActivityResult must
        // check that code; the cast requires ctx to be an Activity.
        viewHolder.ll_address_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) ctx).startActivityForResult(new Intent(ctx, AddNewAddressActivity.class).putExtra("data", address), 91);
            }
        });

        viewHolder.ll_address_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's callback arguments are ignored; any callback from it triggers the
                // delete for this row's id.
                new Sure2DeleteAddressDialog(ctx, new DialogCallback() {
                    @Override
                    public void onCallBack(int what, Object... t) {
                        deleteAddress(address.id);
                    }
                }).showDialog();
            }
        });

    }

    /**
     * Posts addressId to Api.del_address through the shared CallServer queue. The server's message
     * is shown as a toast whatever the code, and only code 100 reports the deletion to
     * clickListener as onCallBack(1, id). A reply that is not JSON or lacks message or code is
     * only printed as a stack trace, so the list is not changed.
     */
    private void deleteAddress(final String id) {

        Request<String> request = NoHttp.createStringRequest(Api.del_address, RequestMethod.POST);
        request.add("addressId", id);
        CallServer.getRequestInstance().add(ctx, request, new HttpListener() {
            @Override
            public void onSucceed(int i, String result) {

                try {
                    JSONObject object = new JSONObject(result);
                    MyUtils.showToast(ctx, object.getString("message"));
                    if (object.getInt("code") == 100) {
                        clickListener.onCallBack(1, id);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int i, Response<String> response) {
                // Logs the HTTP response code and the exception, then shows a generic
                // network-failure toast; clickListener is not called, so the row stays.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(ctx, "网络访问失败，请检查网络");
            }
        }, true);

    }

    private void setDefaultAddress(final String id) {
        Request<String> request = NoHttp.createStringRequest(Api.ROOT_URL, RequestMethod.POST);
        //设为默认地址
        try {
            JSONObject object = new JSONObject();
            object.put("action", "set_defaddress");
            object.put("aid", id);
            object.put("uid", SpUtils.getString(ctx, "user_id", ""));
            request.add("str", AndroidDes3Util.encode(object.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        CallServer.getRequestInstance().add(ctx, request, new HttpListener() {
            @Override
            public void onSucceed(int i, String result) {

                try {
                    JSONObject object = new JSONObject(result);
                    MyUtils.showToast(ctx, object.getString("message"));
                    if (object.getInt("code") == 100) {
                        clickListener.onCallBack(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int i, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(ctx, "网络访问失败，请检查网络");
            }
        }, true);
    }

    @Override
    public View getItemView() {
        // Each row is inflated from listview_address_list with no parent view.
        return View.inflate(ctx, R.layout.listview_address_list, null);
    }


    private class AddressViewHolder extends BaseViewHolder {
        TextView tv_name_phone;
        TextView tv_address_desc;
        TextView tv_default_tag;
        TextView tv_default_text;
        ImageView iv_default;
        ImageView iv_select;
        LinearLayout ll_address_edit;
        LinearLayout ll_address_delete;
    }
}
