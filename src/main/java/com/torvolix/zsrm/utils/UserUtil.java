/*
 * Wraps backend calls for login, registration, verification codes, phone binding, profile edits,
 * feedback, password reset, uploads, favorites, comments, watch history and search in static
 * methods. Each method builds a form map or query string, hands it to NetUtil with a NetCallback,
 * and reports back by posting to the caller's Handler. On the success path the whole response body
 * is read as a String and sent as msg.obj under a per-method what code; isCollect instead sends a
 * parsed status in arg1. Two shared codes cover other outcomes: HANDLER_NET_ERROR when the
 * callback reports no connection, and HANDLER_REQUEST_FAIL when the call fails. Nothing is stored
 * between calls beyond the static sitecode values read at call time, so the methods need no call
 * order, and a caller's handleMessage must switch on what and cast obj to String.
 */
package com.torvolix.zsrm.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.torvolix.zsrm.bean.DataFromJs;
import com.torvolix.zsrm.interfac.NetCallback;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static request methods and constants; the ints below are the Message.what values a
 * caller's Handler receives, all distinct from 98 to 126, so one Handler can serve several
 * requests at once.
 */
public class UserUtil {

	public static final String TAG = "UserUtil";
	/**
	 * Posted with no payload when NetCallback.onFailure fires; thirdLogin, bindPhone, unbindPhone
	 * and getUserInfo also post it for a non-2xx HTTP status.
	 */
	public static final int HANDLER_REQUEST_FAIL = 99;
	/**
	 * Posted with no payload when onNetStatus reports false; a true report sends nothing, leaving
	 * the request's own callbacks to decide the reply.
	 */
	public static final int HANDLER_NET_ERROR = 98;
	/**
	 * Codes 100 to 126 each name the request whose reply a message carries; the two shared failure
	 * codes above say nothing about which request failed, so a Handler serving several requests
	 * cannot tell them apart by what alone.
	 */
	public static final int HANDLER_NATIVE_LOGIN = 100;
	public static final int HANDLER_NATIVE_REGISTER = 101;
	public static final int HANDLER_THIRD_LOGIN = 102;
	public static final int HANDLER_THIRD_REGISTER = 103;
	public static final int HANDLER_HUOQU_CODE = 104;
	public static final int HANDLER_BIND_PHONE = 105;
	public static final int HANDLER_UNBIND_PHONE = 106;
	public static final int HANDLER_MODIFY_USERINFO = 107;
	public static final int HANDLER_FANKUI = 108;
	public static final int HANDLER_FINDPD = 109;
	public static final int HANDLER_UPDATA = 110;
	public static final int HANDLER_CANCEL_COLLECT = 111;
	public static final int HANDLER_ADD_COLLECT = 112;
	/**
	 * Replies under this code carry their result in arg1, not in obj as the other per-request
	 * codes do.
	 */
	public static final int HANDLER_IS_COLLECT = 113;
	public static final int HANDLER_BAOLIAO = 114;
	public static final int HANDLER_NOFILE = 115;
	public static final int HANDLER_USERINFO = 116;
	/**
	 * Used by the upData overload that takes a caller-chosen URL, so its replies stay apart from
	 * HANDLER_UPDATA.
	 */
	public static final int HANDLER_LOG = 117;
	//评论消息
	public static final int HANDLER_COMMENT_REPLY_ME = 118;
	public static final int HANDLER_REPLY_COMMENT = 119;
	public static final int HANDLER_REPLY_DETAIL = 120;
	public static final int HANDLER_BAOLIAO_REPLY_ME = 121;
	//历史
	public static final int HANDLER_HISTORY_ALL = 122;
	public static final int HANDLER_ITEM_HISTORY = 123;
	public static final int HANDLER_DEL_HISTORY = 124;
	/** 搜索结果*/
	public static final int HANDLER_SEARCH_RESULT = 125;
	/** 获取热门搜索*/
	public static final int HANDLER_HOT_SEARCH = 126;

