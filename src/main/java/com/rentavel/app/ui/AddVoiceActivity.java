/*
 * Records a voice clip while the user holds the microphone image, shows the elapsed seconds, and
 * lets the user replay or discard it before naming and uploading it. A press starts the recorder
 * and a one-second timer task, whose messages reach the handler on the main thread. The handler's
 * codes 0, 1 and 30 reset the screen, advance the clock and finish the take. The button label
 * doubles as state: the hold-to-record text enables recording and the listen text enables
 * playback. The OK button opens a name dialog, which uploads the file on a background thread that
 * reports back through a second handler.
 */
package com.rentavel.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavel.app.App;
import com.rentavel.app.AppConfig;
import com.rentavel.app.AppContext;
import com.rentavel.app.AppException;
import com.rentavel.app.R;
import com.rentavel.app.bean.Result;
import com.rentavel.app.bean.User;
import com.rentavel.app.util.ExtAudioRecorder;
import com.rentavel.app.util.FileUtils;
import com.rentavel.app.util.LogUtil;
import com.rentavel.app.util.UIHelper;
import com.rentavel.app.widget.XLayoutHeader;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 添加语音
 */
public class AddVoiceActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Static, so every instance shares it. initView sets it to a timestamped default, which
	 * becomes both the .wav file name and the dialog's prefilled text.
	 */
	static String name = "";  
	static String inputName="";
	private ImageView add_voice;
	private TextView add_voice_btn_text;
	private TextView b_delete;
	private TextView b_ok;
	private TextView voice_time;
	Timer timer;
	File file;
	private XLayoutHeader top = null;
	int count = 0;
	/**
	 * Set only when a take finishes through code 30, and cleared once a name is confirmed, so a
	 * repeated confirm does not upload the same take again.
	 */
	private boolean isCanUpload = false;//是否可以上传

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addvoice);
		initView();
		initData();
	}

	private void initView() {
		top = (XLayoutHeader) findViewById(R.id.top);
		top.setTopTitle("录制语音提示");
		top.setLeftButton(R.drawable.h_title_btn_back, null,
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		voice_time = (TextView) findViewById(R.id.voice_time);
		add_voice = (ImageView) findViewById(R.id.add_voice);
		add_voice.setOnClickListener(this);
		add_voice_btn_text = (TextView) findViewById(R.id.add_voice_btn_text);
		b_delete = (TextView) findViewById(R.id.av_b_delete);
		b_delete.setOnClickListener(this);
		b_delete.setVisibility(View.INVISIBLE);
		b_ok = (TextView) findViewById(R.id.av_b_ok);
		b_ok.setOnClickListener(this);
		b_ok.setVisibility(View.INVISIBLE);
		name = "录音" + App.getCurrentTimeFile();
	}

	// 长按录音处理
	private void initData() {
		add_voice.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				// Recording reacts only while the label shows the hold-to-record text. Once a take
				// ends, the label switches to listen and presses go to playback in onClick.
				if (add_voice_btn_text.getText().toString()
						.contains("按住开始录音")
						&& (name != null && name.length() > 0)) {

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// count is zero only after a reset, so a second press during a take starts
						// no extra recorder or timer task.
						if (count == 0) {
							UIHelper.ToastMessage(getApplicationContext(), "开始录音...");
							MyTimerTask task = new MyTimerTask();
							// This must be the fresh Timer made by code 0, because a cancelled
							// Timer cannot schedule again. The first tick comes after one second.
							timer.schedule(task, 1000, 1000);
							recordChat();
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// Releasing before four ticks discards the take. For example, count 3
						// stops the recorder and resets through code 0, while count 4 finishes the
						// take through code 30.
						if (count < 4) {
							stopRecord();
							handler.sendEmptyMessage(0);
							UIHelper.ToastMessage(
									getApplicationContext(), "时间过短，请重新录制");
						} else {
							handler.sendEmptyMessage(30);
						}							
					}
				}

				// Returning false lets the view still deliver the click to onClick.
				return false;
			}
		});
		// Runs the reset once at startup so that a timer exists before the first press.
		handler.sendEmptyMessage(0);
		mp = new MediaPlayer();
		
	}
	
	@Override
	public void onClick(View v) {
		if (v == add_voice) {
			if (add_voice_btn_text.getText().toString().contains("试听")) {
				try {
					UIHelper.ToastMessage(getApplicationContext(), "播放中...");
					if (file != null) {
						if (mp == null) {
							mp = new MediaPlayer();
						}
						mp.reset();
						mp.setDataSource(file.getAbsolutePath());
						mp.prepare();
						mp.start();							
					}
				} catch (Exception e) {
					LogUtil.e("AddVoiceActivity", e.toString());
				}
				return;
			}
		} else if (v == b_ok) {
			inputTitleDialog();
		} else if (v == b_delete) {
			// Returns the screen to its initial state so that a new take can be recorded.
			handler.sendEmptyMessage(0);
		}
	}

	// 本地标题输入提示
		private void inputTitleDialog() {
			final EditText inputServer = new EditText(this);
			inputServer.setFocusable(true);
			inputServer.setHint("请输入录音名称");
			inputServer.setText(name);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请输入录音名称").setView(inputServer)
					.setNegativeButton("取消", null);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							inputName =inputServer
									.getText().toString();
							// An empty name only shows a prompt. The dialog still closes, so the
							// user must press OK again.
							if (inputName.length() == 0) {
								UIHelper.ToastMessage(getApplicationContext(), "请输入录音名称");
							} else {
								if(isCanUpload){
									uploadVoiceFile();
								}								
								isCanUpload=false;
							}
						}
					});
			builder.show();
		}

	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	}

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 初始化
				count = 0;
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer(true);
				voice_time.setText("00:00");
				add_voice_btn_text.setText("按住开始录音");
				b_delete.setVisibility(View.INVISIBLE);
				b_ok.setVisibility(View.INVISIBLE);
				break;

			case 1:
				count++;
				// Shows seconds with a fixed minutes part. For example, count 7 shows 00:07 and
				// count 25 shows 00:25. Past 30 the text stays at 00:30.
				if (count < 10)
					voice_time.setText("00:0" + count);
				else if (count <= 30) {
					voice_time.setText("00:" + count);
				}

				// The 31st tick ends the take automatically, which caps a recording at about
				// thirty seconds.
				if (count > 30) {
					handler.sendEmptyMessage(30);
				}
				break;

			case 30:
				stopRecord();// 录音完成
				
				isCanUpload=true;
				
				// Cancelling stops further ticks. The next code 0 reset creates the Timer that a
				// new take needs.
				if (timer != null) {
					timer.cancel();
				} else {
					timer = new Timer(true);
				}

				add_voice_btn_text.setText("试听");
				b_delete.setVisibility(View.VISIBLE);
				b_ok.setVisibility(View.VISIBLE);
				break;
			}
			super.handleMessage(msg);
		}
	};

	ExtAudioRecorder extAudioRecorder = ExtAudioRecorder.getInstanse(false);

	private void recordChat() {
		// Each take writes to a new .wav file under the configured save path, and the recorder is
		// pointed at that file before prepare and start.
		file = FileUtils.createFile(AppConfig.DEFAULT_SAVE_IMAGE_PATH, name
				+ ".wav");
		extAudioRecorder.setOutputFile(file.getAbsolutePath());
		extAudioRecorder.prepare();
		extAudioRecorder.start();
	}

	private void stopRecord() {
		if (extAudioRecorder != null) {
			extAudioRecorder.stop();
			extAudioRecorder.release();
		}
	}

	private MediaPlayer mp;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		stopRecord();
		if (mp != null) {
			mp.release();
		}
	}
	
	

	
	private void uploadVoiceFile() {
		this.checkNet();
		this.showLoadView("正在上传录音...");
		
		// This local handler shadows the activity's timer handler and receives only the upload
		// result: 1 for success, 0 for a rejection with the server's text, and -1 for the caught
		// AppException.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {				
				AddVoiceActivity.this.closeLoadView();
				if (msg.what == 1) {
					UIHelper.ToastMessage(getApplicationContext(), "上传成功");
					
					// After a successful upload, writes "0" into the voice-list file and closes
					// the screen.
					FileUtils.write(getApplicationContext(), AppConfig.FILE_VOICELIST, "0");
					finish();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(AddVoiceActivity.this, msg.obj.toString());
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(getApplicationContext(), msg.obj.toString());
				}
			}
		};

		new Thread() {
			@Override
			public void run() {				
				Message msg = new Message();
				try {
					// Runs off the main thread and uploads with the current login and the name
					// typed in the dialog.
					AppContext ac = (AppContext) getApplication();
					User user = ac.getLoginInfo();					

					Result res = ac.updateVoiceFile(user, file,inputName);
					if (res.OK()) {
						msg.what = 1;
					} else {
						msg.what = 0;
						msg.obj = res.getResult_text();
					}
				} catch (AppException e) {
					LogUtil.e("LoginActivity", e.toString());
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();

	}
}
