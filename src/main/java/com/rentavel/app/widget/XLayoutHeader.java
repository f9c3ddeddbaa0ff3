/*
 * Custom title bar that inflates x_layout_header into this LinearLayout and offers setters for a
 * left button, a right button, a title, a second title, an arrow beside the title and a progress
 * indicator. The buttons, main title and click wrappers are looked up once in initView and kept in
 * fields. The second title, arrow and progress view are looked up again on every call. Only
 * setTitle2Show and closeProgress ever hide a view; every other setter only makes views visible.
 */
package com.rentavel.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentavel.app.R;

// 头部
public class XLayoutHeader extends LinearLayout {

    public Context context;
    private Button leftButton;
    /**
     * 扩大左侧返回键区域
     */
    private LinearLayout h_top_left_button1;

    private Button rightButton;

    /**
     * 扩大右侧搜索键区域
     */
    private LinearLayout h_top_right_button1;
    private TextView title;
    private LinearLayout mContainer;
    private LinearLayout top_layout;

    public XLayoutHeader(Context context) {
        super(context);
        initView(context);
    }

    public XLayoutHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.x_layout_header, null);
        addView(mContainer, lp);
        // findViewById on this view also searches the inflated child, so these lookups work after
        // addView and would find nothing before it.
        leftButton = (Button) findViewById(R.id.h_top_left_button);

        rightButton = (Button) findViewById(R.id.h_top_right_button);
        title = (TextView) findViewById(R.id.h_top_name);
        h_top_left_button1 = (LinearLayout) findViewById(R.id.h_top_left_button1);
        h_top_right_button1 = (LinearLayout) findViewById(R.id.h_top_right_button1);
        top_layout = (LinearLayout) findViewById(R.id.top_layout);
    }

    /**
     * Passing -1 keeps the current background and null keeps the current text, so a caller can
     * change just one aspect, and the button is made visible either way. The listener goes on both
     * the button and its wider wrapper h_top_left_button1, so taps around the button act the same
     * as taps on it.
     */
    public void setLeftButton(int backgroundResID, String title, View.OnClickListener listener) {

        if (backgroundResID != -1) {
            leftButton.setBackgroundResource(backgroundResID);
        }
        if (title != null) {
            leftButton.setText(title);
        }

        if (listener != null) {
            leftButton.setOnClickListener(listener);
            h_top_left_button1.setOnClickListener(listener);

        }
        leftButton.setVisibility(View.VISIBLE);

    }

    /**
     * Follows the same rules as setLeftButton: -1 and null leave the background and text
     * untouched, and the listener is also set on the wider h_top_right_button1.
     */
    public void setRightButton(int backgroundResID, String title, View.OnClickListener listener) {

        if (backgroundResID != -1) {
            rightButton.setBackgroundResource(backgroundResID);
        }
        if (title != null) {
            rightButton.setText(title);
        }

        if (listener != null) {
            rightButton.setOnClickListener(listener);
            h_top_right_button1.setOnClickListener(listener);

        }
        rightButton.setVisibility(View.VISIBLE);

    }

    /**
     * A null text leaves both the text and the visibility as they were.
     */
    public void setTopTitle(String text) {
        if (text != null) {
            title.setVisibility(View.VISIBLE);
            title.setText(text);
        }
    }

    public void setTopTitle(String text, View.OnClickListener listener) {
        if (text != null) {
            title.setVisibility(View.VISIBLE);
            title.setText(text);
            // The click target is the whole top_layout, not the title view. It is only set when
            // text is non-null.
            if (listener != null) {
                top_layout.setOnClickListener(listener);
            }

        }

    }

    public void setTopTitle2(String text) {
        // Looked up fresh on each call. A null text leaves this view unchanged.
        TextView title2 = (TextView) findViewById(R.id.h_top_name2);
        if (text != null) {
            title2.setVisibility(View.VISIBLE);
            title2.setText(text);
        }
    }

    public void setTitle2Show(boolean show) {
        findViewById(R.id.h_top_name2).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // 标题旁的箭头
    public void setArrowIcon(int resID) {
        // The arrow is shown whenever an icon is set, and this class has no method that hides it
        // again.
        ImageView arrow = (ImageView) findViewById(R.id.h_top_arrow);
        arrow.setImageResource(resID);
        arrow.setVisibility(View.VISIBLE);
    }

    public void showProgress() {
        findViewById(R.id.h_top_progress).setVisibility(View.VISIBLE);
    }

    public void closeProgress() {
        findViewById(R.id.h_top_progress).setVisibility(View.GONE);
    }

}