	/**
	 * 手机登录
	 * 
	 * @param userPd
	 */
	public static void nativeLogin(String userPhone, String userPd, final Handler handler) {
		// The form carries the plain password and phone plus App.SITECODE read at call time;
		// callback is sent as an empty string.
		Map<String, String> loginMap = new HashMap<>();
		loginMap.put("password", userPd);
		loginMap.put("phone", userPhone);
		loginMap.put("sitecode", App.SITECODE);
		loginMap.put("callback", "");
		NetUtil.getNetPost("https://api.backend.example/api/login.php", loginMap, new NetCallback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// There is no isSuccessful check here: the body of any HTTP status reaches the
				// handler under HANDLER_NATIVE_LOGIN, so the handler has to tell success from
				// failure by parsing it.
				Message msg = Message.obtain();
				msg.what = HANDLER_NATIVE_LOGIN;
				// OkHttp's string() reads the whole body into memory and closes it, so the
				// response cannot be read a second time.
				msg.obj = response.body().string();
				// sendMessage queues the message on the Handler's looper, so handleMessage runs on
				// that thread rather than on the one delivering this callback.
				handler.sendMessage(msg);
			}

			@Override
			public void onNetStatus(boolean isConnection) {
				if (!isConnection) {
					handler.sendEmptyMessage(HANDLER_NET_ERROR);
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
			}
		});

	}

	/**
	 * 手机注册
	 * 
	 * @param yzm
	 * @param handler
	 */
	public static void nativeRegister(String password, String rePassword, String phone, String yzm,
			final Handler handler) {
		// username and email always go out empty, so the only identity field filled is phone;
		// rePassword is forwarded without any local comparison with password.
		Map<String, String> registerMap = new HashMap<String, String>();
		registerMap.put("username", "");
		registerMap.put("password", password);
		registerMap.put("re_password", rePassword);
		registerMap.put("email", "");
		registerMap.put("phone", phone);
		registerMap.put("code", yzm);
		registerMap.put("sitecode", App.SITECODE);
		registerMap.put("callback", "");
		
		NetUtil.getNetPost("https://api.backend.example/api/register.php", registerMap, new NetCallback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// As in nativeLogin, every status is forwarded, so the handler must parse the body
				// to detect a rejected registration.
				Message msg = Message.obtain();
				msg.what = HANDLER_NATIVE_REGISTER;
				msg.obj = response.body().string();
				handler.sendMessage(msg);
			}

			@Override
			public void onNetStatus(boolean isConnection) {
				if (!isConnection) {
					handler.sendEmptyMessage(HANDLER_NET_ERROR);
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
			}
		});

	}

	/**
	 * 第三方登录
	 * 
	 * @param platform
	 * @param openId
	 * @param nickName
	 * @param photo
	 */
	public static void thirdLogin(String platform, String openId, String nickName, String photo,
			final Handler handler) {
		// Unlike the phone flows, no sitecode or callback field is added; the four values are
		// posted exactly as passed.
		Map<String, String> requestBody = new HashMap<String, String>();

		requestBody.put("platform", platform);
		requestBody.put("openid", openId);
		requestBody.put("nick_name", nickName);
		requestBody.put("photo", photo);

		NetUtil.getNetPost("http://api.backend.example/api/third_login.php", requestBody, new NetCallback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// A non-2xx response is closed without reading its body and reported as
				// HANDLER_REQUEST_FAIL, so HANDLER_THIRD_LOGIN only carries the body of a 2xx
				// response.
				if (response.isSuccessful()) {
					Message msg = Message.obtain();
					msg.what = HANDLER_THIRD_LOGIN;
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				} else {
					response.close();
					handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
				}
			}

			@Override
			public void onNetStatus(boolean isConnection) {
				if (!isConnection) {
					handler.sendEmptyMessage(HANDLER_NET_ERROR);
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
			}
		});

	}

	/**
	 * 第三方用户绑定手机
	 * 
	 * @param openId
	 * @param userName
	 * @param photo
	 * @param platform
	 * @param phone
	 * @param yzm
	 * @param handler
	 */
	public static void thirdRegister(String openId, String userName, String photo, String platform, String phone,
			String yzm, final Handler handler) {
		// Combines the third-party identity fields of thirdLogin with phone and verification code;
		// no sitecode is sent.
		Map<String, String> keyValue = new HashMap<>();
		keyValue.put("openid", openId);
		keyValue.put("nick_name", userName);
		keyValue.put("photo", photo);
		keyValue.put("platform", platform);
		keyValue.put("phone", phone);
		keyValue.put("code", yzm);
		NetUtil.getNetPost("http://api.backend.example/api/third_register.php", keyValue, new NetCallback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Forwarded for any status code, as in nativeRegister.
				Message msg = Message.obtain();
				msg.what = HANDLER_THIRD_REGISTER;
				msg.obj = response.body().string();
				handler.sendMessage(msg);
			}

			@Override
			public void onNetStatus(boolean isConnection) {
				if (!isConnection) {
					handler.sendEmptyMessage(HANDLER_NET_ERROR);
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
			}
		});
	}

	/**
	 * 获取验证码
	 * 
	 * @param phoneNumber
	 */
	public static void huoQuCode(String phoneNumber, final Handler handler) {
		// The query is built by plain concatenation, so phoneNumber must already be URL-safe, and
		// code goes out as an empty value; phoneNumber 12345 gives ?phone=12345&code=.
		String requestPara = "?" + "phone=" + phoneNumber + "&code=";

		NetUtil.getNetGet("http://api.backend.example/api/code.php" + requestPara, new NetCallback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// With no else branch, a non-2xx status sends nothing, so a caller waiting on this
				// code receives neither a success message nor HANDLER_REQUEST_FAIL.
				if (response.isSuccessful()) {
					Message msg = Message.obtain();
					msg.what = HANDLER_HUOQU_CODE;
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onNetStatus(boolean isConnection) {
				if (!isConnection) {
					handler.sendEmptyMessage(HANDLER_NET_ERROR);
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
			}
		});

	}

	/**
	 * 用户绑定手机号
	 * 
	 * @param sessionId
	 * @param phoneNumber
	 * @param yzm
	 * @param handler
	 */
	public static void bindPhone(String sessionId, String phoneNumber, String yzm, final Handler handler) {
		// The four values are appended unencoded in the order session, phone, code, sitecode, so
		// each must already be URL-safe.
		String bdUrl = "?session=" + sessionId + "&phone=" + phoneNumber + "&code=" + yzm + "&sitecode=" + App.SITECODE;
		NetUtil.getNetGet("http://api.backend.example/api/bind_phone.php" + bdUrl, new NetCallback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Same 2xx split as thirdLogin: failure statuses are closed and reported as
				// HANDLER_REQUEST_FAIL.
				if (response.isSuccessful()) {
					Message msg = Message.obtain();
					msg.what = HANDLER_BIND_PHONE;
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				} else {
					response.close();
					handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
				}
			}

			@Override
			public void onNetStatus(boolean isConnection) {
				if (!isConnection) {
					handler.sendEmptyMessage(HANDLER_NET_ERROR);
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
			}
		});

	}

	/**
	 * 用户解绑定手机号
	 * 
	 * @param sessionId
	 * @param handler
	 */
	public static void unbindPhone(String sessionId, final Handler handler) {
		// The request carries no phone number, only session, the fixed type=1 and sitecode,
		// appended unencoded.
		String strTemp = "?session=" + sessionId + "&type=1" + "&sitecode=" + App.SITECODE;
		NetUtil.getNetGet("http://api.backend.example/api/unbind.php" + strTemp, new NetCallback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					Message msg = Message.obtain();
					msg.what = HANDLER_UNBIND_PHONE;
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				} else {
					response.close();
					handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
				}
			}

			@Override
			public void onNetStatus(boolean isConnection) {
				if (!isConnection) {
					handler.sendEmptyMessage(HANDLER_NET_ERROR);
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
			}
		});

	}

	/**
	 * 修改用户资料
	 * 
	 * @param keyValueMap
	 * @param handler
	 */
	public static void modifyUserInfo(Map<String, String> keyValueMap, final Handler handler) {

		// Nothing is added here, so the caller's map is the whole form, session and sitecode
		// included if they are wanted.
		NetUtil.getNetPost("http://api.backend.example/api/userinfo_modify.php", keyValueMap, new NetCallback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Non-2xx statuses produce no message, as in huoQuCode.
				if (response.isSuccessful()) {
					Message msg = Message.obtain();
					msg.what = HANDLER_MODIFY_USERINFO;
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onNetStatus(boolean isConnection) {
				if (!isConnection) {
					handler.sendEmptyMessage(HANDLER_NET_ERROR);
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
			}
		});

	}

	/**
	 * 提交反馈信息
	 * 
	 * @param content
	 *            反馈信息
	 */
	public static void fanKui(String sessionId, String content, String lianXi, final Handler handler) {

		// lianXi goes under the contact key and content under content, with session and
		// App.SITECODE alongside.
		Map<String, String> keyValue = new HashMap<>();
		keyValue.put("session", sessionId);
		keyValue.put("content", content);
		keyValue.put("contact", lianXi);
		keyValue.put("sitecode", App.SITECODE);
		NetUtil.getNetPost("http://api.backend.example/api/feedback.php", keyValue, new NetCallback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					Message msg = Message.obtain();
					msg.what = HANDLER_FANKUI;
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onNetStatus(boolean isConnection) {
				if (!isConnection) {
					handler.sendEmptyMessage(HANDLER_NET_ERROR);
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
			}
		});

	}

	/**
	 * 找回密码
	 * 
	 * @param phone
	 * @param yzm
	 * @param password
	 * @param handler
	 */
	public static void findPd(String phone, String yzm, String password, String rePassword, final Handler handler) {

		// Unlike the other GET builders in this class, each user value passes through Uri.encode,
		// so a password holding & or spaces stays one parameter; only App.SITECODE is appended
		// raw. Example: password a&b is sent as new=a%26b.
		String url = "https://api.backend.example/api/find_passwd.php" + "?phone=" + Uri.encode(phone) + "&code=" + Uri.encode(yzm) + "&new=" + Uri.encode(password)
				+ "&confirm=" + Uri.encode(rePassword) + "&sitecode=" + App.SITECODE;

		NetUtil.getNetGet(url, new NetCallback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					Message msg = Message.obtain();
					msg.what = HANDLER_FINDPD;
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				}

			}

			@Override
			public void onNetStatus(boolean isConnection) {
				if (!isConnection) {
					handler.sendEmptyMessage(HANDLER_NET_ERROR);
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
			}
		});
	}

	public static void unRegister() {

	}
	 /**
     * up data of client to server
     * 
     * @param file
     */
	public static void upData(File file, final Handler handler) {
		// NetUtil.updateFile takes an Object-valued map, so the File itself, not a path string, is
		// the value under the file key.
		Map<String, Object> updateFile = new HashMap<String, Object>();
		updateFile.put("file", file);

		NetUtil.updateFile("http://api.backend.example/api/file_upload.php", updateFile, new NetCallback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is forwarded under HANDLER_UPDATA; non-2xx statuses produce no message.
				if (response.isSuccessful()) {
					Message msg = Message.obtain();
					msg.what = HANDLER_UPDATA;
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onNetStatus(boolean isConnection) {
				if (!isConnection) {
					handler.sendEmptyMessage(HANDLER_NET_ERROR);
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
			}
		});

	}
	

	
	/**
	 * 取消收藏
	 * 
	 * @param sessionId
	 * @param globalid
	 * @param handler
	 */
	public static void cancelCollect(String sessionId, int globalid, final Handler handler) {

		// sitecode comes from DataFromJs.sitecode rather than App.SITECODE, as in AddCollect and
		// isCollect, so these three send whatever that static field holds at call time; globalid
		// is appended as a decimal int.
		String url = "http://api.backend.example/api/del_collect.php" + "?session=" + sessionId + "&globalid=" + globalid + "&sitecode=" + DataFromJs.sitecode;
		NetUtil.getNetGet(url, new NetCallback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					Message msg = Message.obtain();
					msg.what = HANDLER_CANCEL_COLLECT;
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onNetStatus(boolean isConnection) {
				if (!isConnection) {
					handler.sendEmptyMessage(HANDLER_NET_ERROR);
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
			}
		});

	}
	
    /**
     * 添加到收藏
     * 
     * @param sessionId
     * @param title
     * @param showUrl
     * @param typeInt
     * @param globalid
     */
	public static void AddCollect(String sessionId, String title, String showUrl, int typeInt, int globalid,
			String imgUrl, final Handler handler) {
		// Both ints become decimal strings because the form map holds only Strings; globalid goes
		// under the id key here, whereas cancelCollect sends it as globalid.
		Map<String, String> keyValue = new HashMap<>();
		keyValue.put("session", sessionId);
		keyValue.put("title", title);
		keyValue.put("url", showUrl);
		keyValue.put("type", Integer.toString(typeInt));
		keyValue.put("id", Integer.toString(globalid));
		keyValue.put("photo", imgUrl);
		keyValue.put("sitecode", DataFromJs.sitecode);
		NetUtil.getNetPost("http://api.backend.example/api/collect.php", keyValue, new NetCallback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					Message msg = Message.obtain();
					msg.what = HANDLER_ADD_COLLECT;
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onNetStatus(boolean isConnection) {
				if (!isConnection) {
					handler.sendEmptyMessage(HANDLER_NET_ERROR);
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
			}
		});

	}
	
	/**
	 * 是否已经收藏
	 * @param sessionId
	 * @param globalid
	 * @param handler
	 */
	public static void isCollect(String sessionId, int globalid, final Handler handler) {
		// Uses the same id key for globalid as AddCollect, together with session and
		// DataFromJs.sitecode.
		Map<String, String> keyValueMap = new HashMap<>();
		keyValueMap.put("session", sessionId);
		keyValueMap.put("id", Integer.toString(globalid));
		keyValueMap.put("sitecode", DataFromJs.sitecode);

		NetUtil.getNetPost("http://api.backend.example/api/has_collect.php", keyValueMap, new NetCallback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					// Only the status field is kept: optInt returns 0 when it is missing or not
					// numeric, so a body {"status":1} posts arg1 = 1 while {} posts arg1 = 0.
					String json = response.body().string();
					try {
						JSONObject jsonObject = new JSONObject(json);
						int status = jsonObject.optInt("status");
						Message msg = Message.obtain();
						msg.what = HANDLER_IS_COLLECT;
						// arg1 is a plain int, so the handler reads it directly without the String
						// cast that obj needs elsewhere.
						msg.arg1 = status;
						handler.sendMessage(msg);
					} catch (JSONException e) {
						// A body that is not a JSON object is only printed, so the handler gets no
						// message at all for that response.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onNetStatus(boolean isConnection) {
				if (!isConnection) {
					handler.sendEmptyMessage(HANDLER_NET_ERROR);
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
			}
		});
	}
	
	/**
     * sdk分享
     * 
     * @param title
     * @param imgUrl
     * @param showUrl
     * @param act
     */
	public static void userShare(String title, String imgUrl, String showUrl, Activity act, Handler handler) {
		// The share content goes to ShareUtil as a map under the keys title, imageUrl and url.
		Map<String, String> keyValue = new HashMap<>();
		keyValue.put("title", title);
		keyValue.put("imageUrl", imgUrl);
		keyValue.put("url", showUrl);
		ShareUtil.shareTitleImageUrl(act, keyValue, new UMShareListener() {

			@Override
			public void onResult(SHARE_MEDIA media) {

			}

			@Override
			public void onError(SHARE_MEDIA media, Throwable throwable) {

			}

			@Override
			public void onCancel(SHARE_MEDIA media) {

			}
		});
	}
	
	
    	/**
    	 * 爆料审核发布
    	 * @param sessionId
    	 * @param title
    	 * @param content
    	 * @param type
    	 * @param fileUrl
    	 * @param handler
    	 */
	public static void baoliaoCommit(String sessionId, String title, String content, String type, String fileUrl,
			final Handler handler) {
		// fileUrl is a String sent under the file key, whereas upData uploads a File object under
		// that same key; type is passed through as given.
		HashMap<String, String> keyValue = new HashMap<>();
		keyValue.put("session", sessionId);
		keyValue.put("title", title);
		keyValue.put("content", content);
		keyValue.put("type", type);
		keyValue.put("file", fileUrl);
		keyValue.put("sitecode", App.SITECODE);
		NetUtil.getNetPost("http://api.backend.example/api/baoliao.php", keyValue, new NetCallback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					Message msg = Message.obtain();
					msg.what = HANDLER_BAOLIAO;
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onNetStatus(boolean isConnection) {
				if (!isConnection) {
					handler.sendEmptyMessage(HANDLER_NET_ERROR);
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
			}
		});

	}

	/**
	 * 获取用户资料
	 * 
	 */
	public static void getUserInfo(String session, final Handler handler) {
		Map<String, String> keyValue = new HashMap<>();
		// An empty session skips the request, so the handler receives nothing; a null session is
		// not caught here, since "".equals(null) is false.
		if(!"".equals(session)){
			keyValue.put("session", session);
			keyValue.put("sitecode", App.SITECODE);
			NetUtil.getNetPost("http://api.backend.example/api/login_verify.php", keyValue, new NetCallback() {

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// Unlike most methods here, a non-2xx status is reported as
					// HANDLER_REQUEST_FAIL, so each completed response yields exactly one message.
					if (response.isSuccessful()) {
						Message msg = Message.obtain();
						msg.what = HANDLER_USERINFO;
						msg.obj = response.body().string();
						handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
					}
				}

				@Override
				public void onNetStatus(boolean isConnection) {
					if (!isConnection) {
						handler.sendEmptyMessage(HANDLER_NET_ERROR);
					}
				}

				@Override
				public void onFailure(Call call, Exception e) {
					handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
				}
			});
		}
	}

	/**
	 * 上传日志文件
	 * 
	 * @param handler
	 */
	public static void upData(String url, File file, final Handler handler) {
		// Overload of upData that lets the caller choose the URL and passes false as
		// NetUtil.updateFile's first argument; its replies come under HANDLER_LOG.
		Map<String, Object> updateFile = new HashMap<String, Object>();
		updateFile.put("file", file);

		NetUtil.updateFile(false, url, updateFile, new NetCallback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					Message msg = Message.obtain();
					msg.what = HANDLER_LOG;
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onNetStatus(boolean isConnection) {
				if (!isConnection) {
					handler.sendEmptyMessage(HANDLER_NET_ERROR);
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
			}
		});

	}

    /**
     * 获取评论信息
     */
	public static void getCommentReplyMe(String sessionId, final Handler handler) {
		// Paging is fixed at page 1 with per_num 99, so at most the first 99 entries are asked
		// for.
		Map<String, String> keyValue = new HashMap<>();
		keyValue.put("session", sessionId);
		keyValue.put("page", "1");
    	keyValue.put("per_num", "99");
		keyValue.put("sitecode", App.SITECODE);
		NetUtil.getNetPost("http://api.backend.example/api/my_comment.php", keyValue, new NetCallback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// No isSuccessful check, so bodies of error statuses are also forwarded under
				// HANDLER_COMMENT_REPLY_ME, as in nativeLogin.
				Message msg = Message.obtain();
				msg.what = HANDLER_COMMENT_REPLY_ME;
				msg.obj = response.body().string();
				handler.sendMessage(msg);
			}

			@Override
			public void onNetStatus(boolean isConnection) {
				if (!isConnection) {
					handler.sendEmptyMessage(HANDLER_NET_ERROR);
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
			}
		});

	}
	

	/**
	 * 回复评论 提交评论(回复评论)
	 * 
	 * @param sessionId
	 * @param title
	 * @param globalId
	 * @param content
	 * @param toUserId
	 * @param topicid
	 * @param showUrl
	 * @param handler
	 */
	public static void replyComment(String sessionId, String title, String globalId, String content, String toUserId,
			String topicid, String showUrl, String sitecode, String parent, String urlW, final Handler handler) {
		String url = "https://api.backend.example/api/comment_v2.php";
		// The caller supplies sitecode here instead of App.SITECODE; showUrl goes under item_pic
		// and urlW under url.
		Map<String, String> keyValue = new HashMap<>();
		keyValue.put("session", sessionId);
		keyValue.put("title", title);
		keyValue.put("globalid", globalId);
		keyValue.put("content", content);
		keyValue.put("topicid", topicid);
		keyValue.put("touserid", toUserId);
		keyValue.put("item_pic", showUrl);
		keyValue.put("url", urlW);
		keyValue.put("parent", parent);
		keyValue.put("sitecode", sitecode);
		// the session token is left out of the log
		Map<String, String> logValue = new HashMap<>(keyValue);
		logValue.remove("session");
		PrintUtil.i(TAG, logValue.toString());
		NetUtil.getNetPost(url, keyValue, new NetCallback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Forwarded for any status, as in nativeLogin.
				Message msg = Message.obtain();
				msg.what = HANDLER_REPLY_COMMENT;
				msg.obj = response.body().string();
				handler.sendMessage(msg);
			}

			@Override
			public void onNetStatus(boolean isConnection) {
				if (!isConnection) {
					handler.sendEmptyMessage(HANDLER_NET_ERROR);
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
			}
		});

	}

	/**
	 * 评论详情
	 */
	public static void getCommentReplyDetail(String sessionId, String globalId, String sitecode, final Handler handler) {
		// Same fixed paging as getCommentReplyMe, narrowed by globalid and with a caller-supplied
		// sitecode; non-2xx statuses produce no message.
		Map<String, String> keyValue = new HashMap<>();
		keyValue.put("session", sessionId);
		keyValue.put("globalid", globalId);
		keyValue.put("page", "1");
		keyValue.put("per_num", "99");
		keyValue.put("sitecode", sitecode);
		NetUtil.getNetPost("http://api.backend.example/api/my_comment_all.php", keyValue, new NetCallback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {

					Message msg = Message.obtain();
					msg.what = HANDLER_REPLY_DETAIL;
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onNetStatus(boolean isConnection) {
				if (!isConnection) {
					handler.sendEmptyMessage(HANDLER_NET_ERROR);
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
			}
		});

	}
	
	/**
	 * 审核回复评论消息
	 * @param sessionId
	 * @param handler
	 */
	public static void getBaoliaoReplyMe(String sessionId, final Handler handler) {
		Map<String, String> keyValue = new HashMap<>();
		keyValue.put("session", sessionId);
		keyValue.put("page", "1");
		keyValue.put("per_num", "99");
		keyValue.put("sitecode", App.SITECODE);
		// The logged string looks like a GET query, but the request below is a POST with a form
		// body, and the log leaves out the session.
		PrintUtil.i(TAG, "http://api.backend.example/api/baoliaoreply_list.php" + "?page=1&per_num=99&sitecode="+App.SITECODE);
		NetUtil.getNetPost("http://api.backend.example/api/baoliaoreply_list.php", keyValue, new NetCallback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {

					Message msg = Message.obtain();
					msg.what = HANDLER_BAOLIAO_REPLY_ME;
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onNetStatus(boolean isConnection) {
				if (!isConnection) {
					handler.sendEmptyMessage(HANDLER_NET_ERROR);
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
			}
		});

	}
	
	/**
	 * 历史List接口
	 * 显示历史播放记录接口
	 * @param userId
	 * @param session
	 * @param handler
	 */
	public static void getHistoryAll(String userId, String session, String type, final Handler handler) {
		// This url only feeds the log line; the request itself posts keyValue to the bare
		// endpoint.
		String url = "http://api.backend.example/api/watch_history_all.php" + "?userId=" + userId + "&page=1&per_num=99&type="+type+"&sitecode="+App.SITECODE;
		PrintUtil.i(TAG, "播放历史List获取："+url);
		// A TreeMap iterates in key order, so the form is walked as page, per_num, session,
		// sitecode, type, userId whatever order the puts use.
		Map<String, String> keyValue = new TreeMap<String, String>();
		keyValue.put("userId", userId);
		keyValue.put("session", session);
		keyValue.put("page", "1");
		keyValue.put("per_num", "99");
		keyValue.put("type", type);
		keyValue.put("sitecode", App.SITECODE);
		NetUtil.getNetPost("http://api.backend.example/api/watch_history_all.php", keyValue, new NetCallback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					Message msg = Message.obtain();
					msg.what = HANDLER_HISTORY_ALL;
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onNetStatus(boolean isConnection) {
				if (!isConnection) {
					handler.sendEmptyMessage(HANDLER_NET_ERROR);
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
			}
		});

	}

    /**
     * 播放成功后，更新播放记录
     * @param userId
     * @param session
     * @param url
     * @param title
     * @param progress
     * @param watch_length
     * @param total_length
     * @param date
     * @param photo
     * @param globalid
     * @param type
     * @param handler
     */
	public static void updataItemHistory(String userId, String session, String url, String title, String progress, 
			String watch_length, String total_length, String date, String photo, String globalid, String type,
			final Handler handler) {
		// TreeMap again, so the twelve fields iterate alphabetically from date to watch_length;
		// every value, progress and lengths included, is passed through as the caller's string
		// with no parsing.
		Map<String,String> keyValue = new TreeMap<String,String>();
		keyValue.put("session", session);
		keyValue.put("userId", userId);
		keyValue.put("url", url);
	    keyValue.put("title", title);
		keyValue.put("progress", progress);
		keyValue.put("watch_length", watch_length);
		keyValue.put("total_length", total_length);
		keyValue.put("date", date);
		keyValue.put("photo", photo);
		keyValue.put("globalid", globalid);
		keyValue.put("type", type);
		keyValue.put("sitecode", App.SITECODE);
		NetUtil.getNetPost("http://api.backend.example/api/watch_record.php", keyValue, new NetCallback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					Message msg = Message.obtain();
					msg.what = HANDLER_ITEM_HISTORY;
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onNetStatus(boolean isConnection) {
				if (!isConnection) {
					handler.sendEmptyMessage(HANDLER_NET_ERROR);
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
			}
		});
		
	}
	
	 /**
     * 播放历史删除
     * 显示历史播放删除接口
     */
	public static void deteleHistory(String session, String userId, String globalid, final Handler handler) {
		// As in getHistoryAll, this url only feeds the log line; the request is a POST of
		// keyValue, which also carries session.
		String url = "http://api.backend.example/api/history_del.php" + "?userId="+userId+"&globalid="+globalid+"&sitecode="+App.SITECODE;
		PrintUtil.i(TAG, "删除历史接口："+url);
		Map<String, String> keyValue = new TreeMap<String, String>();
		keyValue.put("session", session);
		keyValue.put("userId", userId);
		keyValue.put("globalid", globalid);
		keyValue.put("sitecode", App.SITECODE);
		NetUtil.getNetPost("http://api.backend.example/api/history_del.php", keyValue, new NetCallback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					Message msg = Message.obtain();
					msg.what = HANDLER_DEL_HISTORY;
					msg.obj = response.body().string();
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onNetStatus(boolean isConnection) {
				if (!isConnection) {
					handler.sendEmptyMessage(HANDLER_NET_ERROR);
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
			}
		});

	}
	
	
	/**
	 *  搜索后，返回结果集(包括图文、音频、视频)
     * 搜索接口
	 * @param keyword
	 * @param handler
	 */
		public static void searchResult(String keyword,final Handler handler) {
			// searchResult and getHotSearch use a different host from the rest of this class; the
			// keyword is concatenated raw only into this logged url, while the posted form carries
			// it as a map value.
			String url = "http://user.dev.backend.example/api/search_result.php" + "?key_word="+keyword+"&page=1&per_num=99&sitecode="+App.SITECODE;
			PrintUtil.i(TAG, "搜索接口："+url);
			Map<String, String> keyValue = new TreeMap<String, String>();
			keyValue.put("page", "1");
			keyValue.put("per_num", "99");
			keyValue.put("key_word", keyword);
			keyValue.put("sitecode", App.SITECODE);
			NetUtil.getNetPost("http://user.dev.backend.example/api/search_result.php", keyValue, new NetCallback() {

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					if (response.isSuccessful()) {
						Message msg = Message.obtain();
						msg.what = HANDLER_SEARCH_RESULT;
						msg.obj = response.body().string();
						handler.sendMessage(msg);
					}
				}

				@Override
				public void onNetStatus(boolean isConnection) {
					if (!isConnection) {
						handler.sendEmptyMessage(HANDLER_NET_ERROR);
					}
				}

				@Override
				public void onFailure(Call call, Exception e) {
					handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
				}
			});

		}
	
		/**
		 * 获取热门搜索
		 * 搜索页初始化接口
		 * @param handler
		 */
			public static void getHotSearch(final Handler handler) {
				// A bare GET with no parameters: unlike the other calls it sends neither session
				// nor sitecode.
				NetUtil.getNetGet("http://user.dev.backend.example/api/search_init.php", new NetCallback() {

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						// Non-2xx statuses produce no message, leaving the handler without a reply
						// for that call.
						if (response.isSuccessful()) {
							Message msg = Message.obtain();
							msg.what = HANDLER_HOT_SEARCH;
							msg.obj = response.body().string();
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onNetStatus(boolean isConnection) {
						if (!isConnection) {
							handler.sendEmptyMessage(HANDLER_NET_ERROR);
						}
					}

					@Override
					public void onFailure(Call call, Exception e) {
						handler.sendEmptyMessage(HANDLER_REQUEST_FAIL);
					}
				});

			}
}
