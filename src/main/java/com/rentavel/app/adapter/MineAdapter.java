/*
 * Builds the rows of an expandable settings list for MineActivity: group headers picked by the
 * integer ids in mList, plus child rows for the phone list, membership reminder switches, voice
 * mail switches and share buttons. getChildrenCount and getChildView both read the phone list from
 * MainPageActivity.getInstance().getPis() on every call, so the add row and the voice mail rows
 * follow that list's current size. Child counts and child rows are chosen by group position, while
 * headers are chosen by the id stored at that position, so they line up only when each id equals
 * its position. Clicks pass their work back to MineActivity and MainPageActivity, and the context
 * given to the constructor must be a MineActivity because every view method casts it.
 */
package com.rentavel.app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentavel.app.AppContext;
import com.rentavel.app.R;
import com.rentavel.app.api.URLs;
import com.rentavel.app.bean.PhoneInfoEntity;
import com.rentavel.app.bean.User;
import com.rentavel.app.ui.MainPageActivity;
import com.rentavel.app.ui.MineActivity;
import com.rentavel.app.ui.MyInfoActivity;
import com.rentavel.app.ui.OpenPhoneActivity;
import com.rentavel.app.ui.ReChargeActivity;
import com.rentavel.app.util.LogUtil;
import com.rentavel.app.util.PreferenceUtils;
import com.rentavel.app.util.UIHelper;
import com.rentavel.app.widget.CircleImageView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.List;

public class MineAdapter extends BaseExpandableListAdapter {
	/**
	 * Group ids in display order; its size is the group count, and getGroupView switches on each
	 * stored value.
	 */
	public List<Integer> mList;
	private Context mContext;
	/**
	 * Both flags are shared by every bound membership row and are reset from the user's remindType
	 * each time that row is bound, then flipped by its click listeners.
	 */
	private boolean message_switch_flag = false;
	private boolean weixin_switch_flag = false;

	public MineAdapter(List<Integer> data, Context context) {
		mList = data;
		mContext = context;
	}

