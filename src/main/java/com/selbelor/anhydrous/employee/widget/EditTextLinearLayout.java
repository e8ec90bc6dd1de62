/*
 * A horizontal LinearLayout, vertically centred, holding one borderless single-line EditText.
 * Hint, input type, length limit and text are set and read through the row rather than the inner
 * field.
 */
package com.selbelor.anhydrous.employee.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

/** A form row wrapping a single-line EditText. */
public class EditTextLinearLayout extends LinearLayout {
    private final EditText editText;

    public EditTextLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setSingleLine(true);
        // Clearing the background removes the EditText's default underline, so only the row's own
        // styling shows.
        editText.setBackground(null);
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    /** 2 = phone number; anything else = plain text. */
    public void setType(int type) {
        // TYPE_CLASS_PHONE brings up the phone dial pad.
        editText.setInputType(type == 2 ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT);
    }

    public void setMaxLength(int maxLength) {
        // Replaces any filters already on the field; calling it again keeps only the newest length
        // limit.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /** The entered text, trimmed. */
    public String getText() {
        return editText.getText().toString().trim();
    }
}
