/*
 * Runs a profile tab that shows order, income and score figures, the user's avatar and nickname, a
 * verification badge and a fixed menu whose taps open other screens by matching the tapped label.
 * Loading starts in getOtherInfo, called from both initData and onResume. It queues the figures
 * request and then at once queues a verification-status request without waiting for the first.
 * When the figures come back with code 100, it chains to getUserIinfo for the avatar and nickname.
 * Tapping the verification entry reuses getVerifyIDStatus with fromTap set, so the server's answer
 * picks which screen opens.
 */
package com.selbelor.anhydrous.employee.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.activity.goods.MyAddressActivity;
import com.selbelor.anhydrous.employee.activity.mine.AboutActivity;
import com.selbelor.anhydrous.employee.activity.mine.EditUserInfoActivity;
import com.selbelor.anhydrous.employee.activity.mine.FeedBackActivity;
import com.selbelor.anhydrous.employee.activity.mine.InventActivity;
import com.selbelor.anhydrous.employee.activity.mine.MessageListActivity;
import com.selbelor.anhydrous.employee.activity.mine.MyCommissionActivity;
import com.selbelor.anhydrous.employee.activity.mine.MyIncomeActivity;
import com.selbelor.anhydrous.employee.activity.mine.SettingActivity;
import com.selbelor.anhydrous.employee.activity.mine.VerifyIDActivity;
import com.selbelor.anhydrous.employee.activity.mine.VerifyResultActivity;
import com.selbelor.anhydrous.employee.activity.order.GoodsOrderListActivity;
import com.selbelor.anhydrous.employee.activity.service.ServiceOrderListActivity;
import com.selbelor.anhydrous.employee.adapter.MenuAdapter;
import com.selbelor.anhydrous.employee.framework.BaseFragment;
import com.selbelor.anhydrous.employee.net.Api;
import com.selbelor.anhydrous.employee.nohttp.CallServer;
import com.selbelor.anhydrous.employee.nohttp.HttpListener;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.selbelor.anhydrous.employee.utils.SpUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment3 extends BaseFragment implements View.OnClickListener {
    private ImageView iv_avater;
    private TextView tv_nickname;
    private ImageView iv_is_verify;
    /**
     * Menu labels shown in the list; the click handler switches on these exact strings, so a label
     * renamed here must be renamed in the switch too or tapping it does nothing.
     */
    private List<String> datas = new ArrayList<>();
    private MenuAdapter adapter;
    /**
     * These three stat views are written only by getOtherInfo's success path, and each falls back
     * to "0" when its value is missing or empty.
     */
    private TextView tv_order_count;
    private TextView tv_make_in;
    private TextView tv_score;

    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        return View.inflate(context, R.layout.fragment_3, null);
    }

    @Override
    public void initViews(View view) {
        setTitlePadding();
        TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) view.findViewById(R.id.refresh);
        // Both pull-to-refresh and load-more are turned off, so the figures are reloaded only
        // through initData and onResume.
        refresh.setEnableRefresh(false);
        refresh.setEnableLoadmore(false);
        tv_order_count = (TextView) view.findViewById(R.id.tv_order_count);
        tv_make_in = (TextView) view.findViewById(R.id.tv_make_in);
        tv_score = (TextView) view.findViewById(R.id.tv_score);

        iv_avater = (ImageView) view.findViewById(R.id.iv_avater);
        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        iv_is_verify = (ImageView) view.findViewById(R.id.iv_is_verify);

        ListView lv_other_menu = (ListView) view.findViewById(R.id.lv_other_menu);
        // Must run before the adapter is built so the list has its entries; it clears first, so a
        // repeated initViews does not duplicate labels.
        initAdapterData();
        lv_other_menu.setAdapter(adapter = new MenuAdapter(context, datas));

        lv_other_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Labels are read back from the adapter rather than from datas; a label with no
                // matching case is ignored.
                switch (adapter.getData().get(position)) {
                    // 关于我们
                    case "关于我们":
                        startActivity(new Intent(context, AboutActivity.class));
                        break;
                    // 我的佣金
                    case "我的佣金":
                        startActivity(new Intent(context, MyCommissionActivity.class));
                        break;
                    // 我的收入
                    case "我的收益":
                        startActivity(new Intent(context, MyIncomeActivity.class));
                        break;
                    // 收货地址
                    case "收货地址":
                        startActivity(new Intent(context, MyAddressActivity.class));
                        break;
                    case "消息中心":
                        startActivity(new Intent(context, MessageListActivity.class));
                        break;
                    case "意见反馈":
                        startActivity(new Intent(context, FeedBackActivity.class));
                        break;
                    case "设置":
                        startActivityForResult(new Intent(context, SettingActivity.class), 19);
                        break;
                    case "洗车订单":
                        startActivity(new Intent(context, ServiceOrderListActivity.class));
                        break;
                    case "购买订单":
                        startActivity(new Intent(context, GoodsOrderListActivity.class));
                        break;
                    case "实名认证":
                        // No screen is opened directly: the status is fetched first and
                        // fromTap=true lets the response choose the status-result screen or the
                        // verification form.
                        getVerifyIDStatus(true);
                        break;
                }
            }
        });
        // 编辑头像
        view.findViewById(R.id.ll_edit_avater).setOnClickListener(this);
        // 邀请
        view.findViewById(R.id.iv_invent).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The same load runs again in every onResume.
        getOtherInfo();
    }

    /**
     * 获取信息
     */
    private void getOtherInfo() {
        Request<String> request = NoHttp.createStringRequest(Api.getSynthesisData, RequestMethod.GET);
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any other code leaves the previous figures on screen, and getUserIinfo is
                    // then not called.
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject obj = jsonObject.getJSONObject("data");
                        // optString gives an empty string for a missing key, which is shown as
                        // "0"; the same rule applies to income and score below.
                        if(!TextUtils.isEmpty(obj.optString("serviceQuantity"))){
                            tv_order_count.setText(obj.optString("serviceQuantity"));
                        } else {
                            tv_order_count.setText("0");
                        }
                        if(TextUtils.isEmpty(obj.optString("serviceIncome"))){
                            tv_make_in.setText("0");
                        }else{
                            tv_make_in.setText(obj.optString("serviceIncome"));
                        }
                        if(TextUtils.isEmpty(obj.optString("starLevel"))){
                            tv_score.setText("0");
                        }else{
                            tv_score.setText(obj.optString("starLevel"));
                        }

                        // Avatar and nickname are refreshed only after a code-100 figures
                        // response, so a failed figures request leaves them as they were.
                        getUserIinfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(context, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, false);

        // Queued right after the figures request without waiting for it, so the badge updates even
        // when the figures request fails.
        getVerifyIDStatus(false);
    }

    /**
     * 个人信息
     */
    private void getUserIinfo() {
        Request<String> request = NoHttp.createStringRequest(Api.mineInfo, RequestMethod.GET);
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject obj = jsonObject.getJSONObject("data");
                        // Avatar URL and nickname are stored under keys "ava" and "Name" before
                        // the views change, so the stored copy is updated even if the image load
                        // fails.
                        SpUtils.putData(context,"ava",obj.optString("avatar"));
                        SpUtils.putData(context,"Name",obj.optString("nickName"));

                        // A failed image load shows def_ava.
                        Glide.with(context).load(obj.optString("avatar")).apply(new RequestOptions().error(R.mipmap.def_ava)).into(iv_avater);
                        tv_nickname.setText(obj.optString("nickName"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(context, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, false);
    }

    /**
     * 获取实名认证的状态
     * 0申请中	1是 已通过  2是 未通过
     */
    private void getVerifyIDStatus(boolean fromTap) {
        // With fromTap=false only the badge is updated; with fromTap=true the result also opens a
        // screen. For example status "2" hides the badge and, from a tap, opens the result screen
        // with type -1 and the server's failReason.
        Request<String> request = NoHttp.createStringRequest(Api.getAuthInfo, RequestMethod.GET);
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 100) {

                        JSONObject obj = jsonObject.getJSONObject("data");
                        String status = obj.optString("status");
                        // The badge shows only for status "1"; "0", "2", an empty or any other
                        // value hides it.
                        if (status.equals("1")) {
                            iv_is_verify.setVisibility(View.VISIBLE);
                        } else {
                            iv_is_verify.setVisibility(View.GONE);
                        }
                        // A status other than "0", "1" or "2" opens nothing.
                        if (fromTap) {
                            String failReason = obj.optString("failReason");
                            if (status.equals("1")) {
                                startActivity(new Intent(context, VerifyResultActivity.class).putExtra("type", 1));
                            } else if (status.equals("2")) {
                                startActivity(new Intent(context, VerifyResultActivity.class).putExtra("type", -1).putExtra("reason", failReason));

                            } else if (status.equals("0")) {
                                startActivity(new Intent(context, VerifyResultActivity.class).putExtra("type", 0));
                            }
                        }
                    } else {
                        // Every non-100 code shows the server message, including 102, so a 102
                        // reply from a tap shows the toast and then opens the verification form
                        // below.
                        MyUtils.showToast(context, jsonObject.optString("message"));
                    }
                    // Checked separately from the code-100 branch; without a tap, a 102 only shows
                    // the toast.
                    if (jsonObject.optInt("code") == 102 && fromTap) {
                        startActivity(new Intent(context, VerifyIDActivity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(context, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume lets the figures, avatar, nickname and badge pick up changes
        // made in screens opened from here, such as the profile editor or verification form.
        getOtherInfo();
    }

    /**
     * 初始化adapter数据
     */
    private void initAdapterData() {
        // Order of adds is the order shown in the list.
        datas.clear();
        datas.add("我的佣金");
        datas.add("洗车订单");
        datas.add("购买订单");
        datas.add("我的收益");
        datas.add("收货地址");
        datas.add("消息中心");
        datas.add("实名认证");
        datas.add("关于我们");
        datas.add("意见反馈");
        datas.add("设置");
    }

    @Override
    public void onClick(View v) {
        // Handles only the avatar area and the invite icon registered in initViews; other ids are
        // ignored.
        switch (v.getId()) {
            case R.id.ll_edit_avater:
                startActivity(new Intent(context, EditUserInfoActivity.class));
                break;
            case R.id.iv_invent:
                startActivity(new Intent(context, InventActivity.class));
                break;
        }
    }
}
