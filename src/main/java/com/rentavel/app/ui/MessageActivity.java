/*
 * Shows a paged, pull-to-refresh list of MissPhoneEntity records under a cycling ad banner, and
 * downloads and plays remote sound clips. onCreate fills the list from AppContext's cache and
 * starts the ad fetch; refresh() later creates mHandler and, when checkIsOpen passes, starts the
 * network load. Each fetch runs getMissPhone on a worker thread and posts a Message whose what
 * code picks the handler branch; a full page load then chains into an unread fetch whose entries
 * are inserted and announced by broadcast. currentPage and pageSize are shared by the pull
 * listeners and the worker threads, and currentPage is rolled back when a load-more fails.
 */
package com.rentavel.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;

import cn.androiddevelop.cycleviewpager.lib.CycleViewPager;

import com.bumptech.glide.Glide;
import com.rentavel.app.AppConfig;
import com.rentavel.app.AppContext;
import com.rentavel.app.AppException;
import com.rentavel.app.MessageConfig;
import com.rentavel.app.R;
import com.rentavel.app.adapter.MessageAdapter;
import com.rentavel.app.api.ToCall;
import com.rentavel.app.bean.ADInfo;
import com.rentavel.app.bean.Advertment;
import com.rentavel.app.bean.MissPhoneEntity;
import com.rentavel.app.bean.PhoneInfoEntity;
import com.rentavel.app.bean.Result;
import com.rentavel.app.bean.User;
import com.rentavel.app.sqlite.MissPhoneDB;
import com.rentavel.app.util.FileUtils;
import com.rentavel.app.util.LogUtil;
import com.rentavel.app.util.PreferenceUtils;
import com.rentavel.app.util.UIHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends
		BaseActivity implements  View.OnClickListener,PullToRefreshBase.OnRefreshListener2 {
	private PullToRefreshListView messageListPull = null ;
	private ListView messageList;
	private MessageAdapter messageAdapter = null;
	private User lastUser = new User();
	private View header;
	/**
	 * While true, the download loop in loadSound keeps reading chunks; playURLSound sets it and
	 * the PLAY_NET_SOUND_OK branch clears it.
	 */
	boolean interceptFlag = false;
	/**
	 * One-based page index passed to getMyMissPhone; pull-down resets it to 1 and pull-up
	 * increments it before the fetch starts.
	 */
	public  int currentPage=1;
	public  int pageSize=10;
	/**
	 * Message codes: a success code's negation is its failure code, and GET_UNREAD_PHONES_OK,
	 * GET_MISS_PHONES_OK and LOAD_MORE_OK double as the request type given to getMissPhone.
	 */
	public static final int GET_MISS_PHONES_OK = 2;
	public static final int GET_MISS_PHONES_ERROR = -2;	
	public static final int GET_UNREAD_PHONES_OK = 3;
	public static final int GET_UNREAD_PHONES_ERROR = -3;
	public static final int REFREASH_OK = 20001;
	public static final int REFREASH_ERROR = -20001;
	public static final int LOAD_MORE_OK = 30001;
	public static final int LOAD_MORE_ERROR = -30001;
	public static final int PLAY_NET_SOUND_OK = 4;
	public static final int PLAY_NET_SOUND_ERROR = -4;	//播放声音
	ArrayList<MissPhoneEntity> mList = new ArrayList<MissPhoneEntity>();
	private int UnreadNumber = 0;
	/**
	 * Assigned only in initData, so getMissPhone calls from the pull listeners and the messages
	 * posted by loadSound need refresh() to have run first.
	 */
	private Handler mHandler;
	
	  private CycleViewPager cycleViewPager;  //头部vp
	  private List<ImageView> views = new ArrayList<ImageView>();
	  private List<ADInfo> infos = new ArrayList<ADInfo>();
	  /**
	   * Banner taps reach dealAdClick only while the pager is in cycle mode, which setAds switches
	   * on.
	   */
	  private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener(){
		  @Override
		  public void onImageClick(ADInfo info, int position, View imageView) { 
			  if (MessageActivity.this.cycleViewPager.isCycle()) {
					dealAdClick(info.getContent());
				}
		  }
	  };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		// initView runs first because it looks up cycleViewPager, which the ad result later fills
		// through setAds.
		initView();
		getAds();
	}

	@SuppressLint("NewApi")
	private void initView() {

		messageListPull = (PullToRefreshListView)this.findViewById(R.id.messageList);  
		messageListPull.setOnRefreshListener(this);
		// BOTH enables pull-down (full reload from page 1) and pull-up (next page) through the two
		// OnRefreshListener2 callbacks at the end.
		messageListPull.setMode(PullToRefreshBase.Mode.BOTH);
		// 实际的LsitView对象  
		messageList = messageListPull.getRefreshableView(); 
		// Inflated against the list for its layout params but not attached; addHeaderView places
		// it as the list's first row.
		header = getLayoutInflater().inflate(R.layout.message_ads_header, messageList,false);  
		cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
		
		messageList.addHeaderView(header);
		messageList.setLayoutAnimation(getListAnim());
		messageAdapter = new MessageAdapter(mList, this);
		messageList.setAdapter(messageAdapter);

		AppContext ac = (AppContext) getApplication();
		// The cached first page (currentPage 1, pageSize 10) is read synchronously so the list has
		// content before any network call.
		messageAdapter.cleanList();
		//AppContext对象读取缓存中保存的漏电记录
		ArrayList<MissPhoneEntity> TempMissList = ac.getCacheList(null, currentPage, pageSize);

		// Guide entries pad short pages: an empty cache gets both the voice-response and first-use
		// entries, a short one only the voice-response entry. With pageSize 10, a cache of 8 gives
		// 8+1=9<10 and one entry is added; a cache of 9 gives 10, so none.
		if(TempMissList.size() <= 0){
			MessageConfig msc = new MessageConfig(this);
			MissPhoneEntity meWelcome = msc.msgVoiceResponse();
			TempMissList.add(meWelcome);
			MissPhoneEntity mHelp = msc.msgFirstUse();
			TempMissList.add(mHelp);
		} else if (TempMissList.size()+1 < pageSize) {
			MessageConfig msc = new MessageConfig(this);
			MissPhoneEntity meWelcome = msc.msgVoiceResponse();
			TempMissList.add(meWelcome);
		}
		messageAdapter.appendToList(TempMissList);
		messageAdapter.notifyDataSetChanged();
	}

	private void initData() {
		// The no-argument Handler binds to the calling thread's Looper, so initData must run on
		// the UI thread for the list updates below.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// obj carries the downloaded file path; a message without obj only clears
				// interceptFlag and plays nothing.
				case PLAY_NET_SOUND_OK:
					interceptFlag = false;
					if(msg.obj!=null){
						String filePath = msg.obj.toString();
						File soundFile = new File(filePath);
						if (soundFile.exists()) {
							// A fresh player per clip, released either by the completion listener
							// or in the catch block.
							MediaPlayer mp = new MediaPlayer();
							mp.reset();
							try {  
								mp.setDataSource(filePath);  
								mp.prepare();  
								mp.start(); 
								// Completion posts PLAY_NET_SOUND_OK with no obj, which lands in
								// this branch and only clears interceptFlag.
								mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									
									@Override
									public void onCompletion(MediaPlayer arg0) {
										arg0.release();
										mHandler.sendEmptyMessage(PLAY_NET_SOUND_OK);
									}
								});
							} catch(Exception e) {  
								// This failure message has no obj, so the PLAY_NET_SOUND_ERROR
								// branch shows no toast for it.
								mp.release();
								mHandler.sendEmptyMessage(PLAY_NET_SOUND_ERROR);
							} 
						}
					}
					break;
				case PLAY_NET_SOUND_ERROR:
					if (msg.obj != null) {
						UIHelper.ToastMessage(getApplicationContext(), msg.obj.toString());
					}
					break;
				// Full reload: the adapter is emptied, the page gets guide entries by the same
				// rule as initView, and the unread fetch follows.
				case GET_MISS_PHONES_OK:
					messageListPull.onRefreshComplete();
					messageAdapter.cleanList();
					ArrayList<MissPhoneEntity> missAll = (ArrayList<MissPhoneEntity>)msg.obj;
					if(missAll.size() <= 0){
						MessageConfig msc = new MessageConfig(MessageActivity.this);
						MissPhoneEntity meWelcome = msc.msgVoiceResponse();
						missAll.add(meWelcome);
						MissPhoneEntity mHelp = msc.msgFirstUse();
						missAll.add(mHelp);
					} else if (missAll.size()+1 < pageSize) {
						MessageConfig msc = new MessageConfig(MessageActivity.this);
						MissPhoneEntity meWelcomeMiss = msc.msgVoiceResponse();
						missAll.add(meWelcomeMiss);
					}
					messageAdapter.appendToList(missAll);
					// Chained after the page is in place so InsertToList works on the freshly
					// loaded list.
					getMissPhone(mHandler,GET_UNREAD_PHONES_OK);
					break;
				case GET_MISS_PHONES_ERROR:
					messageListPull.onRefreshComplete();
					UIHelper.ToastMessage(getApplicationContext(), "无法获取漏电列表");
				    break;
				case GET_UNREAD_PHONES_OK:
					messageListPull.onRefreshComplete();
					ArrayList<MissPhoneEntity> missUnRead = (ArrayList<MissPhoneEntity>)msg.obj;
					UnreadNumber = missUnRead.size();
					LogUtil.e("Message", "UnreadNumber:" + UnreadNumber);
					// Unread entries are inserted and the notice tip shown through a
					// "com.rentavel.notice" broadcast; with none the same broadcast hides the tip.
					if(UnreadNumber > 0){
						messageAdapter.InsertToList(missUnRead);
						UnreadNumber = 0;
						Intent intent = new Intent();
						intent.setAction("com.rentavel.notice");
						intent.putExtra("msg", "show_notice_tip");
						sendBroadcast(intent);
					}else{
						Intent intent = new Intent();
						intent.setAction("com.rentavel.notice");
						intent.putExtra("msg", "hide_notice_tip");
						sendBroadcast(intent);
					}
					break;
				case GET_UNREAD_PHONES_ERROR:
					// On unread failure the list is cleared and its page fetched again as a plain
					// page load, which does not chain back into the unread fetch.
					messageListPull.onRefreshComplete();
					messageAdapter.cleanList();
					getMissPhone(mHandler,LOAD_MORE_OK);
					UIHelper.ToastMessage(getApplicationContext(), "无法获取未读漏电列表");
					break;
				case REFREASH_ERROR:
					UIHelper.ToastMessage(getApplicationContext(), "无法获取未读漏电列表");
					messageListPull.onRefreshComplete();
					break;
				// Posted by getMissPhone when AppException is thrown; arg1 holds the requested
				// action so only a failed load-more gives back its page.
				case -999:
					messageListPull.onRefreshComplete();
					// A failed load-more gives its page back, so the next pull-up asks for it again.
					if (msg.arg1 == LOAD_MORE_OK) {
						currentPage--;
					}
					UIHelper.ToastMessage(getApplicationContext(),
							R.string.load_error);
					break;
				// Appends the next page; with pageSize 10 and no guide entry at the end, a page of
				// 4 gives 5<10 and one voice-response entry is appended.
				case LOAD_MORE_OK:
					messageListPull.onRefreshComplete();
					ArrayList<MissPhoneEntity> missAll_more = (ArrayList<MissPhoneEntity>)msg.obj;
					// A list that already ends with a guide entry (ID 0) gets no second one.
					boolean guided = !messageAdapter.mList.isEmpty()
							&& messageAdapter.mList.get(messageAdapter.mList.size() - 1).getID() == 0;
					if(missAll_more.size() <= 0 && !guided){
						MessageConfig msc = new MessageConfig(MessageActivity.this);
						MissPhoneEntity meWelcome = msc.msgVoiceResponse();
						missAll_more.add(meWelcome);
						MissPhoneEntity mHelp = msc.msgFirstUse();
						missAll_more.add(mHelp);
					} else if (missAll_more.size()+1 < pageSize && !guided) {
						MessageConfig msc = new MessageConfig(MessageActivity.this);
						MissPhoneEntity meWelcome = msc.msgVoiceResponse();
						missAll_more.add(meWelcome);
					}
					messageAdapter.appendToList(missAll_more);
					break;
				case LOAD_MORE_ERROR:
					messageListPull.onRefreshComplete();
					// getMyMissPhone returned null for the page, so the increment made by
					// onPullUpToRefresh is undone.
					currentPage--;
					break;
				}
			}
		};
		// Starts every refresh from the first page.
		currentPage=1;
		ArrayList<PhoneInfoEntity> pis = MainPageActivity.getInstance().getPis();
		// With checkIsOpen true the first page is fetched; otherwise a welcome entry is shown and
		// the open notice offered.
		boolean isOpen = checkIsOpen(pis);
		if (isOpen) {
			getMissPhone(mHandler,GET_MISS_PHONES_OK);
		}else {
			if ( messageAdapter.mList.isEmpty()) {
				MessageConfig msc = new MessageConfig(this);
				MissPhoneEntity meWelcome = msc.msgWelCome();
				messageAdapter.mList.add(meWelcome);
				messageAdapter.notifyDataSetChanged();
			}
			// The counter lives in preferences, so the open notice is shown only while it is below
			// 1 and is counted up each time.
			int welcomeNoticeNum = PreferenceUtils.getWelcomeNoticeNum(getApplicationContext());
			if (welcomeNoticeNum < 1) {
				MainPageActivity.getInstance().ShowOpenNotice(MainPageActivity.getInstance());
				PreferenceUtils.setWelcomeNoticeNum(getApplicationContext(), welcomeNoticeNum + 1);
			}
		}
	}

	@Override
	public void setToCall(int type,String numbser,boolean isOpen) {
		AppContext ac = (AppContext) getApplication();
		PhoneInfoEntity phone = ac.getPhonesInfo(numbser);
		if (type == ToCall.TO_TYPE_BUSY) {
			phone.setBusy(isOpen ? 1 : 0);
		}else if (type == ToCall.TO_TYPE_NO) {
			phone.setNoreply(isOpen ? 1 : 0);
		}else if (type == ToCall.TO_TYPE_UN) {
			phone.setUnable(isOpen ? 1 : 0);
		}
		ac.savePhonesInfo(phone);
		int provider = ToCall.getProvider(numbser);
		String call = ToCall.getNumberSetCode(getApplicationContext(),type,provider,isOpen);
		Intent intent = new Intent();  
		// ACTION_CALL dials straight away and needs the CALL_PHONE permission.
		intent.setAction(Intent.ACTION_CALL);  
		Uri uri = Uri.parse("tel:" + call);  
		intent.setData(uri);  
		startActivity(intent); 
	}
	
	/**
	 * 在后台线程获取漏电列表，结果通过 handler 返回
	 * @param handler
	 *            接收结果的 handler
	 * @param action
	 *            请求类型
	 */
	private void getMissPhone(final Handler handler, final int action) {
		checkNet();
		new Thread() {
			@Override
			public void run() {
				// what stays 0 when action matches none of the three request types, and mHandler
				// has no branch for 0.
				Message msg = new Message();
				AppContext ac = (AppContext) getApplication();
				try {
					// The unread fetch takes no page; both page fetches read currentPage on this
					// worker thread when it runs, after the pull listeners have changed it.
					if (action == GET_UNREAD_PHONES_OK) {
						ArrayList<MissPhoneEntity> TempMissList = ac.getMyUnReadMissPhone();
						if (TempMissList != null) {
							msg.what = GET_UNREAD_PHONES_OK;
							msg.obj = TempMissList;
						} else {
							msg.what = GET_UNREAD_PHONES_ERROR;
						}
					} else if (action == GET_MISS_PHONES_OK) {
						ArrayList<MissPhoneEntity> TempMissList = ac.getMyMissPhone(currentPage,pageSize);
						if (TempMissList != null) {
							msg.what = GET_MISS_PHONES_OK;
							msg.obj = TempMissList;
						} else {
							msg.what = GET_MISS_PHONES_ERROR;
						}
					} else if (action == LOAD_MORE_OK) {
						ArrayList<MissPhoneEntity> TempMissList = ac.getMyMissPhone(currentPage,pageSize);
						if (TempMissList != null) {
							msg.what = LOAD_MORE_OK;
							msg.obj = TempMissList;
						} else {
							msg.what = LOAD_MORE_ERROR;
						}
					}
				} catch (AppException e) {
					LogUtil.e("MessageActivity", "=="+e.toString());
					msg.what = -999;
					msg.arg1 = action;
					e.printStackTrace();
				}
				// Posting to the handler moves result handling onto the handler's thread, where
				// the list can be touched.
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private void getAds(){
		Handler adHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Only what 1 carries ads; a null result (what 0) or an AppException, which leaves
				// what at 0, is ignored.
				if (msg.what == 1) {
					ArrayList<Advertment> tempAd = (ArrayList<Advertment>)msg.obj;
					LogUtil.e("MessageActivity", "tempAd size:"+tempAd.size());
					setAds(tempAd);
				}
			}
		};
		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				AppContext ac = (AppContext) getApplication();
				try {
					ArrayList<Advertment> temp_ads = ac.getAdvertment();
					if (temp_ads != null) {
						LogUtil.e("MessageActivity", "temp_ads size:"+temp_ads.size());
						msg.what = 1;
						msg.obj = temp_ads;
					}else{
						msg.what = 0;
					}
				} catch (AppException e) {
					LogUtil.e("MessageActivity", e.toString());
				}
				adHandler.sendMessage(msg);
			};
		}.start();
	}

	@Override
	public  void onClick(View v) {
	}
	
	@Override
	public void onBackPressed() {
		isExitAlert();
	}
	//删除通话记录
	public void deleteMissID(final MissPhoneEntity mp) {
		// Deletes on the server first; only a Result with OK() removes the local row and the list
		// entry.
		checkNet();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1 ) {
					Result result = (Result)msg.obj;
					if (result != null) {
						AppContext ac = (AppContext) getApplication();
						MissPhoneDB missDB = new MissPhoneDB(getApplicationContext());
						// Removes the local row keyed by the logged-in account and the entry ID.
						missDB.deleteByID(ac.getLoginInfo().getAccount(), mp.getID());
						messageAdapter.mList.remove(mp);
						messageAdapter.notifyDataSetChanged();
						messageList.setLayoutAnimation(getListAnim());
					}
				}else if (msg.what == 0) {
					Result result = (Result)msg.obj;
					if (result != null) {
						UIHelper.ToastMessage(getApplicationContext(),result.getResult_text());
					}
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result result = ac.deleteMissByID(mp.getID());
					if (result.OK()) {
						msg.what = 1;
						msg.obj = result;
					} else {
						msg.what = 0;
						msg.obj = result;
					}
				} catch (AppException e) {
					LogUtil.e("MessageActivity", e.toString());
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private void dealAdClick(String action){
		if (action.startsWith("http")) {
			if (action.trim().endsWith(".apk")) {
				Intent intent = new Intent();        
				intent.setAction(Intent.ACTION_VIEW);    
				Uri content_url = Uri.parse(action);   
				intent.setData(content_url);  
				startActivity(intent);
			}else{
				Intent intent = new Intent(this,
						RecommendActivity.class);
				intent.putExtra("url", action);
				startActivity(intent);
			}
		}else if(action.startsWith("ldtx://")) {
			// The remainder after the prefix is used as a full class name, resolved in this app's
			// own package by setClassName(Context, String).
			String packageName =  action.replace("ldtx://", "");
			try {
				Intent intent = new Intent();
				intent.setClassName(getApplicationContext(), packageName);
				startActivity(intent);
			} catch (Exception e) {
				// 无法启动的页面直接忽略
			}
		}
	}
	
	public void refresh(){
		initData();
	}
	/**
	 * Scrolls to the top row and sets the entry animation again for the next layout.
	 */
	public void resetListView() {
		messageList.setSelection(0);
		messageList.setLayoutAnimation(getListAnim());
	}
	public static boolean isDual(Context context) {
        boolean isDual = true;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // True only if getSimStateGemini exists and accepts both slot 0 and slot 1; its return
            // values are not read, and any exception gives false.
            Method method = TelephonyManager.class.getMethod("getSimStateGemini",
                    new Class[] { int.class });

            // 依次查询两个卡槽，方法不存在或调用失败即视为单卡
            for (int i = 0; i < 2; i++) {
                method.invoke(tm, new Object[] { i });
            }
        } catch (SecurityException e) {
            isDual = false;
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            isDual = false;
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            isDual = false;
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            isDual = false;
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            isDual = false;
            e.printStackTrace();
        } catch (Exception e) {
            isDual = false;
            e.printStackTrace();
        }

        return isDual;
    }
	
	/**
	 * Runs on the worker thread from playURLSound; files are named from the URL and kept in
	 * AppConfig.DEFAULT_SAVE_IMAGE_PATH, so a clip downloaded once is played from disk later.
	 */
	public void loadSound(String mUrl){
		try{
			String soundFilePath="";
			String tmpFilePath="";
			String soundName=FileUtils.getFileName(mUrl);
			String tmpSound = FileUtils.getFileNameNoFormat(mUrl)+".tmp";
			String storageState= Environment.getExternalStorageState();		
			if(storageState.equals(Environment.MEDIA_MOUNTED)){
				File file=new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH);
				if(!file.exists()){
					file.mkdirs();
				}
				soundFilePath=AppConfig.DEFAULT_SAVE_IMAGE_PATH + soundName;
				tmpFilePath = AppConfig.DEFAULT_SAVE_IMAGE_PATH + tmpSound;
			}
			// soundFilePath stays empty when external storage is not mounted, which is reported
			// through PLAY_NET_SOUND_ERROR.
			if(soundFilePath==null || soundFilePath==""){
				Message msg = new Message();
				msg.what = PLAY_NET_SOUND_ERROR;
				msg.obj = "没有挂载SD卡";
				mHandler.sendMessage(msg);
				return;
			}
			File soundFile = new File(soundFilePath);
			File saveDir = new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH);
			// Both paths must resolve inside the save directory, so a URL file name that climbs
			// out with ".." ends the call silently.
			if(!isInsideDir(saveDir, soundFile) || !isInsideDir(saveDir, new File(tmpFilePath))){
				return;
			}
			// An existing file is played without downloading again.
			if(!soundFile.exists()){
				File tmpFile = new File(tmpFilePath);
				// Data goes to the .tmp file and is renamed to the final name only at end of
				// stream, so a partial download never sits under the name checked above.
				FileOutputStream fos=new FileOutputStream(tmpFile);
				URL url=new URL(mUrl);
				HttpURLConnection conn=(HttpURLConnection)url.openConnection();
				conn.connect();
				InputStream is=conn.getInputStream();
				byte buf[]=new byte[1024];	
				
				do{	    			
	    			int numread=is.read(buf);
	    			// read returns -1 at end of stream; 0 is treated the same way.
	    			if(numread <=0 ){	    				
	    				//下载完成
	    				if(tmpFile.renameTo(soundFile)){	    				
	    					//通知播放
	    					Message msg = new Message();
	    					msg.what = PLAY_NET_SOUND_OK;
	    					msg.obj = soundFilePath;
	    					mHandler.sendMessage(msg);
	    				}
	    				break;	    				
	    			}
	    			fos.write(buf,0,numread);
	    	    }while(interceptFlag);//interceptFlag 为 false 时停止下载
	    			// Streams are closed here only when the loop ends without an exception.
	    			fos.close();
	    	    	is.close();
				}else{
					Message msg = new Message();
					msg.what = PLAY_NET_SOUND_OK;
					msg.obj = soundFilePath;
					mHandler.sendMessage(msg);
				}
			} catch(MalformedURLException e) {
				e.printStackTrace();
			}catch(IOException e) {
				e.printStackTrace();
			}
	    }
	
	private static boolean isInsideDir(File dir, File file) throws IOException {
		// The trailing separator keeps a sibling such as "/x/soundsA/f" from matching the base
		// "/x/sounds"; canonical paths resolve ".." and symbolic links first.
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	
	public void playURLSound(final String fURL){
		// Set before the thread starts so the download loop in loadSound runs past its first
		// chunk.
		interceptFlag = true;
		UIHelper.ToastMessage(getApplicationContext(), "正在加载音频");
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadSound(fURL);
				}
			}).start();
	}
		
	private LayoutAnimationController getListAnim() {
		// Each row fades in from 0 to 1 while sliding down one own height into place, both over
		// 300 ms; the 0.5 delay starts each row 150 ms after the one before.
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(300);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(300);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		return controller;
	}
	
	/** 
     * 设置广告 
     * @param ads 
     */  
    private void setAds(ArrayList<Advertment> ads){
    	// A null or empty ad list leaves the banner as it was; otherwise infos gets one entry per
    	// ad, the image URL built from a fixed host and the ad's img_url.
    	if (ads != null && ads.size()!=0) {
    		infos.clear();
    		for (int i = 0; i < ads.size(); i++) {
        		ADInfo info = new ADInfo();
        		info.setContent(ads.get(i).getUrl());
        		info.setUrl("http://api.app.example:80"+ ads.get(i).getImg_url());
        		infos.add(info);
    		}
    		views.clear();
    		// A copy of the last image goes first and a copy of the first image last, so views
    		// holds infos.size()+2 entries; with three ads the order is 3,1,2,3,1, letting the
    		// pager wrap at both ends.
    		ImageView loopHeadView = (ImageView) LayoutInflater.from(this).inflate(R.layout.ad_imageview, null);
    		Glide.with(this)
			.load(infos.get(infos.size() - 1).getUrl())
			.placeholder(R.drawable.icon_error) //设置下载过程中图片
			.error(R.drawable.icon_error) //设置下载失败时的图片
			.into(loopHeadView);
            views.add(loopHeadView);
    		
    		for (int i = 0; i < infos.size(); i++) {
    			ImageView view = (ImageView) LayoutInflater.from(this).inflate(R.layout.ad_imageview, null);
    			Glide.with(this)
    			.load(infos.get(i).getUrl())
    			.placeholder(R.drawable.icon_error) //设置下载过程中图片
    			.error(R.drawable.icon_error) //设置下载失败时的图片
    			.into(view);
            views.add(view);
    		}
    		
    		ImageView loopTailView = (ImageView) LayoutInflater.from(this).inflate(R.layout.ad_imageview, null);
    		Glide.with(this)
			.load(infos.get(0).getUrl())
			.placeholder(R.drawable.icon_error) //设置下载过程中图片
			.error(R.drawable.icon_error) //设置下载失败时的图片
			.into(loopTailView);
            views.add(loopTailView);
            
            // Cycle mode also enables tap handling in mAdCycleViewListener; wheel mode
            // auto-advances with the interval passed to setTime.
            cycleViewPager.setCycle(true);;
            cycleViewPager.setData(views, infos, mAdCycleViewListener);
            cycleViewPager.setWheel(true); 
            cycleViewPager.setTime(3000);
    	}
    } 
    
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Clears the list and returns to page 1; the GET_MISS_PHONES_OK result then chains the
		// unread fetch.
		messageAdapter.cleanList();	
		this.currentPage = 1;
		getMissPhone(mHandler,GET_MISS_PHONES_OK);
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Moves to the next page before fetching; from page 2, page 3 is requested, and
		// LOAD_MORE_ERROR or an AppException sets it back to 2.
		this.currentPage++;
		getMissPhone(mHandler,LOAD_MORE_OK);
	}
}
