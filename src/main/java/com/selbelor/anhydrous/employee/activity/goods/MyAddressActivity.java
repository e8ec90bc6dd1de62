/*
 * Shows the user's saved addresses from Api.my_address_list. When the activity is started with the
 * "isget" extra, tapping an address sends it back to the caller. The list is loaded at start, on
 * pull-to-refresh, after any adapter callback, and after the add-address screen returns data. Each
 * load goes through getAddressList, which refills the shared addressList in place, marks the entry
 * whose id equals the "addId" extra, and switches between the list and an empty-state view.
 * Results go back under result code 29 with one of three things: the chosen address, an empty id,
 * or a "justone" flag.
 */
package com.selbelor.anhydrous.employee.activity.goods;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.adapter.AddressListAdapter;
import com.selbelor.anhydrous.employee.domain.Address;
import com.selbelor.anhydrous.employee.framework.BaseActivity;
import com.selbelor.anhydrous.employee.framework.DialogCallback;
import com.selbelor.anhydrous.employee.net.Api;
import com.selbelor.anhydrous.employee.nohttp.CallServer;
import com.selbelor.anhydrous.employee.nohttp.HttpListener;
import com.selbelor.anhydrous.employee.protocol.ParseProtocol;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAddressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Id of the address the caller already had selected, from the "addId" extra. When it is null
     * or empty, the isSelect marks are left exactly as parsed.
     */
    private String addId;
    private TwinklingRefreshLayout refresh;
    /**
     * The single list instance given to the adapter and read by the item-click handler. Loads
     * clear and refill it instead of replacing it, so both keep seeing the same object.
     */
    private List<Address> addressList = new ArrayList<>();
    private AddressListAdapter adapter;
    private View ll_no_address;
    /**
     * Set from the "isget" extra. initViews checks it to decide whether rows are clickable, so it
     * must be set before that method runs.
     */
    boolean isget;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_myaddress);
        setTitlePadding();
        isget = getIntent().getBooleanExtra("isget", false);
        setTitleText("收货地址");
    }

    @Override
    public void initViews() {
        addId = getIntent().getStringExtra("addId");
        ll_no_address = findViewById(R.id.ll_no_address);
        refresh = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        // Pull-to-refresh waits one second, then requests the list again and closes the refresh
        // indicator in the same step.
        setRefresh(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        getAddressList();
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            }
        });
        ListView lv_list = (ListView) findViewById(R.id.lv_list);
        // Every adapter callback reloads the list. The extra step only happens for type 1 when
        // values[0], which must be a String, equals addId. In that case an empty "id" is returned
        // under result code 29, so the caller drops its stored choice.
        lv_list.setAdapter(adapter = new AddressListAdapter(mActivity, addressList, new DialogCallback() {
            @Override
            public void onCallBack(int type, Object... values) {
                if (type == 1) {
                    if (((String) values[0]).equals(addId)) {
                        Intent intent = new Intent();
                        intent.putExtra("id", "");
                        setResult(29, intent);
                    }
                }
                getAddressList();
            }
        }));
        // The add-new-address row is a list footer, so it scrolls with the entries and takes one
        // extra position after the last address.
        View footerView = View.inflate(mActivity, R.layout.layout_add_new_address, null);
        lv_list.addFooterView(footerView);
        LinearLayout ll_newadd = (LinearLayout) footerView.findViewById(R.id.ll_newadd);
        ll_newadd.setOnClickListener(this);


        // Without isget no item listener is set, so rows only show addresses and cannot be picked.
        if (isget)
            lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The footer comes after the last address
                    if (position >= addressList.size()) {
                        MyUtils.log("倒数第一个。。。。。。");
                        return;
                    }
                    // Positions map straight to addressList indexes because no header view is
                    // added. For example, with three addresses, positions 0–2 are entries and 3 is
                    // the footer, which the check above turns away.
                    Address address = addressList.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("id", address.id);
                    intent.putExtra("person", address.person);
                    intent.putExtra("tel", address.tel);
                    // The street part is appended to ssx with no separator. The default flag is
                    // sent as "1" or "0", not as a boolean.
                    intent.putExtra("address", address.ssx + address.address);
                    intent.putExtra("ismoren", address.isDetault ? "1" : "0");
                    setResult(29, intent);
                    finish();
                }
            });
    }

    @Override
    public void initData() {
        getAddressList();
    }

    /**
     * A GET with no parameters; the reply replaces the whole list rather than adding a page.
     */
    private void getAddressList() {
        Request<String> request = NoHttp.createStringRequest(Api.my_address_list, RequestMethod.GET);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                // The list is cleared before parsing. A code other than 100 therefore ends with an
                // empty list and the empty-state view, after the server message is shown.
                addressList.clear();
                try {
                    JSONObject resultObject = new JSONObject(result);
                    int code = resultObject.getInt("code");
                    if (code == 100) {
                        JSONArray array = resultObject.getJSONArray("data");
                        List<Address> parseAddressList = ParseProtocol.parseAddressList(array);
                        addressList.addAll(parseAddressList);

                        if (!TextUtils.isEmpty(addId)) {//之前可能已经选择了地址
                            // Every entry is reassigned, so at most the entries whose id equals
                            // addId stay selected. If none match, nothing is selected.
                            for (int i = 0; i < addressList.size(); i++) {
                                if (addressList.get(i).id.equals(addId)) {//是改地址 标记为选择状态
                                    addressList.get(i).isSelect = true;
                                } else
                                    addressList.get(i).isSelect = false;
                            }
                        }
                        // When exactly one address loads, "justone" is returned. setResult keeps
                        // only the last result set, so this replaces an empty-id result set
                        // earlier.
                        if (addressList.size() == 1) {
                            Intent intent = new Intent();
                            intent.putExtra("justone", true);
                            setResult(29, intent);
                        }

                    } else {
                        MyUtils.showToast(mActivity, resultObject.getString("message"));
                    }

                    if (addressList.size() > 0) {
                        ll_no_address.setVisibility(View.GONE);
                        refresh.setVisibility(View.VISIBLE);
                    } else {
                        ll_no_address.setVisibility(View.VISIBLE);
                        refresh.setVisibility(View.GONE);
                        // While the list is hidden, the view found by id ll_newadd is wired to the
                        // same onClick, so adding stays reachable from the empty state.
                        findViewById(R.id.ll_newadd).setOnClickListener(MyAddressActivity.this);
                    }
                    // The adapter is given the same list object and then told to redraw.
                    adapter.setData(addressList);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_newadd:
                // Request code 91 is what onActivityResult checks before reloading.
                startActivityForResult(new Intent(mActivity, AddNewAddressActivity.class), 91);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload happens only when the add screen returns an Intent. Leaving it without setting
        // a result gives null data and skips the request.
        if (data != null) {
            if (requestCode == 91) {
                getAddressList();
            }
        }
    }
}
