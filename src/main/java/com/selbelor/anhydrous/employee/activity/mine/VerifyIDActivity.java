/*
 * Collects identity details for real-name verification: a name, an ID number, a province and city
 * picked from a server-supplied area tree, and three photos, each uploaded on its own before the
 * form is submitted. initViews reads the "way" extra into type, and type 1 turns the screen into a
 * registration form with an agreement checkbox. initData loads the area lists and, when the "bad"
 * extra is 1, fills the form from the user's earlier submission. A photo tap records its slot in
 * way, the picker result reaches onActivityResult, and the upload reply stores a server URL in
 * fileUrl, fileUrl1 or fileUrl2. Submit checks the fields one by one and calls verify, which on
 * code 100 opens VerifyResultActivity and closes this screen.
 */
package com.selbelor.anhydrous.employee.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.activity.login.RegistProtocolActivity;
import com.selbelor.anhydrous.employee.framework.BaseActivity;
import com.selbelor.anhydrous.employee.net.Api;
import com.selbelor.anhydrous.employee.nohttp.CallServer;
import com.selbelor.anhydrous.employee.nohttp.HttpListener;
import com.selbelor.anhydrous.employee.utils.IdCardCheckUtil;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.selbelor.anhydrous.employee.utils.PickerUtils;
import com.selbelor.anhydrous.employee.utils.SpUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyIDActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The picker's first column, filled by getCityList; index i matches cityList.get(i).
     */
    private List<String> provinceList = new ArrayList<>();
    private List<List<String>> cityList = new ArrayList<>();
    private TextView tv_city;
    private EditText et_real_name;
    private EditText et_idcard_number;
    private ImageView iv_id_card_positive;
    private ImageView iv_id_card_negative;
    private ImageView iv_id_card_handle;
    /**
     * These hold server URLs from the upload reply, or from getInfo when prefilled. Submission
     * requires all three to be non-empty.
     */
    private String fileUrl;//   正
    private String fileUrl1; //  反
    private String fileUrl2; //  手持
    /**
     * The photo slot last tapped: 0, 1 or 2, set by getPic. It stays -1 until the first tap.
     */
    private int way = -1;
    /**
     * Sent by verify. Set by the picker callback or by getInfo.
     */
    private String selectProvince;
    private String selectCity;
    /**
     * Assigned only in getInfo, so on a first submission verify posts it still null.
     */
    private String workerId;
    /**
     * Copied from the "way" extra. The value 1 selects the registration layout and the agreement
     * requirement.
     */
    private int type;
    private ImageView iv_agree;
    /**
     * Flipped by each tap on iv_agree. Checked only when type is 1.
     */
    private boolean isAgree;
    private TextView tv_agree_protocol;
    private View ll_protocol;
    private TextView tv_city_text;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_verify_id);
        setTitlePadding();
        setTitleText("实名认证");
    }

    @Override
    public void initViews() {
        Button tv_register = findViewById(R.id.tv_register);
        tv_register.setText("提交");
        tv_register.setOnClickListener(this);

        findViewById(R.id.ll_select_city).setOnClickListener(this);

        tv_city = findViewById(R.id.tv_city);
        tv_city_text = findViewById(R.id.tv_city_text);
        et_real_name = findViewById(R.id.et_real_name);
        et_idcard_number = findViewById(R.id.et_idcard_number);
        iv_id_card_positive = findViewById(R.id.iv_id_card_positive);
        iv_id_card_negative = findViewById(R.id.iv_id_card_negative);
        iv_id_card_handle = findViewById(R.id.iv_id_card_handle);
        tv_agree_protocol = findViewById(R.id.tv_agree_protocol);
        ll_protocol = findViewById(R.id.ll_protocol);
        iv_id_card_positive.setOnClickListener(this);
        iv_id_card_negative.setOnClickListener(this);
        iv_id_card_handle.setOnClickListener(this);
        iv_agree = findViewById(R.id.iv_agree);
        iv_agree.setOnClickListener(this);

        // A missing extra defaults to 0, which keeps the plain verification layout.
        type = getIntent().getIntExtra("way", 0);
        if (type == 1) {
            ll_protocol.setVisibility(View.VISIBLE);
            setProtocolText();
            tv_register.setText("注册");
            tv_city_text.setText("服务城市");
            setTitleText("完善资料");
        }
    }

    @Override
    public void initData() {
        getCityList();
        // VerifyResultActivity passes "bad" as 1 when reopening this screen after a rejection, so
        // the form is filled from the earlier data.
        int bad = getIntent().getIntExtra("bad", 0);
        if (bad == 1) {
            getInfo();
        }
    }

    private void getInfo() {
        Request<String> request = NoHttp.createStringRequest(Api.getAuthInfo, RequestMethod.GET);
        // getInfo and verify read the "user_id2" preference for this header, while setImageData
        // reads "user_id".
        request.addHeader("Authorization", SpUtils.getString(mActivity, "user_id2", ""));
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Code 100 is the success value checked by every request in this class.
                    if (code == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        workerId = data.optString("workerId");
                        et_real_name.setText(data.optString("realName"));
                        et_idcard_number.setText(data.optString("idno"));
                        selectProvince = data.optString("province");
                        selectCity = data.optString("city");
                        // The two names are joined with no separator, as the picker callback also
                        // does. Submit only checks that this text is not empty.
                        tv_city.setText(selectProvince + selectCity);

                        // optString gives an empty string for a missing key, so an absent image
                        // leaves its slot empty and submit asks for it again.
                        fileUrl = data.optString("cardImg1"); //  正
                        if (!TextUtils.isEmpty(fileUrl)) {
                            Glide.with(mActivity).load(fileUrl).into(iv_id_card_positive);
                        }
                        fileUrl1 = data.optString("cardImg2"); // 反
                        if (!TextUtils.isEmpty(fileUrl1)) {
                            Glide.with(mActivity).load(fileUrl1).into(iv_id_card_negative);
                        }
                        fileUrl2 = data.optString("cardImg3"); // 手持
                        if (!TextUtils.isEmpty(fileUrl2)) {
                            Glide.with(mActivity).load(fileUrl2).into(iv_id_card_handle);
                        }
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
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
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    @Override
    public boolean isDark() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_agree:
                // The icon shows the new state, ico_04 when agreed and ico_03 when not.
                isAgree = !isAgree;
                iv_agree.setImageResource(isAgree ? R.mipmap.ico_04 : R.mipmap.ico_03);
                break;
            case R.id.tv_register:
                String realName = et_real_name.getText().toString().trim();
                String idCardNumber = et_idcard_number.getText().toString().trim();
                // The checks run in a fixed order, and the first failure shows its toast and
                // returns, so only one message appears. For example, with both the name and the ID
                // number empty, only the name prompt shows.
                if (TextUtils.isEmpty(realName)) {
                    MyUtils.showToast(mActivity, "请输入真实姓名");
                    return;
                } else if (TextUtils.isEmpty(idCardNumber)) {
                    MyUtils.showToast(mActivity, "请输入身份证号");
                    return;
                } else if (!TextUtils.isEmpty(IdCardCheckUtil.IDCardValidate(idCardNumber))) {
                    MyUtils.showToast(mActivity, "请输入正确的身份证号");
                    return;
                } else if (TextUtils.isEmpty(tv_city.getText().toString().trim())) {
                    MyUtils.showToast(mActivity, "请选择所在城市");
                    return;
                } else if (TextUtils.isEmpty(fileUrl)) {
                    MyUtils.showToast(mActivity, "请上传身份证正面照片");
                    return;
                } else if (TextUtils.isEmpty(fileUrl1)) {
                    MyUtils.showToast(mActivity, "请上传身份证背面照片");
                    return;
                } else if (TextUtils.isEmpty(fileUrl2)) {
                    MyUtils.showToast(mActivity, "请上传手持身份证正面照片");
                    return;
                } else if (type == 1 && !isAgree) {
                    MyUtils.showToast(mActivity, "请同意《用户协议》和《隐私政策》");
                    return;
                }
                verify();
                break;
            case R.id.iv_id_card_positive:
                getPic(0);
                break;
            case R.id.iv_id_card_negative:
                getPic(1);
                break;
            case R.id.iv_id_card_handle:
                getPic(2);
                break;
            case R.id.ll_select_city:
                selectCity();
                break;
        }
    }

    private void verify() {
        Request<String> request = NoHttp.createStringRequest(Api.auth, RequestMethod.POST);
        request.addHeader("Authorization", SpUtils.getString(mActivity, "user_id2", ""));
        // The key is "workId", and it carries workerId.
        request.add("workId", workerId);
        request.add("province", selectProvince);
        request.add("city", selectCity);
        request.add("realName", et_real_name.getText().toString().trim());
        request.add("IDNo", et_idcard_number.getText().toString().trim());
        request.add("cardImg1", fileUrl);
        request.add("cardImg2", fileUrl1);
        request.add("cardImg3", fileUrl2);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The server message is shown whatever the code is, but only code 100 moves on
                    // to the result screen.
                    MyUtils.showToast(mActivity, jsonObject.getString("message"));
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        // Type 0 makes VerifyResultActivity show its under-review state.
                        startActivity(new Intent(mActivity, VerifyResultActivity.class).putExtra("type", 0));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }


    /**
     * The slot is stored before the picker opens because the chosen photo only arrives later, in
     * onActivityResult.
     */
    private void getPic(int way) {
        this.way = way;
        // One photo is allowed, so the result list has a single path, which onActivityResult reads
        // as photos.get(0).
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setPreviewEnabled(false)
                .setShowCamera(true)
                .setCrop(false)
                .setCropColors(R.color.cut_title, R.color.cut_status)
                .start(mActivity);
    }

    /**
     * Builds parallel lists: cityList.get(i) holds the cities of provinceList.get(i), and picker
     * positions index both. A province is appended only after its "children" parse. A parse
     * failure therefore keeps earlier provinces and both lists stay the same length. A reply that
     * succeeds replaces what an earlier reply put there.
     */
    private void getCityList() {
        // This request sends no Authorization header, unlike the other requests here.
        Request<String> request = NoHttp.createStringRequest(Api.getAreaAll, RequestMethod.GET);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        provinceList.clear();
                        cityList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject cityData = array.getJSONObject(i);
                            String name = cityData.optString("areaName");
                            List<String> items = new ArrayList<>();
                            JSONArray itemArray = cityData.getJSONArray("children");
                            for (int j = 0; j < itemArray.length(); j++) {
                                JSONObject itemData = itemArray.getJSONObject(j);
                                items.add(itemData.optString("areaName"));
                            }
                            provinceList.add(name);
                            cityList.add(items);
                        }
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    private void selectCity() {
        // An empty list means the area data has not arrived or failed to parse. The tap then
        // re-requests it instead of opening an empty picker, so the user must tap again once it
        // loads.
        if (provinceList.size() == 0) {
            getCityList();
            return;
        }
        PickerUtils pickerUtils = new PickerUtils(mActivity, new PickerUtils.onBackSelectCityListener() {

            @Override
            public void getSelectData(String selectedProvinces, int provincesPosition, int cityPosition) {
                // The positions index the two parallel lists directly, and the selectedProvinces
                // string is not used.
                selectProvince = provinceList.get(provincesPosition);
                selectCity = cityList.get(provincesPosition).get(cityPosition);
                tv_city.setText(selectProvince + selectCity);
            }

            @Override
            public void getSelectData(String selectedProvinces, int provincesPosition, int cityPosition, int areaPosition) {

            }
        });
        // Only provinceList and cityList are passed, giving a two-column picker, so the
        // three-position callback above is the one that gets called.
        pickerUtils.addPicker(mActivity, "选择地区", Color.parseColor("#666666"), getResources().getColor(R.color.gold), Color.parseColor("#999999"), provinceList, cityList);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent destData) {
        super.onActivityResult(requestCode, resultCode, destData);
        // A null result Intent, such as from a cancelled picker, returns before either branch can
        // read extras from it.
        if (destData == null) {
            return;
        }
        if (resultCode == RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE)) {
            if (destData == null)
                return;
            // The photo list comes only from the PhotoPicker or PhotoPreview request codes with
            // RESULT_OK.
            List<String> photos = destData.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            handlerImg(photos.get(0));
        }
        // A result under request code 101 carries its path in the "CAMEAR_PATH" extra instead of a
        // list.
        if (resultCode == RESULT_OK && requestCode == 101) {
            handlerImg(destData.getStringExtra("CAMEAR_PATH"));
        }
    }

    private void handlerImg(String path) {
        setImageData(path);
    }

    private void setImageData(final String photo) {
        Request<String> request = NoHttp.createStringRequest(Api.upload, RequestMethod.POST);
        request.addHeader("Authorization", SpUtils.getString(mActivity, "user_id", ""));
        // The photo is sent as a file part, with "fileType" set to "image" beside it.
        request.add("file", new File(photo));
        request.add("fileType", "image");
        // The slot tapped for this photo; another tap before the reply must not take its URL.
        final int slot = way;
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String url = data.optString("fileUrl");
                        // Only slots 0 to 2 are stored, and a slot of -1 changes nothing. A reply
                        // code other than 100 leaves the slot unchanged without a toast.
                        switch (slot) {
                            case 0:
                                fileUrl = url;
                                // The local file is shown rather than the returned URL, so the
                                // preview appears without downloading it again.
                                Glide.with(mActivity).load(new File(photo)).into(iv_id_card_positive);
                                break;

                            case 1:
                                fileUrl1 = url;
                                Glide.with(mActivity).load(new File(photo)).into(iv_id_card_negative);
                                break;

                            case 2:
                                fileUrl2 = url;
                                Glide.with(mActivity).load(new File(photo)).into(iv_id_card_handle);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }


    /**
     * Builds the agreement line with two tappable ranges. The prefix 登录注册表示您同意 is 9 characters, so
     * 《用户协议》 spans 9 to 15 and opens the protocol screen with flag 2. The joining 和 sits at 15,
     * and 《隐私政策》 spans 16 to 22 with flag 1. The end offsets are exclusive. If this text changes,
     * these offsets must change with it.
     */
    private void setProtocolText() {
        // A transparent highlight avoids a tinted flash on tap. LinkMovementMethod is what lets
        // the ClickableSpans receive touches at all.
        tv_agree_protocol.setHighlightColor(Color.TRANSPARENT);
        tv_agree_protocol.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString spReaderBookRules = new SpannableString("登录注册表示您同意" + "《用户协议》" + "和" + "《隐私政策》" + " ");
        spReaderBookRules.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // This removes the default link underline, so the ForegroundColorSpan set on the
                // same range alone marks the link.
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag", 2));
            }
        }, 9, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spReaderBookRules.setSpan(new ForegroundColorSpan(Color.parseColor("#1770ff")), 9, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spReaderBookRules.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag", 1));
            }
        }, 16, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spReaderBookRules.setSpan(new ForegroundColorSpan(Color.parseColor("#1770ff")), 16, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_agree_protocol.setText(spReaderBookRules);

    }
}
