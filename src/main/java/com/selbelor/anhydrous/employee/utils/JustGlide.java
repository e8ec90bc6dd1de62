package com.selbelor.anhydrous.employee.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class JustGlide {

    /** Loads url into iv with res as placeholder and error image; an empty url just shows res. */
    public static void justGlide(Context context, String url, ImageView iv, int res) {
        if (TextUtils.isEmpty(url)) {
            iv.setImageResource(res);
            return;
        }
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(res).error(res)).into(iv);
    }
}
