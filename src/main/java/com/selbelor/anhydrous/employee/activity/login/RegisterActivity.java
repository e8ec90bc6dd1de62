/*
 * Collects a worker's registration details, uploads three ID-card photos and submits them,
 * together with an SMS code, to the server. Every tap goes through onClick, which toggles
 * agreement, requests an SMS code, opens the photo picker for one of three slots, opens the city
 * picker, or runs the field checks and then register(). Shared fields tie these steps together:
 * codeSentTo is set only when getCode succeeds, and way records which slot the picker was opened
 * for. The fileUrl fields hold the uploaded URLs, and provinceList/cityList hold the area tree
 * loaded by getCityList. On success the activity finishes with result 29, carrying the mobile and
 * password.
 */
package com.selbelor.anhydrous.employee.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.framework.BaseActivity;
import com.selbelor.anhydrous.employee.net.Api;
import com.selbelor.anhydrous.employee.nohttp.CallServer;
import com.selbelor.anhydrous.employee.nohttp.HttpListener;
import com.selbelor.anhydrous.employee.utils.AndroidDes3Util;
import com.selbelor.anhydrous.employee.utils.AtyUtils;
import com.selbelor.anhydrous.employee.utils.IdCardCheckUtil;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.selbelor.anhydrous.employee.utils.PickerUtils;
import com.selbelor.anhydrous.employee.utils.TimeCount;
import com.selbelor.anhydrous.employee.utils.encode.DesUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_mobile;
    /**
     * 发送验证码的时间间隔 默认 60秒
     */
    public static final long YZM_TIME = 60000;
    private String codeSentTo;// 验证码已发往的手机号；验证码由服务器在注册时校验
    private EditText et_code;
    private EditText et_new_password;
    private TextView tv_city;
    private EditText et_real_name;
    private EditText et_idcard_number;
    private ImageView iv_id_card_positive;
    private ImageView iv_id_card_negative;
    private ImageView iv_id_card_handle;
    /**
     * Province and city chosen in the picker; register sends them as separate params, while
     * tv_city shows them joined.
     */
    private String selectProvince;
    private String selectCity;
    private TextView tv_get_code;
    private TimeCount timer;
    private TextView tv_agree_protocol;
    private ImageView iv_agree;
    private boolean isAgree;

    /**
     * Server URLs returned by the uploads for the front, back and hand-held ID photos (slots 0, 1,
     * 2). Each stays empty until that slot's upload succeeds, and register is blocked while any is
     * empty.
     */
    private String fileUrl;
    private String fileUrl1;
    private String fileUrl2;
    /**
     * Set by getPic before the picker opens and read by setImageData when the chosen file comes
     * back; -1 until a photo box has been tapped.
     */
    private int way = -1; // 判断哪个框

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_register);
        setTitlePadding();
        setTitleText("注册");
    }

    @Override
    public boolean isDark() {
        return false;
    }

    @Override
    public void initViews() {
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        tv_city = (TextView) findViewById(R.id.tv_city);
        et_real_name = (EditText) findViewById(R.id.et_real_name);
        et_idcard_number = (EditText) findViewById(R.id.et_idcard_number);

        // Counts down 60 000 ms in 1 000 ms ticks (60 ticks) shown on tv_get_code; it is started
        // only after the SMS request succeeds.
        timer = new TimeCount(mActivity, YZM_TIME, 1000, tv_get_code, false);

        iv_id_card_positive = (ImageView) findViewById(R.id.iv_id_card_positive);
        iv_id_card_negative = (ImageView) findViewById(R.id.iv_id_card_negative);
        iv_id_card_handle = (ImageView) findViewById(R.id.iv_id_card_handle);

        iv_id_card_positive.setOnClickListener(this);
        iv_id_card_negative.setOnClickListener(this);
        iv_id_card_handle.setOnClickListener(this);


        tv_get_code.setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.ll_select_city).setOnClickListener(this);

        tv_agree_protocol = (TextView) findViewById(R.id.tv_agree_protocol);

        iv_agree = (ImageView) findViewById(R.id.iv_agree);
        iv_agree.setOnClickListener(this);

    }

    @Override
    public void initData() {
        setProtocolText();
        getCityList();
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard on every tap before dispatching on the view id.
        AtyUtils.closeSoftInput(mActivity);
        switch (v.getId()) {
            case R.id.iv_agree:
                // 阅读并同意
                isAgree = !isAgree;
                // ico_04 shows the agreed state and ico_03 the unagreed one; the registration
                // checks test isAgree last.
                iv_agree.setImageResource(isAgree ? R.mipmap.ico_04 : R.mipmap.ico_03);
                break;
            case R.id.tv_get_code:
                // 获取验证码
                String mobile = et_mobile.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    MyUtils.showToast(mActivity, "请输入手机号");
                    return;
                }
                // Only the shape is checked: 11 characters beginning with "1"; the other
                // characters are not tested here.
                if (!mobile.startsWith("1") || mobile.length() != 11) {
                    MyUtils.showToast(mActivity, "请输入正确的手机号");
                    return;
                }
                getCode();
                break;
            case R.id.tv_register:
                // 注册
                String code = et_code.getText().toString().trim(); // 验证码
                String pwd = et_new_password.getText().toString().trim(); // 密码
                String realName = et_real_name.getText().toString().trim(); // 真实姓名
                String idNumber = et_idcard_number.getText().toString().trim(); // 身份证号

                // codeSentTo is set only by a successful getCode, so registration is blocked until
                // a code has actually been sent.
                if (TextUtils.isEmpty(codeSentTo)) {
                    MyUtils.showToast(mActivity, "请先获取手机验证码");
                    return;
                }

                if (TextUtils.isEmpty(code)) {
                    MyUtils.showToast(mActivity, "请输入验证码");
                    return;
                }

                // Catches a number edited after the code was sent: the mobile field must still
                // equal the number the code went to, otherwise the typed code is cleared.
                if (!codeSentTo.equals(et_mobile.getText().toString().trim())) {
                    MyUtils.showToast(mActivity, "手机号与验证码不匹配");
                    et_code.setText("");
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    MyUtils.showToast(mActivity, "请输入密码");
                    return;
                }
                // Only the 6-character minimum is checked here.
                if (pwd.length() < 6) {
                    MyUtils.showToast(mActivity, "请输入6-18位密码");
                    return;
                }
                if (TextUtils.isEmpty(realName)) {
                    MyUtils.showToast(mActivity, "请输入真实姓名");
                    return;
                }
                if (TextUtils.isEmpty(idNumber)) {
                    MyUtils.showToast(mActivity, "请输入身份证号");
                    return;
                }

                // IDCardValidate returns a message string; any non-empty result is treated as an
                // invalid number.
                if (!TextUtils.isEmpty(IdCardCheckUtil.IDCardValidate(idNumber))) {
                    MyUtils.showToast(mActivity, "请输入正确的身份证号");
                    return;
                }

                if (TextUtils.isEmpty(tv_city.getText().toString().trim())) {
                    MyUtils.showToast(mActivity, "请选择所在城市");
                    return;
                }
                // The checks run in this fixed order, and the first one that fails shows its toast
                // and ends the tap.
                if (TextUtils.isEmpty(fileUrl)) {
                    MyUtils.showToast(mActivity, "请上传身份证正面照片");
                    return;
                }
                if (TextUtils.isEmpty(fileUrl1)) {
                    MyUtils.showToast(mActivity, "请上传身份证背面照片");
                    return;
                }
                if (TextUtils.isEmpty(fileUrl2)) {
                    MyUtils.showToast(mActivity, "请上传手持身份证正面照片");
                    return;
                }

                if (!isAgree) {
                    MyUtils.showToast(mActivity, "请先同意《用户协议》和《隐私政策》");
                    return;
                }
                register();
                break;
            case R.id.iv_id_card_positive:
                // 身份证正面
                getPic(0);
                break;
            case R.id.iv_id_card_negative:
                // 身份证反面
                getPic(1);
                break;
            case R.id.iv_id_card_handle:
                // 手持身份证
                getPic(2);
                break;
            case R.id.ll_select_city:
                // The area list may still be loading or may have failed to load. An empty list
                // triggers a fresh fetch and ends the tap, so the user must tap again once it has
                // loaded.
                if (provinceList.size() == 0) {
                    // 省 - 市 集合
                    getCityList();
                    return;
                }
                selectCity();
                break;
            default:
                break;
        }
    }

    /**
     * 注册
     */
    private void register() {
        // Reads the fields again rather than taking them from onClick; phone and pwd are final so
        // the success callback can hand them back.
        final String phone = et_mobile.getText().toString().trim();
        final String pwd = et_new_password.getText().toString().trim();
        Request<String> request = NoHttp.createStringRequest(Api.registerAccount, RequestMethod.POST);
        request.add("telephone", phone);
        // 用户输入的短信验证码，由服务器校验
        request.add("smsCode", et_code.getText().toString().trim());
        request.add("userType", "WORKER");
        // 消息处理器的 beanHandlerName：registerAppUserHandler
        request.add("handlerName", "registerAppUserHandler");
        request.add("password", pwd);
        // The profile details travel as one JSON string in the params field; the card images are
        // the uploaded server URLs, not local paths.
        JSONObject jsonObject = new JSONObject();
        try {
            // 省
            jsonObject.put("province", selectProvince);
            // 市
            jsonObject.put("city", selectCity);
            // 真实姓名
            jsonObject.put("realName", et_real_name.getText().toString().trim());
            // 身份证号
            jsonObject.put("IDNo", et_idcard_number.getText().toString().trim());
            // 身份证照片正面
            jsonObject.put("cardImg1", fileUrl);
            // 身份证照片背面
            jsonObject.put("cardImg2", fileUrl1);
            // 手持身份证 照片
            jsonObject.put("cardImg3", fileUrl2);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.add("params", jsonObject.toString());
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject jsonObject1 = new JSONObject(result);
                    // The server message is shown whatever the code; only code 100 closes the
                    // page.
                    MyUtils.showToast(mActivity, jsonObject1.getString("message"));
                    if (jsonObject1.getInt("code") == 100) {
                        // 注册成功
                        setResult(29, new Intent().putExtra("mobile", phone).putExtra("pwd", pwd));
                        finish();
                    }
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

    private void getPic(int slot) {
        // Records the slot before launching the picker, because the chosen path comes back later
        // through onActivityResult without any slot information.
        way = slot;
        // One photo at a time, with the camera offered and cropping turned off.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setPreviewEnabled(false)
                .setShowCamera(true)
                .setCrop(false)
                .setCropColors(R.color.cut_title, R.color.cut_status)
                .start(mActivity);
    }

    /**
     * 获取省市集合
     */
    private void getCityList() {
        Request<String> request = NoHttp.createStringRequest(Api.getAreaAll, RequestMethod.GET);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 100) {
                        // 成功获取省市集合
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Both lists are cleared first, so a repeat fetch replaces the data rather
                        // than appending to it. They stay parallel: cityList.get(i) holds the
                        // cities of provinceList.get(i).
                        provinceList.clear();
                        cityList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // 循环获取每个省份
                            JSONObject provinceObj = jsonArray.getJSONObject(i);
                            // For data [{areaName:"P",
                            // children:[{areaName:"C1"},{areaName:"C2"}]}], the loop yields
                            // provinceList [P] and cityList [[C1, C2]].
                            String provinceName = provinceObj.optString("areaName");
                            List<String> list = new ArrayList<>();
                            // A province without a children array throws here, and the broad catch
                            // below leaves the lists holding only the provinces read before it.
                            JSONArray cityArray = provinceObj.getJSONArray("children");
                            for (int j = 0; j < cityArray.length(); j++) {
                                JSONObject cityObj = cityArray.getJSONObject(j);
                                list.add(cityObj.optString("areaName"));
                            }
                            provinceList.add(provinceName);
                            cityList.add(list);
                        }
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    /**
     * Parallel lists filled by getCityList and indexed by the picker positions in selectCity.
     */
    private List<String> provinceList = new ArrayList<>();
    private List<List<String>> cityList = new ArrayList<>();

    private void selectCity() {
        PickerUtils pickerUtils = new PickerUtils(mActivity, new PickerUtils.onBackSelectCityListener() {
            @Override
            public void getSelectData(String area, int position, int position2) {
                // position picks the province and position2 the city within it. For example, (0,1)
                // on the example data gives P and C2, shown as "PC2".
                selectProvince = provinceList.get(position);
                selectCity = cityList.get(position).get(position2);
                tv_city.setText(selectProvince + selectCity);
            }

            @Override
            public void getSelectData(String area, int position, int position2, int position3) {
            }
        });
        pickerUtils.addPicker(mActivity, "选择城市", Color.parseColor("#666666"), Color.parseColor("#e86100"), Color.parseColor("#999999"), provinceList, cityList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without an Intent there is no path to read, so nothing is uploaded.
        if (data == null) {
            return;
        }
        // Picker and preview results carry a list of selected paths; only the first is uploaded,
        // matching the single-photo picker.
        if (resultCode == RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE)) {
            if (data != null) {
                List<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                handlerImg(photos.get(0));
            }
        }
        // Request code 101 carries a single camera file path under the extra key "CAMEAR_PATH",
        // which goes through the same upload.
        if (resultCode == RESULT_OK && requestCode == 101) {
            String cameraPath = data.getStringExtra("CAMEAR_PATH");
            handlerImg(cameraPath);
        }
    }

    private void handlerImg(String path) {
        setImageData(path);
    }

    /**
     * 获取验证码
     */
    public void getCode() {
        final String mobile = et_mobile.getText().toString().trim();
        Request<String> request = NoHttp.createStringRequest(Api.getSmsCode, RequestMethod.POST);
        // The same timestamp seeds DesUtils.DESIV, which is assigned before the mobile is encoded,
        // and is also sent as its own parameter.
        long timestamp = new Date().getTime();
        DesUtils.DESIV = DesUtils.getiv(timestamp + "");
        try {
            // If encoding throws, the request is still sent, but without a mobile parameter.
            request.add("mobile", AndroidDes3Util.encode(mobile));
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.add("timestamp", timestamp);
        request.add("useType", "REG");
        request.add("handlerName", "myAliSmsHandler");
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 100) {
                        // Records the mobile captured when the request was made, not the field's
                        // current text, so register can detect a later edit. The countdown starts
                        // only on code 100.
                        codeSentTo = mobile;
                        timer.start();
                    } else {
                        MyUtils.showToast(mActivity, jsonObject.getString("message"));
                    }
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

    /**
     * 图片上传
     */
    private void setImageData(final String photo) {
        Request<String> request = NoHttp.createStringRequest(Api.upload, RequestMethod.POST);
        File file = new File(photo);
        // The picked local file is posted under "file", with fileType set to image.
        request.add("file", file);
        request.add("fileType", "image");
        // 本次上传对应的图片位置，回传前再点其他位置也不串位
        final int slot = way;
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On code 100, the returned URL goes into the slot's field and the local file
                    // is shown in that slot's ImageView. Other codes are ignored silently, and the
                    // slot stays empty, so the registration checks keep asking for that photo.
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String imgUrl = data.optString("fileUrl");
                        switch (slot) {
                            case 0:
                                fileUrl = imgUrl;
                                Glide.with(mActivity).load(new File(photo)).into(iv_id_card_positive);
                                break;
                            case 1:
                                fileUrl1 = imgUrl;
                                Glide.with(mActivity).load(new File(photo)).into(iv_id_card_negative);
                                break;
                            case 2:
                                fileUrl2 = imgUrl;
                                Glide.with(mActivity).load(new File(photo)).into(iv_id_card_handle);
                                break;
                        }
                    }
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

    /**
     * 设置登录协议文本
     */
    private void setProtocolText() {

        // LinkMovementMethod makes the ClickableSpans respond to taps; the transparent highlight
        // hides the pressed background.
        tv_agree_protocol.setHighlightColor(Color.TRANSPARENT);
        tv_agree_protocol.setMovementMethod(LinkMovementMethod.getInstance());
        // Span offsets are character indices into this exact text. The 9-character prefix puts
        // 《用户协议》 at 9-15, 和 at 15 and 《隐私政策》 at 16-22, so any wording change must move the
        // offsets.
        SpannableString spannableString = new SpannableString("登录注册表示您同意" + "《用户协议》" + "和" + "《隐私政策》" + " ");
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // 第一个协议
                startActivity(new Intent(mActivity, RegistProtocolActivity.class)
                        .putExtra("flag", 2));
            }
        };
        spannableString.setSpan(clickableSpan1, 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#1770ff")), 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // 第二个协议
                startActivity(new Intent(mActivity, RegistProtocolActivity.class)
                        .putExtra("flag", 1));

            }
        };
        spannableString.setSpan(clickableSpan2, 16, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#1770ff")), 16, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_agree_protocol.setText(spannableString);

    }

    @Override
    protected void onDestroy() {
        // 倒计时随页面结束
        timer.cancel();
        super.onDestroy();
    }
}
