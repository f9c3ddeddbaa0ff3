/*
 * Handles results the WeChat SDK sends back to the app. A successful share shows a toast and
 * closes; a successful login authorization starts a chain of background threads. networkTask
 * trades the authorization code for an access token and openid, then getUserInfo fetches the
 * profile, writes it into the stored login user, and starts bindWeiXin and downloadHeadImg side by
 * side. The avatar then moves from downloadHandler, which saves it to storage, to uploadHeadImg,
 * uploadHandler and saveUserInfo. The Handlers are created with the activity on the main thread,
 * so toasts and the load view run there, and saveHandler closes the activity on every message.
 */
package com.rentavel.app.wxapi;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.rentavel.app.AppConfig;
import com.rentavel.app.AppContext;
import com.rentavel.app.AppException;
import com.rentavel.app.R;
import com.rentavel.app.api.ApiClient;
import com.rentavel.app.bean.Result;
import com.rentavel.app.bean.User;
import com.rentavel.app.ui.BaseActivity;
import com.rentavel.app.util.ImageUtils;
import com.rentavel.app.util.LogUtil;
import com.rentavel.app.util.UIHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * 微信开放平台申请到的app_id
     */
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    /**
     * 微信开放平台申请到的app_secret
     */
    private static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

    private IWXAPI api;

    private String code = "";

    private String access_token = "";

    private String openid = "";

    private String user_info = "";

    public String weixin = "";

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_wxentry);
        // The API object must exist before handleIntent, which parses the launching intent and
        // calls back onReq or onResp on this activity.
        api = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq arg0) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Denied, cancelled and every other error code just close the activity. On success, only a
        // share result closes it at once; a login result keeps it open for the network chain, and
        // any other type leaves it open.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                switch (resp.getType()) {
                    // 授权登录
                    case 1:
                        // The one-time code is kept in a field because networkTask reads it on
                        // another thread to build the token request.
                        code = ((SendAuth.Resp) resp).code;
                        new Thread(networkTask).start();
                        break;
                    // 分享
                    case 2:
                        UIHelper.ToastMessage(getApplicationContext(), "分享成功");
                        finish();
                        break;
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Runs on the networkTask thread. On HTTP 200 the JSON body fills access_token and openid; on
     * any other status both stay empty. A network or JSON error, such as a missing access_token
     * key, leads to finish.
     */
    private void getAccessToken() {
        try {
            String url = "https://api.weixin.qq.com/sns/oauth2/access_token" + "?appid=" + WEIXIN_APP_ID + "&secret="
                    + WEIXIN_APP_SECRET + "&code=" + code + "&grant_type=authorization_code";
            HttpGet httpGet = new HttpGet(url);
            DefaultHttpClient dhc = new DefaultHttpClient();
            HttpResponse httpResponse = dhc.execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                JSONObject jsonObject = new JSONObject(result);
                access_token = jsonObject.getString("access_token");
                openid = jsonObject.getString("openid");
            }
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Runs on the same thread right after getAccessToken. getString and getInt throw when a key is
     * missing, which jumps to the catch and finishes the activity before the user is saved.
     */
    private void getUserInfo() {
        try {
            String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&" + "openid="
                    + openid;
            HttpGet httpGet = new HttpGet(url);
            DefaultHttpClient dhc = new DefaultHttpClient();
            HttpResponse httpResponse = dhc.execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                user_info = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                LogUtil.e("WXEntryActivity", "user_info:" + user_info);
                JSONObject jsonObject = new JSONObject(user_info);
                AppContext ac = (AppContext) getApplication();
                User user = ac.getLoginInfo();

                // The openid is also kept in the weixin field because bindWeiXin reads it from its
                // own thread.
                weixin = jsonObject.getString("openid");
                user.setOpenID(weixin);
                user.setName(jsonObject.getString("nickname"));
                user.setSex(jsonObject.getInt("sex"));

                user.setHeadImg(jsonObject.getString("headimgurl"));

                // The space is only added when both parts are present: province "Guangdong" with
                // city "Shenzhen" gives "Guangdong Shenzhen", while an empty city gives just
                // "Guangdong".
                if (jsonObject.getString("province").length() == 0
                        || jsonObject.getString("city").length() == 0) {
                    user.setAddress(
                            jsonObject.getString("province") + jsonObject.getString("city"));
                } else {
                    user.setAddress(jsonObject.getString("province") + " " + jsonObject.getString("city"));
                }

                // The user is saved before the two threads start, because downloadHeadImg reads
                // headimgurl back from the stored login info.
                ac.saveLoginInfo(user);
                bindWeiXin();
                downloadHeadImg();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    Runnable networkTask = new Runnable() {

        @Override
        public void run() {
            // 在这里进行网络请求相关操作
            getAccessToken();

            // Both values are still empty when the token request failed or returned another
            // status, and then the profile request is skipped.
            if (access_token.length() != 0 && openid.length() != 0) {
                getUserInfo();
            }
        }
    };

    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only a non-null bitmap moves on. A failed download, sent as what -1, is dropped
            // here, so no upload follows.
            if (msg.what == 1 && msg.obj != null) {
                try {
                    AppContext ac = (AppContext) getApplication();
                    // 设置头像
                    String filepath = AppConfig.DEFAULT_SAVE_IMAGE_PATH + "WXHeadImg.jpg";
                    ImageUtils.saveImageToSD(ac, filepath, (Bitmap) msg.obj, 100);

                    uploadHeadImg();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    Handler uploadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread once the upload thread reports, and closeLoadView pairs with
            // the showLoadView call in uploadHeadImg.
            AppContext ac = (AppContext) getApplication();
            User user = ac.getLoginInfo();
            closeLoadView();
            if (msg.what == 1) {
                // On success, the server's result text is taken as the new avatar path. It is
                // stored in the login info and in the user.HeadImg property, then sent to the
                // server with the rest of the user through saveUserInfo.
                String headImgPath = msg.obj.toString();
                user.setHeadImg(headImgPath);
                ac.saveLoginInfo(user);

                ac.setProperty("user.HeadImg", "" + user.getHeadImg());

                saveUserInfo(user);
            } else if (msg.what == 0) {
                UIHelper.ToastMessage(ac, msg.obj.toString());
            } else if (msg.what == -1) {
                UIHelper.ToastMessage(getApplicationContext(), msg.obj.toString());
            }
        }

    };

    private Handler saveHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The activity is closed first, whatever code arrives, including the -1 exception case
            // that shows nothing. The toasts use the application context so they can still appear
            // after finish. Both bindWeiXin and saveUserInfo post here.
            closeLoadView();
            finish();
            if (msg.what == 1) {
                Result result = (Result) msg.obj;
                if (result != null) {
                    UIHelper.ToastMessage(getApplicationContext(), "更新成功");
                }
            } else if (msg.what == 0) {
                Result result = (Result) msg.obj;
                if (result != null) {
                    UIHelper.ToastMessage(getApplicationContext(), result.getResult_text());
                }
            }
        }
    };

    /**
     * 下载微信头像
     */
    private void downloadHeadImg() {
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    AppContext ac = (AppContext) getApplication();
                    User user = ac.getLoginInfo();

                    // The URL is the headimgurl value that getUserInfo stored on the login user.
                    Bitmap bmp = ApiClient.getNetBitmap(user.getHeadImg());
                    msg.what = 1;
                    msg.obj = bmp;
                } catch (AppException e) {
                    msg.what = -1;
                    msg.obj = e;
                }
                downloadHandler.sendMessage(msg);
            }
        }.start();
    }

    private void uploadHeadImg() {
        // The load view shown here is closed by uploadHandler on every result code.
        checkNet();
        showLoadView("更新中...");
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    AppContext ac = (AppContext) getApplication();
                    String filepath = AppConfig.DEFAULT_SAVE_IMAGE_PATH + "WXHeadImg.jpg";
                    File tempFile = new File(filepath);
                    Result res = ApiClient.updatePortrait(ac, tempFile);
                    if (res.OK()) {
                        msg.what = 1;

                        msg.obj = res.getResult_text();

                    } else {
                        msg.what = 0;
                        msg.obj = res.getResult_text();
                    }
                } catch (AppException e) {
                    msg.what = -1;
                    msg.obj = "发生异常";
                }
                uploadHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 保存头像地址
     */
    private void saveUserInfo(final User user) {
        // saveHandler closes this load view and finishes the activity once the thread reports.
        checkNet();
        showLoadView("更新中...");
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    AppContext ac = (AppContext) getApplication();

                    Result result = ac.ModifyUserInfo(user);
                    if (result.OK()) {
                        msg.what = 1;
                        msg.obj = result;
                    } else {
                        msg.what = 0;
                        msg.obj = result;
                    }
                } catch (AppException e) {
                    msg.what = -1;
                    msg.obj = e;
                }
                saveHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 绑定微信
     */
    private void bindWeiXin() {
        // Unlike the avatar steps, this shows no load view, yet it reports to saveHandler, so its
        // result also closes the activity.
        checkNet();
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    AppContext ac = (AppContext) getApplication();
                    Result result = ac.bindWeiXin(weixin);
                    if (result.OK()) {
                        msg.what = 1;
                        msg.obj = result;
                    } else {
                        msg.what = 0;
                        msg.obj = result;
                    }
                } catch (AppException e) {
                    msg.what = -1;
                    msg.obj = e;
                }
                saveHandler.sendMessage(msg);
            }
        }.start();
    }
}
