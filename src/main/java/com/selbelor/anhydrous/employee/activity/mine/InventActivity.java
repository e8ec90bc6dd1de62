/*
 * Shows the user's invite page. On start, one GET to Api.qr_code fills the invited-user and order
 * counts and returns the invite URL. That URL is drawn into a 500×500 black-and-white QR bitmap
 * with ZXing and loaded into the image view through Glide. The bitmap and URL are kept in fields
 * that later clicks use: saving writes the bitmap to a JPEG in external storage and registers it
 * with the gallery, and sharing passes the URL to Share2InvertDialog. Two other rows open the
 * invited-user and invited-order lists.
 */
package com.selbelor.anhydrous.employee.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.activity.login.RegistProtocolActivity;
import com.selbelor.anhydrous.employee.application.MyApplication;
import com.selbelor.anhydrous.employee.dialog.Share2InvertDialog;
import com.selbelor.anhydrous.employee.dialog.SureDialog;
import com.selbelor.anhydrous.employee.framework.BaseActivity;
import com.selbelor.anhydrous.employee.net.Api;
import com.selbelor.anhydrous.employee.nohttp.CallServer;
import com.selbelor.anhydrous.employee.nohttp.HttpListener;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.selbelor.anhydrous.employee.utils.ThreadUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请  页面
 */

public class InventActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Stays null until a successful reply, and also when the URL is empty or QR encoding fails;
     * the save click does nothing while it is null.
     */
    private Bitmap qrBitmap;
    private ImageView iv_binary_code;
    private TextView tv_order_count, tv_person_count;
    /**
     * Null until the first successful reply; the share dialog receives whatever value it holds at
     * click time.
     */
    private String inviteUrl;

    /**
     * Used for both the pixel array and the bitmap, so the image holds 500 × 500 = 250000 pixels.
     */
    private int QR_WIDTH = 500, QR_HEIGHT = 500;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_invent);
        setTitlePadding();

    }

    @Override
    public void initViews() {
        iv_binary_code = (ImageView) findViewById(R.id.iv_binary_code);
        tv_person_count = (TextView) findViewById(R.id.tv_person_count);
        tv_order_count = (TextView) findViewById(R.id.tv_order_count);

        findViewById(R.id.tv_rule_text).setOnClickListener(this);
        findViewById(R.id.tv_save_img).setOnClickListener(this);
        findViewById(R.id.tv_share_img).setOnClickListener(this);
        findViewById(R.id.ll_invite_user_list).setOnClickListener(this);
        findViewById(R.id.ll_invite_order_list).setOnClickListener(this);

    }

    @Override
    public void initData() {
        getBinaryCode();
    }

    //获取二维码数据
    private void getBinaryCode() {
        Request<String> request = NoHttp.createStringRequest(Api.qr_code, RequestMethod.GET);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 100) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        // optString yields an empty string for a missing field, so the label then
                        // shows only "人" or "单".
                        tv_person_count.setText(jsonObject.optString("inviteUsers") + "人");
                        tv_order_count.setText(jsonObject.optString("inviteOrders") + "单");

                        inviteUrl = jsonObject.optString("inviteUrl");
                        //用字符串生成二维码,显示在界面:
                        qrBitmap = createQRImage(inviteUrl);
                        Glide.with(mActivity).load(qrBitmap).into(iv_binary_code);
                    } else {
                        MyUtils.showToast(mActivity, object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                //网络访问或其他失败原因
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }

    //用字符串生成二维码
    private Bitmap createQRImage(String url) {
        // Null or empty input yields null rather than an encoding error.
        if (url == null || "".equals(url) || url.length() < 1) {
            return null;
        }

        // The character-set hint makes ZXing encode non-ASCII characters in the URL as UTF-8
        // bytes.
        Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
        hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
        BitMatrix bitMatrix = null;
        try {
            bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            //下面这里按照二维码的算法，逐个生成二维码的图片，
            //两个for循环是图片横列扫描的结果
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            //生成二维码图片的格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            // Offset 0 and stride QR_WIDTH match the row-major layout filled above.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_rule_text:
                startActivity(new Intent(mActivity, RegistProtocolActivity.class).putExtra("flag", 5));
                break;
            case R.id.tv_save_img:
                //保存图片到相册
                if (qrBitmap != null) {
                    saveBCode();
                }
                break;
            case R.id.tv_share_img:
                //分享
                new Share2InvertDialog(mActivity, inviteUrl, "无水洗车", "快来加入无水洗车赚取佣金吧~", null).showDialog();
                break;
            case R.id.ll_invite_user_list:
                //邀请用户列表
                startActivity(new Intent(mActivity, InventUserListActivity.class));
                break;
            case R.id.ll_invite_order_list:
                //邀请订单列表
                startActivity(new Intent(mActivity, InventUserOrderListActivity.class));
                break;
        }
    }

    /**
     * Reads qrBitmap on a ThreadUtils worker thread. It then posts the save and the success dialog
     * to MyApplication.handler with a 100 ms delay, so the file is written on that handler's
     * thread, not on the worker.
     */
    private void saveBCode() {
        ThreadUtils.runInThread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap= qrBitmap;
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (saveImageToGallery(mActivity,bitmap))
                            new SureDialog(mActivity, "成功保存二维码到相册",null)
                                    .showDialog();
                    }

                },100);
            }
        });
    }
    /**
     * Returns false only when the JPEG cannot be created or written, for example when the folder
     * could not be made. A failed gallery insert is printed and true is still returned. The file
     * name is the current millisecond time, so each save creates a new file rather than replacing
     * the last one.
     */
    public static boolean saveImageToGallery(Activity context, Bitmap bmp) {
        File appDir = new File(Environment.getExternalStorageDirectory(), "QrCode");
        if (!appDir.exists()) {
            // The result of mkdir is not checked; if the folder is missing, the FileOutputStream
            // below throws FileNotFoundException and the method returns false.
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting; the bitmap is written at full size.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // 其次把文件插入到系统图库
        try {
            // Adds a gallery entry for the written file, titled with the file name and with no
            // description.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // 最后通知图库更新
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        } else {
            Intent intent = null;
            if (file.isDirectory()) {
                intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
                intent.setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerReceiver");
                intent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
            } else {
                intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
            }
            context.sendBroadcast(intent);
        }
        return true;
    }

}
