/*
 * Collects photos and videos for starting a service, uploads each one as soon as it is chosen, and
 * hands the server's upload results back through a callback. Tapping a grid cell records the
 * position and opens a picker dialog that launches a camera, gallery or document chooser from the
 * host Activity. The chosen file comes back through that Activity, which must pass the path to
 * setImage or setVideoAndImage. setImageData posts the file and, on response code 100, stores the
 * returned data object beside the local path in parallel lists that back the two grids. Pressing
 * the start button sends the stored data objects as two JSON array strings.
 */
package com.selbelor.anhydrous.employee.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.activity.service.CameraActivity;
import com.selbelor.anhydrous.employee.activity.service.OrderDetailActivity;
import com.selbelor.anhydrous.employee.adapter.ImageSelectAdapter;
import com.selbelor.anhydrous.employee.framework.BaseDialog;
import com.selbelor.anhydrous.employee.framework.DialogCallback;
import com.selbelor.anhydrous.employee.net.Api;
import com.selbelor.anhydrous.employee.nohttp.CallServer;
import com.selbelor.anhydrous.employee.nohttp.HttpListener;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartServiceDialog extends BaseDialog implements View.OnClickListener {

    /**
     * The two video launches use different request codes: this one for CameraActivity, and
     * OrderDetailActivity.REQUEST_VIDEO_CODE for the storage chooser.
     */
    private int REQUEST_VIDEO = 101;
    private GridView gv_select_imgs;
    private GridView gv_select_video;
    private ImageSelectAdapter imageAdapter;
    /**
     * Position clicked in the photo grid. A finished upload replaces the entry at this index if it
     * is one of imgs; otherwise (the add cell, or -1 with no tap) the upload is appended. An upload
     * uses it once and sets it back to -1.
     */
    private int imageClickPos = -1;
    private DialogCallback callback;
    //图片列表
    private List<String> imgs = new ArrayList<>();
    //imageobj 列表
    private List<JSONObject> imageObjectList = new ArrayList<>();

    //视频封面和视频地址
    private List<String> videoImgs = new ArrayList<>();
    /**
     * videoPaths, videoImgs and videoObjectList are kept index-aligned: every add and remove in
     * this class touches all three at the same index, so entry i of each describes the same video.
     */
    private List<String> videoPaths = new ArrayList<>();
    private ImageSelectAdapter videoImgAdapter;
    //视频对象列表
    private List<JSONObject> videoObjectList = new ArrayList<>();
    /**
     * Defaults to 0 and keeps the last tapped position; an upload replaces the entry at it when it
     * is below videoImgs.size(), otherwise it appends.
     */
    private int videoClickPos;


    public StartServiceDialog(final Context context, DialogCallback callback) {
        super(context);
        this.callback = callback;
        imageAdapter = new ImageSelectAdapter(context,imgs,false);
        // gv_select_imgs must already hold the grid from initDialog here, or setAdapter throws;
        // the grid fields have no initializer, so a value written during super(context) is not
        // overwritten, while fields with initializers are only set after super returns.
        gv_select_imgs.setAdapter(imageAdapter);
        imageAdapter.setCallBack(new DialogCallback() {
            @Override
            public void onCallBack(int which, Object... os) {
                // The adapter reports a delete as which == -1 with the index in os[0]; both lists
                // drop that index so imgs and imageObjectList stay aligned. intValue() selects
                // remove(int) instead of remove(Object), which would search for an Integer
                // element.
                if (which == -1) {
                    imgs.remove(((Integer) os[0]).intValue());
                    imageObjectList.remove(((Integer) os[0]).intValue());
                    imageAdapter.notifyDataSetChanged();
                } else {
                    // Any other value is the tapped cell position, saved so the upload later
                    // started through setImage can replace that photo.
                    imageClickPos = which;
                    new SelectPhotoDialog(context, new DialogCallback() {
                        @Override
                        public void onCallBack(int which, Object... os) {
                            // Choice 0 opens the picker with the camera, any other choice opens
                            // the gallery limited to one photo. Both start from the Activity, so
                            // context must be an Activity and the result goes to its
                            // onActivityResult, not to this dialog.
                            if (which == 0) {
                                PhotoPicker.builder()
                                        .setOpenCamera(true)
                                        .setCrop(false)
                                        .start((Activity)context);
                            } else {
                                PhotoPicker.builder()
                                        .setPhotoCount(1)
                                        .setPreviewEnabled(false)
                                        .setShowCamera(false)
                                        .setCrop(false)
                                        .start((Activity)context);
                            }
                        }
                    }).showDialog();
                }
            }
        });
        videoImgAdapter = new ImageSelectAdapter(context,videoImgs,true);
        gv_select_video.setAdapter(videoImgAdapter);
        videoImgAdapter.setCallBack(new DialogCallback() {
            @Override
            public void onCallBack(int which, Object... os) {
                // Same delete protocol as the photo grid, applied to all three video lists at one
                // index.
                if (which == -1){
                    videoPaths.remove(((Integer) os[0]).intValue());
                    videoImgs.remove(((Integer) os[0]).intValue());
                    videoObjectList.remove(((Integer) os[0]).intValue());
                    videoImgAdapter.notifyDataSetChanged();
                }else {
                    videoClickPos = which;
                    new SelectCreateVideoWAyDialog(context, new DialogCallback() {
                        @Override
                        public void onCallBack(int which, Object... os) {
                            // Choice 0 picks an existing video from storage, choice 1 records one
                            // with CameraActivity; any other value does nothing.
                            if (which == 0 ){
                                // MIUI gets an ACTION_PICK on the media store; other systems use
                                // ACTION_GET_CONTENT below KitKat and ACTION_OPEN_DOCUMENT with
                                // CATEGORY_OPENABLE from KitKat on, an action that only exists
                                // from that API level.
                                if (MyUtils.isMIUI()){
                                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "video/*");
                                    ((Activity)context).startActivityForResult(Intent.createChooser(intent,"选择要导入的视频"),OrderDetailActivity.REQUEST_VIDEO_CODE);
                                }else {
                                    Intent intent = new Intent();
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                        intent.setAction(Intent.ACTION_GET_CONTENT);
                                        intent.setType("video/*");
                                    } else {
                                        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                                        intent.setType("video/*");
                                    }
                                    ((Activity)context).startActivityForResult(Intent.createChooser(intent,"选择要导入的视频"),OrderDetailActivity.REQUEST_VIDEO_CODE);
                                }
                            } else if (which == 1){
                                ((Activity)context).startActivityForResult(
                                        new Intent(context, CameraActivity.class),
                                        REQUEST_VIDEO);
                            }
                        }
                    }).showDialog();
                }
            }
        });
    }


    /**
     * Uploads a photo from a local file path as type 0, which adds fileType=image to the request.
     */
    public void setImage(String image){
        setImageData(image,0,"");
    }

    /**
     * Uploads a video file as type 1; videoImage is not sent and is only kept as the grid's cover
     * for that entry.
     */
    public void setVideoAndImage(String video,String videoImage){
        setImageData(video, 1,videoImage);
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_start_service, null);
        gv_select_imgs = ((GridView) view.findViewById(R.id.gv_select_imgs));
        gv_select_video = ((GridView) view.findViewById(R.id.gv_select_video));

        view.findViewById(R.id.tv_start_service).setOnClickListener(this);
        view.findViewById(R.id.iv_cancel).setOnClickListener(this);

        return  initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_InputMethod);
    }
    @Override
    public void onClick(View v) {
       // Dismisses before any check, so when no photo has been uploaded the toast appears with the
       // dialog already closed.
       dismissDialog();
        switch (v.getId()) {
            case R.id.iv_cancel:

                break;
            case R.id.tv_start_service:
                // At least one uploaded photo is required; videos are optional, and with none the
                // video argument is "[]".
                if (imageObjectList.size() == 0){
                    MyUtils.showToast(context,"至少上传一张车辆实景照片",Gravity.CENTER);
                }else {
                    // which is 1, followed by the image array string and the video array string,
                    // each in list order.
                    if (callback != null)
                    callback.onCallBack(1,getImageJSONArray(),getVideoJSONArray());
                }

                break;
        }
    }

    /**
     * Serialises the upload data objects in list order; an empty list gives "[]".
     */
    private String getImageJSONArray() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < imageObjectList.size(); i++) {
            JSONObject imgObj = imageObjectList.get(i);
            array.put(imgObj);
        }
        return array.toString();
    }

    private String getVideoJSONArray(){
        JSONArray array = new JSONArray();
        for (int i = 0; i < videoObjectList.size(); i++) {
            JSONObject vidoeObj = videoObjectList.get(i);
            array.put(vidoeObj);
        }
        return array.toString();
    }

    private void setImageData(String image,  int type,String videoImage){
        Request<String> reqImage = NoHttp.createStringRequest(Api.upload, RequestMethod.POST);
        reqImage.add("file", new File(image));
        if (type == 0 ){
            reqImage.add("fileType","image");
        }
        CallServer.getRequestInstance().add(context, reqImage, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Only code 100 counts as success; any other code toasts the server's message
                    // field. A body that is not JSON or lacks code, data or message throws
                    // JSONException, which is only printed.
                    if (object.getInt("code") == 100) {
                        JSONObject data = object.getJSONObject("data");
                        if (type == 0){
                            // Example: with three photos and imageClickPos 1, entry 1 is removed
                            // and the new upload is appended at index 2, so the replaced photo
                            // moves to the end; tapping the add cell (position 3, equal to size)
                            // removes nothing and simply appends.
                            if (imageClickPos >= 0 && imageClickPos < imgs.size()){
                                imgs.remove(imageClickPos);
                                imageObjectList.remove(imageClickPos);
                            }
                            // Reset after use so a later upload without a fresh tap appends
                            // instead of replacing.
                            imageClickPos = -1;
                            MyUtils.log("文件路径xxxxxx:" + image);
                            imgs.add(image);
                            imageObjectList.add(data);
                        imageAdapter.notifyDataSetChanged();

                        }else {
                            // The cover path goes into videoImgs at the same index where the file
                            // path and data object go.
                            if (videoClickPos < videoImgs.size()){
                                videoPaths.remove(videoClickPos);
                                videoImgs.remove(videoClickPos);
                                videoObjectList.remove(videoClickPos);
                            }
                            videoPaths.add(image);
                            videoImgs.add(videoImage);
                            videoObjectList.add(data);
                            videoImgAdapter.notifyDataSetChanged();

                        }
                    } else {
                        MyUtils.showToast(context, object.getString("message"), Gravity.CENTER);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // On a transport failure nothing is added and imageClickPos stays set, so a
                // retried upload still replaces the same cell.
                MyUtils.showToast(context, "上传失败，请重试", Gravity.CENTER);

            }
        }, true);
    }
}
