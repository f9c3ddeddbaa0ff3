/*
 * Builds fixed local content: a long notice text and four MissPhoneEntity entries shown as
 * assistant items. Each msg* method returns a new entity with ID 0, empty called, caller and
 * account fields, the current time, wait length "1" and card number 100. Only the name, the area
 * text and the type code differ between them. The app name is read from resources at call time, so
 * the stored Context must still be usable then.
 */
package com.rentavel.app;

import android.content.Context;

import com.rentavel.app.bean.MissPhoneEntity;

/**
 * 用于本地推送消息内容的长文本及小秘书对实现内容
 *
 */
public class MessageConfig {
	/**
	 * In the shown code, this is used only to look up the app_name string resource.
	 */
	Context context;
	public MessageConfig(Context context) {
		this.context = context;
	}

	public String getNoticeContent(){
		// Inserts the app name several times into a fixed explanation of the start-on-boot and
		// background permissions, followed by three usage scenarios.
		String content = context.getString(R.string.app_name)+",是一款24小时为您服务的软件,为了能及时将来电信息及时送达,需要您给予软件开机启动和后台运行的权限.\n\n"+context.getString(R.string.app_name)+"的技术特点:\n体积仅有2M,几乎不占手机空间,即便更新也不会超过5M;\n完全超越电信/联通/移动的"+context.getString(R.string.app_name)+"功能,每个月为您节省3元.\n\n应用场景:\n离线时:关机、没电、乘飞机、不在服务区\n忙碌中:开会、运动、开车\n\n应用场景1:\n某君A坐飞机从广州前往北京,使用飞行模式或者关机近三小时,在此期间重要客户打来电话,通过"+context.getString(R.string.app_name)+"的语音回复,得到A在飞机上的信息.A在落地后打开手机,收到"+context.getString(R.string.app_name)+"提醒,回拨电话给客户.\n\n应用场景2:\n某君B使用苹果手机,因为工作沟通较多,经常遇到电量不足的情况,B在手机上安装了"+context.getString(R.string.app_name)+",设置当没电关机遇到来电时,通过"+context.getString(R.string.app_name)+"回复“电量不足关机,稍后我再回复”.\n\n应用场景3:\n某君C有两个手机,其中安卓手机关机/没电/没带,只带了苹果手机.苹果手机安装了"+context.getString(R.string.app_name)+",当客户给C的安卓手机打电话时未接,C可使用苹果手机查看安卓手机的漏接电话并回复.";
		return content;
	}

	public MissPhoneEntity msgFirstUse(){
		MissPhoneEntity mHelp = new MissPhoneEntity();
		mHelp.setID(0);
		mHelp.setName("新用户使用引导");
		mHelp.setCalled("");	
		mHelp.setCaller("");			
		mHelp.setAccount("");		
		// The timestamp is taken at build time, so each call gets a fresh time.
		mHelp.setCallTime(App.getCurrentTime());		
		mHelp.setWaitLong("1");		
		mHelp.setArea("玩转来电提醒，最好用的电话秘书");	
		// Each builder has its own type code: 100 for open membership, 101 for welcome, 102 for
		// voice response and 103 for the first-use guide.
		mHelp.setType(103);		
		mHelp.setCardNum(100);
		return mHelp;
	}
	public MissPhoneEntity msgVoiceResponse(){
		MissPhoneEntity meWelcome = new MissPhoneEntity();
		meWelcome.setID(0);
		meWelcome.setName("语音应答，电话秘书台");		
		meWelcome.setCalled("");			
		meWelcome.setCaller("");			
		meWelcome.setAccount("");		
		meWelcome.setCallTime(App.getCurrentTime());		
		meWelcome.setWaitLong("1");		
		meWelcome.setArea("录制语音应答，让来电感受你的声音关怀");	
		meWelcome.setType(102);
		meWelcome.setCardNum(100);
		return meWelcome;
	}
	public MissPhoneEntity msgOpenVip(){
		MissPhoneEntity meWelcome = new MissPhoneEntity();
		meWelcome.setID(0);
		meWelcome.setName("开通会员");		
		meWelcome.setCalled("");			
		meWelcome.setCaller("");			
		meWelcome.setAccount("");		
		meWelcome.setCallTime(App.getCurrentTime());		
		meWelcome.setWaitLong("1");		
		meWelcome.setArea("点击开通会员");	
		meWelcome.setType(100);		
		meWelcome.setCardNum(100);
		return meWelcome;
	}
	public MissPhoneEntity msgWelCome(){
		MissPhoneEntity meWelcome = new MissPhoneEntity();
		meWelcome.setID(0);
		// The name and area text embed the app name from resources.
		meWelcome.setName("欢迎使用"+context.getString(R.string.app_name));		
		meWelcome.setCalled("");			
		meWelcome.setCaller("");			
		meWelcome.setAccount("");		
		meWelcome.setCallTime(App.getCurrentTime());		
		meWelcome.setWaitLong("1");		
		meWelcome.setArea("开通"+context.getString(R.string.app_name)+"有惊喜，免费特享会员服务");	
		meWelcome.setType(101);		
		meWelcome.setCardNum(100);
		return meWelcome;
	}
}
