/*
 * Row holder: both adapters set convertView, but only MyBaseAdapter2 sets position.
 */
package com.selbelor.anhydrous.employee.framework;

import android.view.View;

/**
 * BaseViewHolder
 */
public abstract class BaseViewHolder {
    public View convertView;
    public int position;
}
