/*
 * Shows the signed-in user's profile from shared preferences and lets them change the avatar, pick
 * a birthday and open the mobile-change flow. The avatar path runs in order: the photo dialog
 * starts the camera or the picker, onActivityResult receives the image path, setImageData uploads
 * the file, and on success it stores the returned URL in fileUrl and calls updateInfo. updateInfo
 * posts fileUrl as the avatar. When the server answers code 100, it writes the returned avatar and
 * nickname back to preferences and closes the screen. The stored mobile is re-read on every resume
 * and activity result, so a change made on another screen shows here.
 */
package com.selbelor.anhydrous.employee.activity.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.dialog.SelectPhotoDialog;
import com.selbelor.anhydrous.employee.framework.BaseActivity;
import com.selbelor.anhydrous.employee.framework.DialogCallback;
import com.selbelor.anhydrous.employee.net.Api;
import com.selbelor.anhydrous.employee.nohttp.CallServer;
import com.selbelor.anhydrous.employee.nohttp.HttpListener;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.selbelor.anhydrous.employee.utils.PickerUtils;
import com.selbelor.anhydrous.employee.utils.SpUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.json.JSONException;
import org.json.JSONObject;

// 编辑用户信息
public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_user_info_avatar;
    private TextView tv_gender, tv_mobile, tv_birthday, tv_nickname;
    /**
     * Server URL of the last uploaded avatar. It stays empty until an upload succeeds, and
     * updateInfo adds an avatar field only when it is non-empty.
     */
    private String fileUrl = "";


    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_userinfo);
        setTitlePadding();
        setTitleText("个人资料");
    }


    @Override
    public void initData() {
        // Reads the "ava", "Name" and "mobile" keys that updateInfo and the mobile-change screen
        // write. A stored avatar not starting with "http" is treated as a server-relative path and
        // prefixed with Api.IP, and def_ava is shown while loading and if loading fails.
        String avatar = SpUtils.getString(mActivity, "ava", "");

        // 加载图片
        Glide.with(mActivity).load(avatar.startsWith("http")?avatar:Api.IP+avatar).apply(new RequestOptions()
                .placeholder(R.mipmap.def_ava)
                .error(R.mipmap.def_ava))
                .into(iv_user_info_avatar);
        tv_nickname.setText(SpUtils.getString(mActivity, "Name", ""));
        tv_mobile.setText(SpUtils.getString(mActivity, "mobile", ""));
    }


    @Override
    public void initViews() {
        findViewById(R.id.ll_user_info_avatar).setOnClickListener(this);
        findViewById(R.id.ll_gender).setOnClickListener(this);
        findViewById(R.id.ll_birthday).setOnClickListener(this);
        findViewById(R.id.ll_change_mobile).setOnClickListener(this);
        iv_user_info_avatar = (ImageView) findViewById(R.id.iv_user_info_avatar);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-read because FixPhoneActivity saves the new number under "mobile" on success, and
        // this screen must show it when it comes back to the front.
        tv_mobile.setText(SpUtils.getString(mActivity, "mobile", ""));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_righttext:
                updateInfo();
                break;
            case R.id.ll_birthday:
                // The picked date is formatted as yyyy-MM-dd in the device locale and is only
                // shown in tv_birthday.
                new PickerUtils(mActivity, new PickerUtils.onBackDateListener() {
                    public void getDate(java.util.Date date) {
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());//设置日期格式
                        String format = df.format(date);
                        tv_birthday.setText(format);
                    }
                }).getDate("选择生日");
                break;
            case R.id.ll_change_mobile:
                // Request code 39 has no branch of its own in onActivityResult, which refreshes
                // the mobile text for any returning result.
                startActivityForResult(new Intent(mActivity, FixPhoneBeforeActivity.class), 39);
                break;
            case R.id.ll_user_info_avatar:
                new SelectPhotoDialog(mActivity, new DialogCallback() {
                    @Override
                    public void onCallBack(int which, Object... t) {
                        // Index 0 opens the camera, and any other index opens the gallery picker.
                        if (which==0){
                            openCamera();
                        }else {
                            selectPic();
                        }
                    }
                }).showDialog();
                break;
        }
    }



    /**
     * 更新用户信息
     */
    public void updateInfo() {
        // Posts a single "params" field holding a JSON object, which is just {} when no avatar has
        // been uploaded.
        Request<String> request = NoHttp.createStringRequest(Api.updateMine, RequestMethod.POST);
        JSONObject object = new JSONObject();
        try {
            if (!TextUtils.isEmpty(fileUrl)) {
                object.put("avatar", fileUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.add("params", object.toString());
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    showMessage(object.optString("message"));
                    // Code 100 means success. The message is toasted before this check, so a
                    // failing response also shows the server's text.
                    if (object.getInt("code") == 100) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        // commit() writes synchronously, so the new avatar and name are in
                        // preferences before finish() returns the user to the previous screen.
                        SpUtils.getDefaultSharedPreferences(mActivity).edit()
                                .putString("ava", jsonObject.optString("avatar"))
                                .putString("Name", jsonObject.optString("nickName"))
                                .commit();

                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, com.yanzhenjie.nohttp.rest.Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs before the null check, so the number is refreshed even when the launched screen
        // returns no data.
        tv_mobile.setText(SpUtils.getString(mActivity, "mobile", ""));
        if (data == null) {
            return;
        }
        // 233: 相册选择, 666: 预览
        if (resultCode == RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE)) {
            if (data != null) {
                ArrayList<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                // selectPic limits the picker to one photo, so the first path is the chosen one.
                setImageData(photos.get(0));
            }
        }
        // 101: 拍照
        if (resultCode == RESULT_OK && requestCode == 101) {
            setImageData(data.getStringExtra("CAMEAR_PATH"));
        }
    }

    private void setImageData(final String photo) {
        Request<String> stringRequest = NoHttp.createStringRequest(Api.upload, RequestMethod.POST);
        // The stored user_id is sent as the Authorization header, and the file is tagged with
        // fileType "image".
        stringRequest.addHeader("Authorization", SpUtils.getString(mActivity, "user_id", ""));
        stringRequest.add("file", new File(photo));
        stringRequest.add("fileType", "image");
        CallServer.getRequestInstance().add(mActivity, stringRequest, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 100) {
                        // fileUrl must be set before updateInfo runs, because updateInfo reads it
                        // to fill the avatar field. The preview then loads the local file, not the
                        // uploaded URL.
                        fileUrl = jsonObject.getJSONObject("data").optString("fileUrl");
                        Glide.with(mActivity).load(new File(photo)).into(iv_user_info_avatar);

                        updateInfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, com.yanzhenjie.nohttp.rest.Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }

    /**
     * Opens the gallery for one photo, with a camera tile and a 1:1 crop. The result comes back
     * through onActivityResult under PhotoPicker.REQUEST_CODE.
     */
    public void selectPic() {
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setPreviewEnabled(false)
                .setShowCamera(true)
                .setCrop(true)
                .setCropXY(1, 1)
                .setCropColors(R.color.cut_title, R.color.cut_status)
                .start(mActivity);
    }

    /**
     * Goes straight to the camera with the same square crop.
     */
    public void openCamera() {
        PhotoPicker.builder()
                .setOpenCamera(true)
                .setCrop(true)
                .setCropXY(1, 1)
                .start(mActivity);
    }
}
