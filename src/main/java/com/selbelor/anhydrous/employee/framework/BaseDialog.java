/*
 * Base for dialogs: the subclass builds the Dialog in initDialog, which the constructor calls, and
 * callers then show or dismiss it through guarded methods. A separate ProgressDialog is created on
 * first use by showLoading and dropped by dismissLoading. The init helpers build a Dialog with the
 * SimpleDialog style, a given gravity and a window animation. They differ only in width, height
 * and whether the background dims.
 */
package com.selbelor.anhydrous.employee.framework;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.selbelor.anhydrous.employee.R;

public abstract class BaseDialog {

    public Context context;

    public Dialog dialog;

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public BaseDialog(Context ctx) {
        context = ctx;
        // initDialog runs inside the base constructor, before a subclass's own field initializers
        // and constructor body, so it must not rely on those fields.
        dialog = initDialog(ctx);
    }

    public void showDialog() {
        // Both guards make a repeated show or dismiss call do nothing, and a null dialog is
        // ignored.
        if (dialog != null && !dialog.isShowing())
            dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    private ProgressDialog loading = null;

    public void showLoading(CharSequence msg) {
        // The message is set only when the dialog is created: showLoading("A") followed by
        // showLoading("B") without a dismiss still shows "A".
        if (loading == null) {
            loading = new ProgressDialog(context);
            loading.setCanceledOnTouchOutside(false);
            loading.setMessage(msg);
        }
        if (!loading.isShowing())
            loading.show();
    }

    public void dismissLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
            // Clearing the reference makes the next showLoading build a fresh dialog with its new
            // message.
            loading = null;
        }
    }

    public abstract Dialog initDialog(Context ctx);

    /**
     * @param position 所在布局的位置Gravity
     */
    public Dialog initWrapDialog(View contentView, Context ctx, int position, int anima) {
        Dialog dialog = new Dialog(ctx, R.style.SimpleDialog);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // position is a Gravity value such as Gravity.BOTTOM; the window wraps its content in both
        // directions.
        wl.gravity = position;
        wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // setAttributes applies the changed params to the window.
        window.setAttributes(wl);
        window.setWindowAnimations(anima);
        return dialog;
    }

    /**
     * 背景不变暗
     */
    public Dialog initWrapDialog3(View contentView, Context ctx, int position, int anima) {
        Dialog dialog = new Dialog(ctx, R.style.SimpleDialog);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = position;
        wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Same as initWrapDialog except that dimAmount is 0.
        wl.dimAmount = 0f;
        window.setAttributes(wl);
        window.setWindowAnimations(anima);
        return dialog;
    }


    public Dialog initWrapDialog2(View contentView, Context ctx, int position, int anima) {
        Dialog dialog = new Dialog(ctx, R.style.SimpleDialog);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = position;
        wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Wraps the content's width but fills the parent's height.
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        window.setWindowAnimations(anima);
        return dialog;
    }

    public Dialog initMatchDialog(View contentView, Context ctx, int position, int anima) {
        Dialog dialog = new Dialog(ctx, R.style.SimpleDialog);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = position;
        // Fills the width and wraps the height.
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        window.setWindowAnimations(anima);
        return dialog;
    }
    public Dialog initMatchDialogAlpha(View contentView, Context ctx, int position, int anima) {
        Dialog dialog = new Dialog(ctx, R.style.SimpleDialog);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = position;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Same as initMatchDialog but with dimAmount 0.
        wl.dimAmount = 0f;
        window.setAttributes(wl);
        window.setWindowAnimations(anima);
        return dialog;
    }
}
