/*
 * Picks a carrier code for a phone number from its leading digits, then builds the dial string
 * that turns one kind of call forwarding on or off for that carrier. getProvider returns one of
 * the PROVIDER_ constants, and those are the values getNumberSetCode branches on as ProviderType.
 * When a forwarding type is switched on, getNumberSetCode also saves the built string as a contact
 * through ContactService, so it needs a working Context.
 */
package com.rentavel.app.api;

import android.content.Context;

import com.rentavel.app.message.ContactService;

public class ToCall {

	// 移动号段，运营商代号为3014
	public static final String YIDONG[] = { "134", "135", "136", "137", "138", "139", "147", "150", "151", "152", "157", "158", "159","182","183","184","187","188"}; 
	// 联通号段，运营商代号为3015
	public static final String LIANTONG[] = { "130", "131", "132", "155", "156","185","186","145" }; 
	// 电信号段，运营商代号为3016
	public static final String DIANXIN[] = { "133", "153", "180", "189","181","177" }; 
	//运营商代号
	public static final int PROVIDER_YD=3014;
	public static final int PROVIDER_LT=3015;
	public static final int PROVIDER_DX=3016;
	//被叫后缀
	public static final String TO_ALL = "05550100163";
	public static final String TO_BUSY = "05550100164";
	public static final String TO_NO = "05550100165";
	public static final String TO_UN = "05550100166";
	/**
	 * These select the switch branch in getNumberSetCode; BUSY, NO and UN each pair with the
	 * suffix constant of the same name, while TO_TYPE_ALL has no branch, so passing it yields an
	 * empty string and saves no contact.
	 */
	public static final int TO_TYPE_ALL = 1;
	public static final int TO_TYPE_BUSY = 2;
	public static final int TO_TYPE_NO = 3;
	public static final int TO_TYPE_UN = 4;

	// 通过电话号码获取运营商信息
	public static int getProvider(String tel) {
		// The four-digit 170x prefixes are checked before the three-digit tables; a null tel
		// throws NullPointerException here.
		if (tel.startsWith("1700"))
			return PROVIDER_DX;
		if (tel.startsWith("1705"))
			return PROVIDER_YD;
		if (tel.startsWith("1709"))
			return PROVIDER_LT;
		
		// Tables are scanned in the order YIDONG, LIANTONG, DIANXIN and the first prefix match
		// wins; for example 18912345678 misses the first two tables, matches 189 and returns 3016.
		for (int i = 0; i < YIDONG.length; i++) {
			if (tel.startsWith(YIDONG[i]))
				return PROVIDER_YD;
		}

		for (int i = 0; i < LIANTONG.length; i++) {
			if (tel.startsWith(LIANTONG[i]))
				return PROVIDER_LT;
		}

		for (int i = 0; i < DIANXIN.length; i++) {
			if (tel.startsWith(DIANXIN[i]))
				return PROVIDER_DX;
		}

		// Any number that matches no prefix, including an empty string, falls back to PROVIDER_YD.
		return PROVIDER_YD;

	}
	/**
	 * 拼串方法
	 * 
	 * @param mcontext
	 * @param ToType 被叫用的后缀
	 * @param ProviderType 运营商代号
	 * @param isOn 开启或关闭
	 * @return 拨打的设置码
	 */
	public static String getNumberSetCode(Context mcontext,int ToType,int ProviderType,boolean isOn){
		//最后拨打的合法号码
		String NumberSetCode = "";
		String NumberName = "";
		switch (ToType) {
		//未接
		case TO_TYPE_UN:
			if (isOn) {
				NumberName = "AA开启来电提醒AA";
				if(ProviderType==PROVIDER_YD){
					// %23 is the URL-encoded '#', and the returned string keeps these escapes.
					NumberSetCode = "**62*" + TO_UN + "%23";
				}else if(ProviderType==PROVIDER_LT){
					NumberSetCode = "**62*" + TO_UN + "%23";
				}else if(ProviderType==PROVIDER_DX){
					NumberSetCode = "*920" + TO_UN;
				}
			}else {
				if(ProviderType==PROVIDER_YD){
					NumberSetCode = "%23%2362%23";
				}else if(ProviderType==PROVIDER_LT){
					NumberSetCode = "%23%2362%23";
				}else if(ProviderType==PROVIDER_DX){
					NumberSetCode = "*920";
				}
			}
			break;
			//无应答
		case TO_TYPE_NO:
			if (isOn) {
				NumberName = "AA开启无应答来电提醒AA";
				if(ProviderType==PROVIDER_YD){
					NumberSetCode = "**61*" + TO_NO + "%23";
				}else if(ProviderType==PROVIDER_LT){
					NumberSetCode = "**61*" + TO_NO + "*%23";
				}else if(ProviderType==PROVIDER_DX){
					NumberSetCode = "*920" + TO_NO;
				}
			}else{
				if(ProviderType==PROVIDER_YD){
					NumberSetCode = "%23%2361%23";
				}else if(ProviderType==PROVIDER_LT){
					NumberSetCode = "%23%2361%23";
				}else if(ProviderType==PROVIDER_DX){
					NumberSetCode = "*920";
				}
			}
			break;
			//忙时
		case TO_TYPE_BUSY:
			if (isOn) {
				NumberName = "AA开启忙时来电提醒AA";
				if(ProviderType==PROVIDER_YD){
					NumberSetCode = "**67*" + TO_BUSY + "%23";
				}else if(ProviderType==PROVIDER_LT){
					NumberSetCode = "**67*" + TO_BUSY + "%23";
				}else if(ProviderType==PROVIDER_DX){
					NumberSetCode = "*900" + TO_BUSY;
				}
			}else{
				if(ProviderType==PROVIDER_YD){
					NumberSetCode = "%23%2367%23";
				}else if(ProviderType==PROVIDER_LT){
					NumberSetCode = "%23%2367%23";
				}else if(ProviderType==PROVIDER_DX){
					NumberSetCode = "*900";
				}
			}
			break;
		}
		/*开启时把设置码存为联系人*/
		if(NumberName.length()>5){
			// NumberName is only assigned when isOn is true, so a contact is saved only when
			// enabling; the stored number has each %23 turned back into '#', so busy-on for
			// PROVIDER_YD stores **67*, then TO_BUSY, then #.
			ContactService cs=new ContactService(mcontext);
			cs.insertContact(NumberName, NumberSetCode.replace("%23", "#"));
		}
		
		return NumberSetCode; 
	}
}
