/*
 * Presents a bottom sheet of share targets and, on a tap, publishes a link card through Umeng's
 * ShareAction. Each tap builds the card from the stored url, title and description plus a bitmap
 * thumbnail, starts the share for the chosen platform and closes the sheet. The shared listener
 * reports the outcome with a toast.
 */
package com.selbelor.anhydrous.employee.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.framework.BaseDialog;
import com.selbelor.anhydrous.employee.utils.MyUtils;
import com.selbelor.anhydrous.employee.utils.aimg.ImageSizeUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class Share2InvertDialog extends BaseDialog implements View.OnClickListener {

    /**
     * The link the card opens; title and desc fill the card's heading and summary.
     */
    private String shareUrl;
    private String title;
    private String desc;
    /**
     * Thumbnail; once a tap has replaced a null bitmap, later taps reuse that replacement.
     */
    private Bitmap bitmap;

    /**
     * context must be an Activity, because each share casts it. A null bitmap is allowed and is
     * replaced on the first click.
     */
    public Share2InvertDialog(Context context, String shareUrl, String title, String desc, Bitmap bitmap) {
        super(context);
        this.shareUrl = shareUrl;
        this.title = title;
        this.desc = desc;
        this.bitmap = bitmap;
    }

    @Override
    public Dialog initDialog(Context context) {
        View dialogView = View.inflate(context, R.layout.dialog_share_2_invert_friends, null);
        dialogView.findViewById(R.id.ll_qq).setOnClickListener(this);
        dialogView.findViewById(R.id.ll_weixin).setOnClickListener(this);
        dialogView.findViewById(R.id.ll_friends).setOnClickListener(this);
        dialogView.findViewById(R.id.iv_dismiss).setOnClickListener(this);

        // initMatchDialog is given bottom gravity and the input-method window animation, so the
        // sheet sits on the bottom edge.
        return initMatchDialog(dialogView, context, Gravity.BOTTOM, android.R.style.Animation_InputMethod);
    }


    @Override
    public void onClick(final View v) {
        //友盟分享
        if (bitmap == null) {
            MyUtils.log("bitmap shi null");
            // The fallback is the app logo decoded at 80x80; because this runs before the switch,
            // any tap, the close icon included, can trigger it.
            bitmap = ImageSizeUtil.getSmallBitmap(context.getResources(), R.mipmap.logo512, 80, 80);
        }
        // The card is built on every tap, before the chosen platform is checked.
        UMImage thumb = new UMImage(context, bitmap);
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(title);//标题
        web.setDescription(desc);//描述
        web.setThumb(thumb);//缩略图

        switch (v.getId()) {
            case R.id.ll_qq:
                // QQ, WeChat chat and WeChat Moments share the same link card. Only the platform
                // differs.
                new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.QQ)
                        .withMedia(web)
                        .setCallback(shareListener)
                        .share();
                break;


            case R.id.ll_weixin:
                new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(web)
                        .setCallback(shareListener)
                        .share();
                break;

            case R.id.ll_friends:
                new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(web)
                        .setCallback(shareListener)
                        .share();
                break;

        }

        // Unlike the other dialogs, this dismisses after starting the share. Any other view, such
        // as iv_dismiss, only closes it.
        dismissDialog();
    }

    /**
     * Each outcome shows a long toast. Errors append the throwable's message.
     */
    private UMShareListener shareListener = new UMShareListener() {

        // Starting a share gives no feedback; only the three outcomes show a toast.
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(context, "分享失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(context, "取消分享", Toast.LENGTH_LONG).show();
        }
    };
}
