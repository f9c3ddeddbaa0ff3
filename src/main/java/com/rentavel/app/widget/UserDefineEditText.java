/*
 * A horizontal row with a 16sp label on the left and a single-line EditText on the right, built in
 * code; the edit gets zero width and weight 1, so it fills whatever the label leaves.
 */
package com.rentavel.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 左侧说明文字、右侧输入框
 */
public class UserDefineEditText extends LinearLayout {
	private TextView infoText;
	private EditText editText;

	public UserDefineEditText(Context context) {
		super(context);
		initView(context);
	}

	public UserDefineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		infoText = new TextView(context);
		infoText.setTextSize(16);
		addView(infoText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		editText = new EditText(context);
		editText.setSingleLine(true);
		addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public String getText() {
		return editText.getText().toString();
	}

	public void setEditText(String text) {
		editText.setText(text);
		// The cursor is put after the new text.
		editText.setSelection(editText.getText().length());
	}

	public void setInfoText(String text) {
		infoText.setText(text);
	}
}
