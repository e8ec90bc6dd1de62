/*
 * A centred footer row built in code: a small indeterminate spinner followed by grey loading text,
 * padded 10 dp on every side.
 */
package com.selbelor.anhydrous.employee.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.utils.MyUtils;

/** The "loading more" footer of paged lists: a small spinner and "加载中...". */
public class LoadMoreLoadingView extends LinearLayout {

    public LoadMoreLoadingView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = MyUtils.dip2px(context, 10);
        setPadding(pad, pad, pad, pad);
        // The third constructor argument selects the platform's small spinner style instead of the
        // default large one.
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progress);
        TextView text = new TextView(context);
        text.setText("加载中...");
        text.setTextColor(Color.parseColor("#999999"));
        // Left padding only, spacing the text from the spinner.
        text.setPadding(pad, 0, 0, 0);
        addView(text);
    }
}