	/**
	 * Child rows are built directly in getChildView, so no child data object or id is returned
	 * here.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, final ViewGroup parent) {
		// convertView is never filled in for reuse; each case that shows something inflates a
		// fresh view, and groups 0 and 3 return convertView unchanged.
		View view = convertView;
		final MineActivity ma = (MineActivity) mContext;
		// Read again on every bind, so rows reflect the number list at the moment they are drawn.
		final ArrayList<PhoneInfoEntity> pis = MainPageActivity.getInstance().getPis();
		switch (groupPosition) {
		case 0:
			break;
		case 1:
			// getChildrenCount gives this group one more child than there are numbers, and that
			// last position becomes the add row. For example, with two numbers, positions 0 and 1
			// show numbers and position 2 opens OpenPhoneActivity.
			if (childPosition == pis.size()) {
				view = View.inflate(mContext,
						R.layout.item_mine_phones_child_add, null);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ma, OpenPhoneActivity.class);
						ma.startActivity(intent);
					}

				});
			} else {
				final PhoneInfoEntity pie = pis.get(childPosition);
				view = View.inflate(mContext, R.layout.item_mine_phones_child,
						null);
				final TextView item_number = (TextView) view
						.findViewById(R.id.item_number);
				item_number.setText(pie.getPhone());
				AppContext ac = (AppContext) mContext.getApplicationContext();
				// The card number is looked up by the phone as a string; any value other than 2 or
				// 3 keeps the card1 icon.
				int cardNum = ac.getCardNumber("" + pie.getPhone());
				Drawable drawable = mContext.getResources().getDrawable(
						R.drawable.card1);
				if (cardNum == 2) {
					drawable = mContext.getResources().getDrawable(
							R.drawable.card2);
				} else if (cardNum == 3) {
					drawable = mContext.getResources().getDrawable(
							R.drawable.card3);
				}
				// setCompoundDrawables draws nothing useful unless the drawable already has
				// bounds, so the intrinsic minimum size is applied first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				item_number.setCompoundDrawablePadding(10);
				item_number.setCompoundDrawables(drawable, null, null, null);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						{
							// The child position is passed as the index of the chosen number in
							// the shared list.
							MainPageActivity.getInstance().setCurNum(
									childPosition);

							// This updates the group header that is already shown in the list, so
							// the new current number appears without rebuilding the adapter. A header
							// scrolled out of the list shows it when it is bound again.
							TextView group_number = (TextView) parent
									.findViewById(R.id.item_mine_phones_phone);
							if (group_number != null) {
								group_number.setText(ma.getPhoneNum());
							}
							// Lets the main page pick up the newly selected number.
							MainPageActivity.getInstance()
									.refreshVoiceActivity();
						}
					}
				});
				view.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// With one or no numbers the last number cannot be deleted; returning
						// false leaves the press unconsumed, so releasing still runs the click
						// listener and selects the number.
						if(pis.size()<=1)
						{
							return false;
						}
						// The entry is read again at press time, only to put its number in the
						// dialog text.
						final PhoneInfoEntity pie = pis.get(childPosition);
						String phone = pie.getPhone();
						String content = "你要删除号码" + phone + "吗？";
						ma.showAlertDialog("提示", content,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Deletion uses the position captured when the row was
										// bound, so the list must not have been reordered in
										// between.
										ma.deletePhone(childPosition);
									}
								}, null, null);
						// Returning true consumes the long press, so releasing does not also run
						// the click listener above and switch to this number.
						return true;
					}
				});
			}
			break;
		case 2:// 会员
			view = View.inflate(mContext, R.layout.item_mine_vip_child, null);
			final ImageView item_message_switch = (ImageView) view
					.findViewById(R.id.item_message_switch);
			final ImageView item_weixin_switch = (ImageView) view
					.findViewById(R.id.item_weixin_switch);
			FrameLayout item_weixin = (FrameLayout) view
					.findViewById(R.id.item_weixin);
			FrameLayout item_message = (FrameLayout) view
					.findViewById(R.id.item_message);

			final AppContext ac = (AppContext) ma
					.getApplication();
			final User user = ac.getLoginInfo();
			// The member type, OpenID and remindType are captured once per bind; the listeners
			// below compare against these values, not against later changes.
			final int vip_type = user.getType();
			final String weixin = user.getOpenID();
			final int remindType = user.getRemindType();
			// remindType is read as bit flags: bit 4 turns on the message reminder, and bit 8 the
			// WeChat reminder. For example, 12 turns both on, 4 only the message one, and 0
			// neither.
			message_switch_flag = ((remindType & 4) == 4);
			if (message_switch_flag) {
				item_message_switch
						.setImageResource(R.drawable.switch_on_button);
			} else {
				item_message_switch
						.setImageResource(R.drawable.switch_off_button);
			}

			weixin_switch_flag = ((remindType & 8) == 8);
			LogUtil.e("MineAdapter","remindType:"+remindType+",message_switch_flag:"+message_switch_flag+",weixin_switch_flag:"+weixin_switch_flag);
			if (weixin_switch_flag) {
				item_weixin_switch
						.setImageResource(R.drawable.switch_on_button);
			} else {
				item_weixin_switch
						.setImageResource(R.drawable.switch_off_button);
			}
			item_message.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(vip_type==1)// 不是会员 跳转到充值界面
					{
						Intent intent = new Intent(mContext,
								ReChargeActivity.class);
						mContext.startActivity(intent);
					}
					else
					{
						// Flipping the shared field keeps its state across clicks without
						// rebinding, so the add and subtract below stay paired for each on and
						// off.
						message_switch_flag=!message_switch_flag;	
						if(message_switch_flag)
						{
							item_message_switch
							.setImageResource(R.drawable.switch_on_button);
							// This adds to or subtracts from the user's current value, so a change
							// the other switch made since binding stays. For example, 8 becomes 12
							// when turning on and goes back to 8 when turning off.
							user.setRemindType(user.getRemindType() + 4);
						}
						else
						{
							item_message_switch
							.setImageResource(R.drawable.switch_off_button);
							user.setRemindType(user.getRemindType() - 4);
						}
						// The same User object returned by getLoginInfo is passed on with its
						// updated remindType.
						ma.modifyUserInfo(user);
					}
					
				}
			});
			item_weixin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(vip_type==1)// 不是会员 跳转到充值界面
					{
						Intent intent = new Intent(mContext,
								ReChargeActivity.class);
						mContext.startActivity(intent);
					}
					else
					{
						// An OpenID that is null or shorter than 3 characters counts as no linked
						// WeChat account, so the user is sent to MyInfoActivity instead of
						// toggling the switch.
						if (weixin == null || weixin.length()<3) {
							Intent intent = new Intent(mContext,
									MyInfoActivity.class);
							mContext.startActivity(intent);
						}
						else
						{
							weixin_switch_flag = !weixin_switch_flag;
							if(weixin_switch_flag)
							{
								item_weixin_switch
								.setImageResource(R.drawable.switch_on_button);
								user.setRemindType(user.getRemindType() + 8);
							}
							else
							{
								item_weixin_switch
								.setImageResource(R.drawable.switch_off_button);
								user.setRemindType(user.getRemindType() - 8);
							}
							ma.modifyUserInfo(user);
						}
					}
					
				}
			});
			break;
		case 3:
			break;
		case 4:
			view = View.inflate(mContext, R.layout.item_mine_mail_child, null);
			break;
		case 5:// 语音信箱
			view = View.inflate(mContext, R.layout.item_mine_voice_mail_child,
					null);
			// getChildrenCount gives this group exactly one child for each number, so
			// childPosition indexes the list directly.
			final PhoneInfoEntity pie = pis.get(childPosition);
			TextView item_number = (TextView) view
					.findViewById(R.id.item_number);
			item_number.setText(pie.getPhone() + "");
			ImageView item_switch = (ImageView) view
					.findViewById(R.id.item_switch);
			
			// A nonzero value is shown as the voice mail switch being on.
			if (pie.getIsLeaveWord_unable() != 0) {
				item_switch.setImageResource(R.drawable.switch_on_button);
			} else {
				item_switch.setImageResource(R.drawable.switch_off_button);
			}
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The entry is read again at click time, so each click sees the result of the
					// previous one. Turning off happens at once, while turning on waits for the
					// user to confirm the fee dialog.
					if (pis.get(childPosition).getIsLeaveWord_unable() != 0) {
						pis.get(childPosition).setIsLeaveWord_unable(0);
						// The changed entry is handed to MineActivity with its handler so the
						// setting can be sent out; the local value was already changed before this
						// call.
						ma.setPhoneInfo(ma.mHandler,
								pis.get(childPosition));
					} else {
						ma.showAlertDialog(
								"提示",
								"重要提示：语音信箱受业务特点的影响，会产生0.7元/分的费用，该费用由运营商收取，本软件不涉及任何费用。请谨慎开启，土豪请忽略。",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										pis.get(childPosition)
												.setIsLeaveWord_unable(1);
										ma.setPhoneInfo(ma.mHandler,
												pis.get(childPosition));
									}
								}, null, null);
					}
				}
			});
			break;
		// Each of the three buttons hands a different platform constant to
		// MineActivity.directShare.
		case 6:// 分享
			view = View.inflate(mContext, R.layout.item_mine_share_child, null);
			LinearLayout s_weixin = (LinearLayout) view
					.findViewById(R.id.s_weixin);
			s_weixin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ma.directShare(SHARE_MEDIA.WEIXIN);
				}
			});

			LinearLayout s_fri = (LinearLayout) view.findViewById(R.id.s_fri);
			s_fri.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ma.directShare(SHARE_MEDIA.WEIXIN_CIRCLE);
				}
			});

			LinearLayout s_qq = (LinearLayout) view.findViewById(R.id.s_qq);
			s_qq.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ma.directShare(SHARE_MEDIA.QQ);
				}
			});
			break;
		default:
			break;

		}
		return view;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Positions without their own case keep 0, so they show no children.
		int ret = 0;
		final MineActivity mContext = (MineActivity) this.mContext;
		final ArrayList<PhoneInfoEntity> pis = MainPageActivity.getInstance().getPis();
		switch (groupPosition) {
		case 0:
			break;
		case 1:
			ret = pis.size() + 1; // 加一，作为多余的位置添加号码
			break;
		case 2:
			ret = 1;
			break;
		case 3:
			break;
		case 4:
			ret = 0;
			break;
		case 5:
			// One voice mail row for each number, with no extra add row, unlike group 1.
			ret = pis.size();
			break;
		case 6:
			ret = 1;
			break;
		case 7:
			break;
		case 8:
			break;
		default:
			break;
		}
		return ret;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = convertView;
		// Both this cast and the MineActivity cast below need the adapter's context to be a
		// MineActivity.
		AppContext ac = (AppContext) ((MineActivity) mContext)
				.getApplication();
		MineActivity ma = (MineActivity) mContext;
		// Unlike the child methods, the header is chosen by the id stored at this position.
		int id = mList.get(groupPosition);
		switch (id) {
		case 0:
			view = View.inflate(mContext, R.layout.item_mine_title, null);
			String userName = ac.getLoginInfo().getName();
			TextView h_top_name = (TextView) view
					.findViewById(R.id.h_top_name);
			// An empty name shows a prompt to log in with WeChat instead.
			if (userName.length() == 0) {
				h_top_name.setText("微信登录");
			} else {
				h_top_name.setText(userName);
			}
			CircleImageView item_mine_title_head = (CircleImageView) view
					.findViewById(R.id.item_mine_title_head);
			// A head image path longer than 5 characters counts as set and is loaded from
			// URLs.URL_IMG_HOST plus that path; otherwise the layout's default image stays.
			if ((ac.getLoginInfo().getHeadImg().toString())
					.length() > 5) {
				UIHelper.showUserFace(
						item_mine_title_head,
						URLs.URL_IMG_HOST
								+ ac.getLoginInfo().getHeadImg()
										.toString());
			}
			break;
		case 1:
			view = View.inflate(mContext, R.layout.item_mine_phones, null);
			TextView item_mine_phones_phone = (TextView) view
					.findViewById(R.id.item_mine_phones_phone);
			// This is the same value the phone child click writes into the visible header after
			// changing the current number.
			String phoneNum = ma.getPhoneNum();
			item_mine_phones_phone.setText(phoneNum);
			ImageView item_mine_phones_arrow = (ImageView) view
					.findViewById(R.id.item_mine_phones_arrow);
			// The arrow points up while the group is expanded and right while it is collapsed,
			// updated whenever the header is bound again.
			if (isExpanded) {
				item_mine_phones_arrow
						.setImageResource(R.drawable.mine_phones_arrow_up);
			} else {
				item_mine_phones_arrow
						.setImageResource(R.drawable.mine_phones_arrow_right);
			}
			break;
		case 2:
			view = View.inflate(mContext, R.layout.item_mine_vip, null);
			TextView tv = (TextView) view.findViewById(R.id.mine_vip_tv);
			AppContext ac1 = (AppContext) ((MineActivity) mContext)
					.getApplication();
			int type = ac1.getLoginInfo().getType();
			// A type that matches none of the four constants leaves the text as the layout sets
			// it.
			if (type == User.VIP_NO) {
				tv.setText("非会员");
			} else if (type == User.VIP_1MONTH) {
				tv.setText("月会员");
			} else if (type == User.VIP_3MONTH) {
				tv.setText("季会员");
			} else if (type == User.VIP_12MONTH) {
				tv.setText("年会员");
			}
			ImageView item_mine_vip_arrow = (ImageView) view
					.findViewById(R.id.item_mine_vip_arrow);
			if (isExpanded) {
				item_mine_vip_arrow
						.setImageResource(R.drawable.mine_phones_arrow_up);

			} else {
				item_mine_vip_arrow
						.setImageResource(R.drawable.mine_phones_arrow_right);
			}
			break;
		case 3:
			view = View.inflate(mContext, R.layout.item_mine_call_screen, null);
			ImageView call_screen_switch = (ImageView) view
					.findViewById(R.id.call_screen_switch);
			// Only the switch image comes from the stored preference here; no click listener is
			// attached in this adapter.
			if (PreferenceUtils.showCallScreen(mContext)) {
				call_screen_switch.setImageResource(R.drawable.switch_on_button);
			} else {
				call_screen_switch
						.setImageResource(R.drawable.switch_off_button);
			}
			break;
		case 4:
			view = View.inflate(mContext, R.layout.item_mine_mail, null);
			break;
		case 5:
			view = View.inflate(mContext, R.layout.item_mine_voice_mail, null);
			break;
		case 6:
			view = View.inflate(mContext, R.layout.item_mine_share, null);
			break;
		case 7:
			view = View.inflate(mContext, R.layout.item_mine_advice, null);
			break;
		case 8:
			view = View.inflate(mContext, R.layout.item_mine_about, null);
			break;
		// An id outside 0 to 8 returns convertView unchanged.
		default:
			break;
		}

		return view;
	}

	// 判断ID编号是否稳定
	@Override
	public boolean hasStableIds() {
		// Every group and child id is 0, so ids cannot be stable.
		return false;
	}

	// 二级项目是否可选中
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows act through their own click listeners, not through list selection.
		return false;
	}

	/**
	 * Removes the stored authorization for the given platform through MineActivity's controller
	 * and only logs the result: status 200 counts as success, and any other status is logged as a
	 * failure with its code.
	 */
	private void logout(final SHARE_MEDIA platform) {
		final MineActivity ma = (MineActivity) mContext;
		ma.mController.deleteOauth(mContext, platform,
				new SocializeListeners.SocializeClientListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status, SocializeEntity entity) {
						String showText = "解除" + platform.toString() + "平台授权成功";
						if (status != 200) {
							showText = "解除" + platform.toString() + "平台授权失败["
									+ status + "]";
						}
						LogUtil.e("Share", showText);
					}
				});

	}

}
