/*
 * Builds two kinds of dialogs in code: a cascading place picker with two or three columns, and the
 * system date picker. Each reports through the listener given to the matching constructor.
 * showPicker lays a cancel/title/confirm bar over NumberPicker columns. Changing the province
 * column refills the city column, and the district column when there is one; changing the city
 * column refills districts. Confirm reads the current positions, joins the chosen names and calls
 * cityListener. setValues is the only path that replaces a column's contents, and item/text turn
 * out-of-range positions into null or an empty string instead of throwing.
 */
package com.selbelor.anhydrous.employee.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Cascading province/city(/district) picker and date picker dialogs. */
public class PickerUtils {

    /**
     * Receives a confirmed place selection: the three-argument form comes from the two-column
     * picker, the four-argument form (adding the district position) from the three-column one.
     */
    public interface onBackSelectCityListener {
        void getSelectData(String s, int p1, int p2);

        void getSelectData(String s, int p1, int p2, int p3);
    }

    public interface onBackDateListener {
        void getDate(Date date);
    }

    private final Activity activity;
    /**
     * Each constructor sets only one of these two listeners, so addPicker needs an instance built
     * with the city listener and getDate one built with the date listener.
     */
    private onBackSelectCityListener cityListener;
    private onBackDateListener dateListener;

    public PickerUtils(Activity activity, onBackSelectCityListener listener) {
        this.activity = activity;
        this.cityListener = listener;
    }

    public PickerUtils(Activity activity, onBackDateListener listener) {
        this.activity = activity;
        this.dateListener = listener;
    }

    /** Province/city picker; confirm reports province+city and both positions. */
    public void addPicker(Activity activity, String title, int titleColor, int confirmColor, int cancelColor,
                          List<String> provinces, List<List<String>> cities) {
        // Passing null for areas is what makes showPicker build only two columns.
        showPicker(activity, title, titleColor, confirmColor, cancelColor, provinces, cities, null);
    }

    /** Province/city/district picker; confirm reports province+city+district and the three positions. */
    public void addPicker(Activity activity, String title, int titleColor, int confirmColor, int cancelColor,
                          List<String> provinces, List<List<String>> cities, List<List<List<String>>> areas) {
        showPicker(activity, title, titleColor, confirmColor, cancelColor, provinces, cities, areas);
    }

    /**
     * Precondition: cities holds one list per province index and at least one entry. When areas is
     * given it is indexed the same way: areas.get(p).get(c) holds the districts of city c in
     * province p. The dialog is built on the activity argument, not on the field.
     */
    private void showPicker(Activity activity, String title, int titleColor, int confirmColor, int cancelColor,
                            final List<String> provinces, final List<List<String>> cities, final List<List<List<String>>> areas) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        int pad = MyUtils.dip2px(activity, 15);
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barText(activity, "取消", cancelColor, pad);
        TextView titleView = barText(activity, title, titleColor, pad);
        titleView.setGravity(Gravity.CENTER);
        TextView confirm = barText(activity, "确定", confirmColor, pad);
        bar.addView(cancel);
        // Zero width with weight 1 lets the title take all the space between the two buttons.
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);
        root.addView(bar);

        LinearLayout columns = new LinearLayout(activity);
        final NumberPicker provincePicker = column(activity, columns);
        final NumberPicker cityPicker = column(activity, columns);
        // A null areaPicker is the two-column flag that every listener below checks.
        final NumberPicker areaPicker = areas == null ? null : column(activity, columns);
        root.addView(columns);

        setValues(provincePicker, provinces);
        // Starting state: province 0 with its cities and, in three-column mode, the districts of
        // city 0.
        setValues(cityPicker, cities.get(0));
        if (areaPicker != null) {
            setValues(areaPicker, item(areas.get(0), 0));
            // The current province is read at change time, so the districts always belong to the
            // province shown at that moment.
            cityPicker.setOnValueChangedListener((picker, oldVal, newVal) ->
                    setValues(areaPicker, item(areas.get(provincePicker.getValue()), newVal)));
        }
        // setValues selects row 0, so a province change resets the city column to its first city,
        // and districts are reloaded for city 0 rather than for the old city position.
        provincePicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            setValues(cityPicker, cities.get(newVal));
            if (areaPicker != null) {
                setValues(areaPicker, item(areas.get(newVal), 0));
            }
        });

        cancel.setOnClickListener(v -> dialog.dismiss());
        confirm.setOnClickListener(v -> {
            int p1 = provincePicker.getValue(), p2 = cityPicker.getValue();
            // Example: provinces [河北省, …], cities.get(0) = [石家庄市, 保定市], p1 = 0, p2 = 1 gives
            // "河北省保定市". An empty city list shows a single blank row, and text() then adds nothing.
            String text = provinces.get(p1) + text(cities.get(p1), p2);
            if (areaPicker == null) {
                cityListener.getSelectData(text, p1, p2);
            } else {
                int p3 = areaPicker.getValue();
                List<String> districts = item(areas.get(p1), p2);
                // The district name is appended only when the city has a district list; otherwise
                // p3 is still reported, as row 0 of the blank placeholder.
                cityListener.getSelectData(text + (districts == null ? "" : text(districts, p3)), p1, p2, p3);
            }
            dialog.dismiss();
        });

        dialog.setContentView(root);
        // After setContentView the window is moved to the bottom edge, stretched to full width and
        // left to wrap its height.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    /** Date picker starting at today; reports the picked day (midnight, local time). */
    public void getDate(String title) {
        // Precondition: the instance came from the onBackDateListener constructor. The dialog
        // opens on today's date, using the field activity.
        Calendar now = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(activity, (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            // clear() zeroes the time-of-day fields, so the Date is local midnight. The month is
            // 0-based in both the dialog callback and Calendar, so it passes through unchanged.
            picked.clear();
            picked.set(year, month, day);
            dateListener.getDate(picked.getTime());
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(title);
        dialog.show();
    }

    private static TextView barText(Activity activity, String text, int color, int pad) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(16);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    private static NumberPicker column(Activity activity, LinearLayout parent) {
        NumberPicker picker = new NumberPicker(activity);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard. With wrapping off, each column stops at its first and last rows.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /** Shows the values (a single blank row when there are none) and selects the first. */
    private static void setValues(NumberPicker picker, List<String> values) {
        String[] array = values == null || values.isEmpty() ? new String[]{""} : values.toArray(new String[0]);
        // Clearing the displayed values first keeps range and array in step while both change.
        // Widening the max while a shorter old array is still installed could index past that
        // array.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(array.length - 1);
        picker.setDisplayedValues(array);
        picker.setValue(0);
    }

    private static <T> T item(List<T> list, int index) {
        // Only an index at or past the end gives null; callers pass picker values, which are never
        // negative.
        return index < list.size() ? list.get(index) : null;
    }

    private static String text(List<String> list, int index) {
        String s = item(list, index);
        return s == null ? "" : s;
    }
}
