/*
 * Lets the user navigate to a fixed address and coordinates with whichever of two map apps is
 * installed. showDialog shows a toast instead of the dialog when neither package is present.
 * initDialog hides the row of each missing app. A tap on a row dismisses the dialog and launches
 * that app with the stored address and coordinates.
 */
package com.selbelor.anhydrous.employee.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.framework.BaseDialog;
import com.selbelor.anhydrous.employee.utils.AtyUtils;
import com.selbelor.anhydrous.employee.utils.MyUtils;

/**
 * 选择地图软件对话框
 **/

public class SelectMapDialog extends BaseDialog implements View.OnClickListener {
    private String address;
    private double lat;
    private double lng;

    public SelectMapDialog(Context context, String address, double lat, double lng) {
        super(context);
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public void showDialog() {
        //判断手机是否装有百度/高德地图
        if (!AtyUtils.checkMapAppsIsExist(context, "com.baidu.BaiduMap") && !AtyUtils.checkMapAppsIsExist(context, "com.autonavi.minimap")) {
            MyUtils.showToast(context, "手机未安装地图");
            return;
        }

        super.showDialog();
    }

    @Override
    public Dialog initDialog(Context context) {
        View dialogView = View.inflate(context, R.layout.dialog_select_map, null);
        View llGd = dialogView.findViewById(R.id.ll_gd);
        View llBd = dialogView.findViewById(R.id.ll_bd);
        View vSp = dialogView.findViewById(R.id.v_sp);
        // The separator vSp is hidden as soon as either app is missing, so it appears only when
        // both rows are visible.
        if (AtyUtils.checkMapAppsIsExist(context, "com.autonavi.minimap")) {
            llGd.setVisibility(View.VISIBLE);
        } else {
            llGd.setVisibility(View.GONE);
            vSp.setVisibility(View.GONE);
        }
        if (AtyUtils.checkMapAppsIsExist(context, "com.baidu.BaiduMap")) {
            llBd.setVisibility(View.VISIBLE);
        } else {
            llBd.setVisibility(View.GONE);
            vSp.setVisibility(View.GONE);
        }

        dialogView.findViewById(R.id.ll_gd).setOnClickListener(this);
        dialogView.findViewById(R.id.ll_bd).setOnClickListener(this);

        return initWrapDialog(dialogView, context, Gravity.CENTER, android.R.style.Animation_InputMethod);
    }


    @Override
    public void onClick(View v) {
        dismissDialog();
        switch (v.getId()) {
            case R.id.ll_gd:
                //打开高德地图
                AtyUtils.openGaoDeMap(context, lat, lng, address);
                break;
            // Coordinates go to the Gaode launcher as stored, but pass through
            // AtyUtils.GCJ02ToBD09 before reaching the Baidu launcher. lat and lng are therefore
            // expected in whatever system that conversion takes as input.
            case R.id.ll_bd:
                //打开百度
                LatLng bLatLng = AtyUtils.GCJ02ToBD09(new LatLng(lat, lng));
                AtyUtils.openBaiduMap(context, bLatLng.latitude, bLatLng.longitude, address);
                break;
        }
    }
}
