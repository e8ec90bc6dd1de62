/*
 * Screen that adds a new delivery address or edits an existing one. An Address passed as the
 * intent extra "data" switches it into edit mode: the fields are prefilled and its id is sent with
 * the save. The province, city and district tree is fetched from the server the first time it is
 * needed and stored in static lists, which feed the region picker. Saving checks the fields in a
 * fixed order and then POSTs them. A reply with code 100 sets result 91 and closes the screen.
 */
package com.selbelor.anhydrous.employee.activity.goods;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.domain.Address;
import com.selbelor.anhydrous.employee.framework.BaseActivity;
import com.selbelor.anhydrous.employee.net.Api;
import com.selbelor.anhydrous.employee.nohttp.CallServer;
import com.selbelor.anhydrous.employee.nohttp.HttpListener;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.selbelor.anhydrous.employee.utils.PickerUtils;
import com.selbelor.anhydrous.employee.widget.EditTextLinearLayout;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewAddressActivity extends BaseActivity implements View.OnClickListener{

    private EditTextLinearLayout et_name, et_mobile,et_address;
    private TextView tv_area_text;
    private ImageView iv_male, iv_female;
    /**
     * false means male; addAddress sends it as sex "1" for female and "0" for male.
     */
    private boolean female;
    /**
     * Null in add mode; in edit mode it holds the record whose id is sent as addressId.
     */
    private Address address;
    private ImageView iv_default;
    /**
     * Starts true, so a new address defaults to being the default; initData overwrites it from the
     * record when editing.
     */
    private boolean isDefault=true;
    /**
     * Region text built by the picker, or copied from the edited record; saving is refused while
     * it is empty.
     */
    private String ssx;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_add_new_address);
        setTitlePadding();
    }

    @Override
    public void initViews() {
        // A missing "data" extra gives null here, which selects add mode and its title.
        address = (Address) getIntent().getSerializableExtra("data");
        if (address==null) {
            setTitleText("新增地址");
        }else{
            setTitleText("编辑地址");
        }

        et_name = (EditTextLinearLayout) findViewById(R.id.et_name);
        et_mobile = (EditTextLinearLayout) findViewById(R.id.et_mobile);
        et_address = (EditTextLinearLayout) findViewById(R.id.et_address);
        tv_area_text = (TextView) findViewById(R.id.tv_area_text);

        et_name.setHint("请输入联系人姓名");
        et_mobile.setHint("请输入手机号");
        et_mobile.setType(2);
        // Matches the save check, which accepts only exactly 11 characters.
        et_mobile.setMaxLength(11);
        et_name.setMaxLength(8);
        et_address.setMaxLength(30);
        et_address.setHint("请输入详细地址");


        findViewById(R.id.ll_select_area).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        iv_default = (ImageView) findViewById(R.id.iv_default);
        iv_default.setOnClickListener(this);
        findViewById(R.id.ll_male).setOnClickListener(this);
        findViewById(R.id.ll_female).setOnClickListener(this);

        iv_male = (ImageView) findViewById(R.id.iv_male);
        iv_female = (ImageView) findViewById(R.id.iv_female);

    }

    @Override
    public void initData() {
        // In edit mode every field and both toggles are copied from the record, so the screen
        // reflects its stored state.
        if (address != null){
            et_name.setText(address.person);
            et_mobile.setText(address.tel);
            female= address.isFemale;
            isDefault = address.isDetault;
            setGenderImg();
            iv_default.setImageResource(isDefault?R.mipmap.sw_open:R.mipmap.sw_close );
            tv_area_text.setText(address.ssx);
            et_address.setText(address.address);
            // Seeding ssx lets an edited address pass the region check without reopening the
            // picker.
            ssx = address.ssx;
        }
        // Fetches only while the shared lists are empty, so a later instance reuses data loaded
        // earlier.
        if (provinceList==null||provinceList.size()==0){
            try {
                getCityList();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Area data is cached across instances once loaded
    private static List<String> provinceList = new ArrayList<>();
    /**
     * Each entry is a province's city names, at the same index as that province in provinceList.
     */
    private static List<List<String>> cityList = new ArrayList<>();
    /**
     * areaList.get(i).get(j) holds the district names of city j in province i.
     */
    private static List<List<List<String>>> areaList = new ArrayList<>();



    /**
     * Expects JSON with "code" and a "data" array of provinces, each holding a "children" array of
     * cities, each holding a "children" array of districts; every level is read through
     * "areaName".
     */
    private void getCityList() throws JSONException {

        Request<String> request = NoHttp.createStringRequest(Api.getAreaAll, RequestMethod.GET);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // Only code 100 is parsed; any other code shows the server's "message" and
                    // leaves the lists untouched.
                    if (jo.getInt("code")==100){
                        JSONArray arr = jo.getJSONArray("data");
                        for (int i=0;i<arr.length();i++){
                            JSONObject jsonObject = arr.getJSONObject(i);
                            String prov_name = jsonObject.optString("areaName");
                            List<String> provWithCity = new ArrayList<>();
                            List<List<String>> allCity = new ArrayList<>();

                            JSONArray careJson = jsonObject.getJSONArray("children");
                            for (int j = 0; j < careJson.length(); j++) {
                                JSONObject jsonObject2 = careJson.getJSONObject(j);
                                provWithCity.add(jsonObject2.optString("areaName"));
                                JSONArray careJson2 = jsonObject2.getJSONArray("children");
                                List<String> cate = new ArrayList<>();
                                // A city with no districts gets a single empty string, so the
                                // picker's third column still has one entry; a city with zero
                                // children becomes [""].
                                if (careJson2.length()==0){
                                    cate.add("");
                                }else{
                                    for (int k = 0; k < careJson2.length(); k++) {
                                        JSONObject jsonObject3 = careJson2.getJSONObject(k);
                                        cate.add(jsonObject3.optString("areaName"));
                                    }
                                }
                                allCity.add(cate);
                            }
                            // Province, its cities and its districts are appended together, which
                            // keeps index i pointing to the same province in all three lists.
                            provinceList.add(prov_name);
                            cityList.add(provWithCity);
                            areaList.add(allCity);
                        }
                    }else{
                        MyUtils.showToast(mActivity, jo.optString("message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // Logs the response code and the exception text before showing the generic network
                // error toast.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response
                        .getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_default:
                // Flips the flag and redraws the switch image in one step, so the two cannot
                // disagree.
                isDefault=!isDefault;
                iv_default.setImageResource(isDefault?R.mipmap.sw_open:R.mipmap.sw_close );
                break;
            case R.id.ll_male:
                female = false;
                setGenderImg();
                break;
            case R.id.ll_female:
                female = true;
                setGenderImg();
                break;
            case R.id.ll_select_area:
                // Does nothing until the area data has loaded, so a tap before the fetch finishes,
                // or after it fails, gives no feedback.
                if (provinceList==null||provinceList.size()==0)
                    return;
                if(provinceList==null){
                    return;
                }
                // Hides the soft keyboard first so it does not cover the picker.
                MyUtils.hindKeyboard(mActivity);
                new PickerUtils(mActivity, new PickerUtils.onBackSelectCityListener() {
                    @Override
                    public void getSelectData(String data, int pos, int pos2) {

                    }
                    // The three-column picker reports here; its combined text becomes the saved
                    // region and the label shown.
                    @Override
                    public void getSelectData(String data, int pos, int pos2,int pos3) {
                        ssx = data;
                        tv_area_text.setText(data);
                    }
                }).addPicker(mActivity, "选择地区", Color.parseColor("#333333"),
                        Color.parseColor("#e86100"),Color.parseColor("#888888"),
                        provinceList, cityList, areaList);
                break;
            case R.id.tv_save:
                // Checks run in order: name, mobile present, mobile format, region, detail. The
                // first one that fails shows its message and stops the save.
                String name = et_name.getText();
                String mobilt = et_mobile.getText();
                String detail = et_address.getText();

                if (TextUtils.isEmpty(name)){
                    showMessage("请输入收货人姓名");return;
                }
                if (TextUtils.isEmpty(mobilt)){
                    showMessage("请输入联系方式");return;
                }
                // A number must be 11 characters and start with "1". For example, "12345" fails on
                // length, and "23456789012" fails on its first digit.
                if (mobilt.length()!=11||!mobilt.startsWith("1"))
                {
                    showMessage("请输入正确的手机号码");return;
                }
                if (TextUtils.isEmpty(ssx)){
                    showMessage("请选择省市区"); return;
                }
                if (TextUtils.isEmpty(detail)){
                    showMessage("请输入详细地址");return;
                }
                // addAddress reads the field texts again rather than receiving them, so they are
                // read twice on one tap.
                addAddress();
                break;
        }
    }

    /**
     * Exactly one of the two gender icons shows as selected, chosen by the female flag.
     */
    private void setGenderImg(){
        iv_male.setImageResource(female?R.mipmap.noselect: R.mipmap.select);
        iv_female.setImageResource(female?R.mipmap.select: R.mipmap.noselect);
    }


    private void addAddress() {
            final String name = et_name.getText();
            String mobilt = et_mobile.getText();
            String detail = et_address.getText();


        Request<String> request = NoHttp.createStringRequest(Api.add_address, RequestMethod.POST);
        request.add("userName", name);
        // The gender flag is sent as "1" for female and "0" for male.
        request.add("sex", female?"1":"0");
        request.add("mobile", mobilt);
        request.add("addressArea", ssx);
        request.add("addressInfo", detail);
        // The default flag goes out as 1 or 0.
        request.add("defAddress", isDefault?1:0);
        // An empty addressId marks a new address, and an existing id marks an edit, so one
        // endpoint serves both cases.
        request.add("addressId", address!=null?address.id:"");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // The server message is toasted whatever the code, so failures also show their
                    // reason.
                    MyUtils.showToast(mActivity, jo.getString("message"));
                    if (jo.getInt("code") == 100) {
                        // Only code 100 returns result 91 with an empty Intent and closes the
                        // screen; any other code keeps the form open for correction.
                        setResult(91, new Intent());
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // Same failure handling as the area fetch: it logs the code and exception text,
                // then shows the network error toast.
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response
                        .getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }

}
