/*
 * Custom bottom navigation bar with four tabs, each an icon plus a label, inflated from
 * x_layout_footer and added as the only child of this LinearLayout. A tap on a tab stores its
 * position in the static SelectIndex, restyles every tab through bottomItemSelected, then passes
 * the position to the registered IFooterListener if there is one. SelectIndex is static, so all
 * footer instances share it, and a footer built later starts on whichever tab was chosen last. The
 * first tab also has a count badge driven by setLayout1Amount.
 */
package com.rentavel.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentavel.app.R;

// 底部
public class XLayoutFooter extends LinearLayout implements View.OnClickListener {

	public static final String Tag = "XLayoutFooter";
	private LinearLayout mContainer;

	private LinearLayout layout01;
	private LinearLayout layout02;
	private LinearLayout layout03;
	private LinearLayout layout04;

	private TextView layout01_amount;

	private ImageView image01;
	private ImageView image02;
	private ImageView image03;
	private ImageView image04;

	private TextView text01;
	private TextView text02;
	private TextView text03;
	private TextView text04;

	/**
	 * Normal-state icons indexed by tab position 0 to 3. res_selected holds the highlighted icon
	 * for the same positions, so both arrays must stay in tab order and line up with imageViews.
	 */
	public final static int[] res = new int[] { R.drawable.item_call_nomal,
			R.drawable.item_sms_nomal, R.drawable.item_home_nomal,
			R.drawable.item_home_nomal };

	public final static int[] res_selected = new int[] {
			R.drawable.item_call_selected, R.drawable.item_sms_selected,
			R.drawable.item_home_selected, R.drawable.item_home_nomal };

	/** 记录当前选中位置 */
	public static int SelectIndex = 0;

	/**
	 * Labels and icons in position order, filled at the end of initView so bottomItemSelected can
	 * reach a tab by its index.
	 */
	TextView[] textViews;

	ImageView[] imageViews;

	/**
	 * Receives the chosen position after each tap. It stays null until setiFooterListener is
	 * called, and until then taps only restyle the bar.
	 */
	IFooterListener iFooterListener;

	public XLayoutFooter(Context context) {
		super(context);
		initView(context);
	}

	public XLayoutFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// Inflating with a null parent drops the root's layout attributes, so width MATCH_PARENT
		// and height WRAP_CONTENT are supplied explicitly when the view is added.
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.x_layout_footer, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(mContainer, lp);
		layout01 = (LinearLayout) mContainer.findViewById(R.id.footer_layout01);
		layout01.setOnClickListener(this);
		image01 = (ImageView) mContainer.findViewById(R.id.footer_img01);
		text01 = (TextView) mContainer.findViewById(R.id.footer_text01);
		layout01_amount = (TextView) mContainer
				.findViewById(R.id.footer_layout01_amount);
		// The badge starts hidden until setLayout1Amount receives a positive count.
		layout01_amount.setVisibility(View.GONE);

		layout02 = (LinearLayout) mContainer.findViewById(R.id.footer_layout02);
		layout02.setOnClickListener(this);
		image02 = (ImageView) mContainer.findViewById(R.id.footer_img02);
		text02 = (TextView) mContainer.findViewById(R.id.footer_text02);

		layout03 = (LinearLayout) mContainer.findViewById(R.id.footer_layout03);
		layout03.setOnClickListener(this);
		image03 = (ImageView) mContainer.findViewById(R.id.footer_img03);
		text03 = (TextView) mContainer.findViewById(R.id.footer_text03);

		layout04 = (LinearLayout) mContainer.findViewById(R.id.footer_layout04);
		layout04.setOnClickListener(this);
		image04 = (ImageView) mContainer.findViewById(R.id.footer_img04);
		text04 = (TextView) mContainer.findViewById(R.id.footer_text04);

		textViews = new TextView[] { text01, text02, text03, text04 };

		imageViews = new ImageView[] { image01, image02, image03, image04 };

		// Applies the shared selection at creation, so the highlighted tab matches SelectIndex
		// before any tap.
		bottomItemSelected(SelectIndex);
	}

	public void onClick(View v) {
		// The four branches differ only in the position. For example, a tap on layout03 sets
		// SelectIndex to 2, highlights the third icon and label, then calls switchActivity(2).
		if (v == layout01) {
			SelectIndex = 0;
			
			bottomItemSelected(SelectIndex);
			if (iFooterListener != null) {
				iFooterListener.switchActivity(SelectIndex);
			}
		} else if (v == layout02) {
			SelectIndex = 1;
			
			bottomItemSelected(SelectIndex);
			if (iFooterListener != null) {
				iFooterListener.switchActivity(SelectIndex);
			}
		} else if (v == layout03) {
			SelectIndex = 2;
			
			bottomItemSelected(SelectIndex);
			if (iFooterListener != null) {
				iFooterListener.switchActivity(SelectIndex);
			}
		} else if (v == layout04) {
			SelectIndex = 3;
			
			bottomItemSelected(SelectIndex);
			if (iFooterListener != null) {
				iFooterListener.switchActivity(SelectIndex);
			}
		}
	}

	/**
	 * 设置消息数量
	 * 
	 * @param amount
	 */
	public void setLayout1Amount(int amount) {
		// Zero and negative counts hide the badge. A count of 5 shows "5", while any count above
		// 99, such as 150, has its text replaced by the capped "99." before the badge is shown.
		if (amount <= 0) {
			layout01_amount.setVisibility(View.GONE);
		} else {
			layout01_amount.setText("" + amount);
			if (amount > 99) {
				layout01_amount.setText("99.");
			}
			layout01_amount.setVisibility(View.VISIBLE);

		}
	}

	// 底部图标随切换而切换
	public void bottomItemSelected(int index) {
		// Resets all four tabs to the normal icon and color, then highlights only the given index.
		// The index must be 0 to 3, otherwise the array access throws.
		image01.setImageResource(res[0]);
		image02.setImageResource(res[1]);
		image03.setImageResource(res[2]);
		image04.setImageResource(res[3]);
		text01.setTextColor(getResources().getColor(R.color.bottom_nomal));
		text02.setTextColor(getResources().getColor(R.color.bottom_nomal));
		text03.setTextColor(getResources().getColor(R.color.bottom_nomal));
		text04.setTextColor(getResources().getColor(R.color.bottom_nomal));

		imageViews[index].setImageResource(res_selected[index]);
		textViews[index].setTextColor(getResources().getColor(
				R.color.bottom_selected));
	}

	public interface IFooterListener {
		// 调转界面
		public void switchActivity(int SelectIndex);
	}

	public void setiFooterListener(IFooterListener iFooterListener) {
		this.iFooterListener = iFooterListener;
	}
}
